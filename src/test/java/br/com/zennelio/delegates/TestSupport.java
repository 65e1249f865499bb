/*
 * Helpers for Robolectric tests that drive asynchronous app code by hand. idleUntil alternates
 * running the main looper's queue with short sleeps until a condition holds, and await, login and
 * signUpAndLogin build on it to wait for manager callbacks. The other helpers check raw HTTP
 * answers from the API replacement and the crop and photo geometry, and read fields and view text.
 */
package br.com.zennelio.delegates;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.model.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the API replacement, waiting for asynchronous answers, and reading views.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static ApiServer api() {
        return ApiServer.shared();
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 10,000 ms after the first call and is checked once per pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks that other threads posted to the main looper, such
            // as manager answers, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // This runs only after the condition, so a condition that turns true on the last pass
            // still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs a manager call and waits for its answer, failing on an error. */
    public static void await(Consumer<ManagerCallBack> call) throws Exception {
        // Stays null until a callback arrives: TRUE on success, or the error description on
        // failure, so the assertion below shows that description. An error with a null description
        // leaves it null, and the wait runs until the timeout.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new ManagerCallBack() {
            public void onSuccess(Object result, boolean fromServer) { answer.set(Boolean.TRUE); }

            public void onError(ManagerError error) { answer.set(error.getDescription()); }
        });
        idleUntil(() -> answer.get() != null);
        assertEquals(Boolean.TRUE, answer.get());
    }

    /** Logs in through the API replacement and waits for it. */
    public static void login(String email, String password) throws Exception {
        await(cb -> UserManager.login(RuntimeEnvironment.getApplication(), email, password, cb));
    }

    /** Creates a new account on the API replacement, under a fresh e-mail, and logs in with it; returns the e-mail. */
    public static String signUpAndLogin(String prefix, String name, String password) throws Exception {
        String email = prefix + System.nanoTime() + "@teste.com.br";
        await(cb -> UserManager.createUser(RuntimeEnvironment.getApplication(), name, email, password, false, cb));
        // Drops the User that the sign-up left in memory, so the login starts without a cached
        // user.
        User.removeInstance();
        login(email, password);
        return email;
    }

    /** Idles until the API replacement refuses this AUTH-TOKEN, as it does once the token is invalidated. */
    public static void awaitTokenRefused(String token) throws Exception {
        assertNotNull(token);
        idleUntil(() -> {
            // Opens a new connection on every pass; a 401 status from /user/current means the
            // replacement now refuses the token.
            HttpURLConnection user = (HttpURLConnection) new URL(api().url() + "/user/current").openConnection();
            user.setRequestProperty("API-TOKEN", "YOUR_API_TOKEN");
            user.setRequestProperty("AUTH-TOKEN", token);
            return user.getResponseCode() == 401;
        });
    }

    /** Asserts that the crop asked for is square and that the view shows the whole round photo, scaled to fit. */
    public static void assertRoundPhoto(Intent crop, ImageView photo) {
        // The defaults 0 and -1 differ, so a missing extra fails the check instead of matching.
        assertEquals(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", -1));
        assertEquals(crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", -1));
        RectF shown = new RectF(photo.getDrawable().getBounds());
        // Maps the drawable's bounds into view coordinates. For example, a 200 by 200 drawable at
        // scale 0.5 with no offset covers 0,0 to 100,100, which passes in a 100 by 100 view.
        photo.getImageMatrix().mapRect(shown);
        assertTrue(shown.toString(), shown.left >= 0 && shown.top >= 0 && shown.right <= photo.getWidth() && shown.bottom <= photo.getHeight());
    }

    /** A field of one of the API replacement's objects, read through reflection. */
    public static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
