/*
 * Drives LoginActivity through its checks in order: empty fields, a malformed email, no network
 * and a wrong password, followed by a login that stores the user. It also covers the
 * recover-password screen reached from the login screen. press taps a button, waits until the
 * latest alert reads exactly as expected, dismisses it with the neutral button and idles. That
 * way, each step starts with no dialog open. Each step changes only the field that caused the
 * previous error, so the other typed values carry over.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import br.com.zennelio.delegates.activity.LoginActivity;
import br.com.zennelio.delegates.activity.RecoverPassActivity;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.api();
        User.removeInstance();
    }

    /** Title and message of the latest alert, as "title: message". */
    private static String alert() {
        // Null when no alert has been shown yet, so the equals call in press never receives a
        // dialog that does not exist.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    private static void press(Activity activity, int button, String expectedAlert) throws Exception {
        activity.findViewById(button).performClick();
        // The whole "title: message" string is compared, and the wait also covers alerts that
        // arrive after an API reply.
        TestSupport.idleUntil(() -> expectedAlert.equals(alert()));
        // All the alerts here are dismissed with the neutral button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void emailLoginChecksFieldsNetworkAndPasswordThenStoresTheUser() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        press(activity, R.id.login_button_login, "Erro: Preencha todos os campos.");

        type(activity, R.id.login_edit_email, "maria.teste.com.br");
        type(activity, R.id.login_edit_pass, "segredo1");
        // The button stays enabled with a malformed email, so the email check happens on click.
        assertTrue(activity.findViewById(R.id.login_button_login).isEnabled());
        press(activity, R.id.login_button_login, "E-mail inválido: Informe um e-mail válido.");

        type(activity, R.id.login_edit_email, "maria@teste.com.br");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Both the active network and the network of that type are cleared, so the screen sees no
        // connection whichever one it checks; this assumes the test starts online, since
        // online.getType() is called.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(online.getType(), null);
        press(activity, R.id.login_button_login, "Sem conexão: Sem conexão com a internet. Verifique sua rede e tente de novo.");
        // Restoring the active network alone is enough for the API calls that follow.
        shadowOf(cm).setActiveNetworkInfo(online);

        type(activity, R.id.login_edit_pass, "errada1");
        // A wrong password comes back from the API as an alert, and the screen stays open.
        press(activity, R.id.login_button_login, "Login inválido: E-mail ou senha incorretos.");
        assertFalse(activity.isFinishing());

        type(activity, R.id.login_edit_pass, "segredo1");
        // No alert is expected on success, so press is not used.
        activity.findViewById(R.id.login_button_login).performClick();
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        User stored = UserDao.getInstance().getFirst();
        assertEquals("maria@teste.com.br", stored.getEmail());
        assertNotNull(stored.getAuthToken());
        // The stored user is also marked as logged in.
        assertTrue(stored.isLogged());
    }

    @Test
    public void recoverPasswordFromLoginChecksTheEmailAndConfirmsTheSending() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_text_recover_pass).performClick();
        // Started activities are only recorded, so the test builds RecoverPassActivity itself from
        // the recorded Intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RecoverPassActivity.class.getName(), next.getComponent().getClassName());
        RecoverPassActivity activity = Robolectric.buildActivity(RecoverPassActivity.class, next).setup().get();

        type(activity, R.id.recover_edit_email, "maria.teste.com.br");
        press(activity, R.id.recover_btn_send, "E-mail inválido: Informe um e-mail válido.");
        // A new address each run, so it never matches an account.
        type(activity, R.id.recover_edit_email, "ninguem" + System.nanoTime() + "@teste.com.br");
        press(activity, R.id.recover_btn_send, "E-mail não encontrado: Não há conta cadastrada com este e-mail.");
        assertFalse(activity.isFinishing());

        type(activity, R.id.recover_edit_email, "maria@teste.com.br");
        // Only after this success alert is dismissed does the screen finish itself.
        press(activity, R.id.recover_btn_send, "Recuperar senha: Enviamos uma nova senha para o seu e-mail.");
        assertTrue(activity.isFinishing());
    }
}
