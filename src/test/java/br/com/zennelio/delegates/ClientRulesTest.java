/*
 * Robolectric tests for three client-side rules: how ManagerError turns an error body into a code,
 * title and description, how CalendarUtil parses and formats date strings, and how HeinClient
 * reports errors when offline and when the server refuses a request. setUp calls TestSupport.api()
 * before each test and keeps the application context that every call here needs. HeinClient
 * answers through callbacks, so its results go into AtomicReference holders. The online cases then
 * wait on TestSupport.idleUntil until a holder is filled.
 */
package br.com.zennelio.delegates;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.zennelio.delegates.client.HeinClient;
import br.com.zennelio.delegates.client.callback.LoginCallback;
import br.com.zennelio.delegates.client.callback.UserResponseCallback;
import br.com.zennelio.delegates.client.response.UserResponse;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.util.CalendarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {

    /**
     * The fallback title that ManagerError keeps when the body gives none; the offline error below
     * uses it as well.
     */
    private static final String GENERIC_TITLE = "Erro";
    /**
     * The fallback description, kept when the body is unreadable or the reading stops before the
     * description key.
     */
    private static final String GENERIC_DESCRIPTION = "Algo deu errado. Tente de novo.";

    private Context context;

    @Before
    public void setUp() {
        TestSupport.api();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Compares all three fields, so a wrong code with the right text still fails.
     */
    private static void assertError(ManagerError error, String code, String title, String description) {
        assertEquals(code, error.getCode());
        assertEquals(title, error.getTitle());
        assertEquals(description, error.getDescription());
    }

    /** Logs in through HeinClient; the holder gets the error it reports. */
    private AtomicReference<ManagerError> login(String email, String password) {
        // A holder, because the anonymous callback can only capture an effectively final variable;
        // it stays null until onError runs.
        AtomicReference<ManagerError> error = new AtomicReference<>();
        HeinClient.login(context, email, password, new LoginCallback() {
            @Override
            public void onSuccess(UserResponse user, String token) {
                // A wrong password that is accepted must fail the test loudly rather than leave
                // the holder null.
                throw new AssertionError("logged in");
            }

            @Override
            public void onError(ManagerError managerError) {
                error.set(managerError);
            }
        });
        // Returned at once, so an online caller must idle until it is filled; offline, it is
        // already set when login returns.
        return error;
    }

    @Test
    public void managerErrorReadsTheJsonOrKeepsTheGenericText() {
        assertError(new ManagerError(context, "{\"code\":\"InvalidLogin\",\"title\":\"Login inválido\",\"description\":\"E-mail ou senha incorretos.\"}"),
                "InvalidLogin", "Login inválido", "E-mail ou senha incorretos.");
        // A missing key stops the reading there: what came before it is kept.
        assertError(new ManagerError(context, "{\"code\":\"Busy\",\"title\":\"Ocupado\"}"), "Busy", "Ocupado", GENERIC_DESCRIPTION);
        // A null body falls back to code "GenericError" with both generic texts.
        assertError(new ManagerError(context, (String) null), "GenericError", GENERIC_TITLE, GENERIC_DESCRIPTION);
        // A non-JSON body, such as a proxy's HTML page, falls back the same way as null.
        assertError(new ManagerError(context, "<html>502 Bad Gateway</html>"), "GenericError", GENERIC_TITLE, GENERIC_DESCRIPTION);
    }

    @Test
    public void calendarUtilParsesTheApiDatesAndReturnsNullOnBadInput() {
        // Parsed with the same pattern the API dates use.
        Calendar birth = CalendarUtil.dateStringToCalendar("1990-05-17", "yyyy-MM-dd");
        assertEquals(1990, birth.get(Calendar.YEAR));
        // Calendar months are zero-based, so "05" reads as Calendar.MAY.
        assertEquals(Calendar.MAY, birth.get(Calendar.MONTH));
        assertEquals(17, birth.get(Calendar.DAY_OF_MONTH));
        // A round trip through format gives back the input string.
        assertEquals("1990-05-17", CalendarUtil.format(birth, "yyyy-MM-dd"));

        // The last check-in pattern (HH, quoted Z) reads an afternoon hour.
        Calendar checkin = CalendarUtil.dateStringToCalendar("2015-03-10T21:30:05Z", "yyyy-MM-dd'T'HH:mm:ss'Z'");
        assertEquals("2015-03-10 21:30:05", CalendarUtil.format(checkin, "yyyy-MM-dd HH:mm:ss"));

        // Lenient: an overflowing day rolls into the next month.
        assertEquals("2015-02-01", CalendarUtil.format(CalendarUtil.dateStringToCalendar("32/01/15", "dd/MM/yy"), "yyyy-MM-dd"));

        // Null, empty text and text that does not fit the pattern all give null instead of
        // throwing.
        assertNull(CalendarUtil.dateStringToCalendar(null, "yyyy-MM-dd"));
        assertNull(CalendarUtil.dateStringToCalendar("", "yyyy-MM-dd"));
        assertNull(CalendarUtil.dateStringToCalendar("17/05/1990", "yyyy-MM-dd"));
        // dateStringToMillis gives 0 for text that cannot be parsed, not null or an exception.
        assertEquals(0L, CalendarUtil.dateStringToMillis("ontem", "yyyy-MM-dd"));
        // Formatting a null Calendar gives an empty string.
        assertEquals("", CalendarUtil.format((Calendar) null, "yyyy-MM-dd"));
    }

    @Test
    public void heinClientReportsOfflineAndTheServersErrorText() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be put back after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, HeinClient sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline: the error comes at once, before any request.
        assertError(login("maria@teste.com.br", "segredo1").get(), "NoConnection", GENERIC_TITLE,
                "Sem conexão com a internet. Verifique sua rede e tente de novo.");
        // Restores the network; without this, the login below would report NoConnection again.
        shadowOf(cm).setActiveNetworkInfo(online);

        // Online: the server's error body becomes the error's code, title and description.
        AtomicReference<ManagerError> error = login("maria@teste.com.br", "errada1");
        // The server replies asynchronously, so the looper runs until onError fills the holder.
        TestSupport.idleUntil(() -> error.get() != null);
        assertError(error.get(), "InvalidLogin", "Login inválido", "E-mail ou senha incorretos.");

        // A user call without AUTH-TOKEN: no header is sent, and the API's refusal is reported.
        AtomicReference<ManagerError> noToken = new AtomicReference<>();
        // A null token is passed, so the request goes out with no AUTH-TOKEN header.
        HeinClient.userCurrent(context, null, new UserResponseCallback() {
            @Override
            public void onSuccess(UserResponse user) {
                throw new AssertionError("answered without a token");
            }

            @Override
            public void onError(ManagerError managerError) {
                noToken.set(managerError);
            }
        });
        // Waits for the API's refusal to come back through onError.
        TestSupport.idleUntil(() -> noToken.get() != null);
        assertError(noToken.get(), "InvalidAuthToken", "Sessão expirada", "Sua sessão expirou. Faça login novamente.");
    }
}
