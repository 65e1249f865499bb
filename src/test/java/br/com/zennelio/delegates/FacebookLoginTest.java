/*
 * Tests FacebookActivity against the test Session and the API: a registered test account signs in
 * and is counted once as a new registry, a repeat sign-in is not counted, and failed sign-ins
 * store no user and log no event. setUp and tearDown both reset Session, so test accounts and the
 * active session do not leak into other tests. FlurryAgent is reset too, so registryCount only
 * sees events from the current test. runFacebook gives each sign-in a clean start and waits for
 * the screen to close.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import br.com.zennelio.delegates.activity.FacebookActivity;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.User;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /**
     * The analytics event that counts a new Facebook user.
     */
    private static final String REGISTRY = "User > Facebook Registry";

    @Before
    public void setUp() {
        TestSupport.api();
        User.removeInstance();
        FlurryAgent.reset();
        Session.reset();
    }

    @After
    public void tearDown() {
        Session.reset();
    }

    /** Runs the Facebook screen until it finishes; returns its result code. */
    private static int runFacebook() throws Exception {
        // The stored user and the active session are cleared, so each run goes through the whole
        // sign-in instead of reusing the last one.
        User.removeInstance();
        Session.setActiveSession(null);
        FacebookActivity activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // Sign-in and the API call are asynchronous; the result code is only final once the
        // activity is finishing.
        TestSupport.idleUntil(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    private static int registryCount() {
        // Counts every occurrence, so a second event for the same user would show up as 2.
        return Collections.frequency(FlurryAgent.getLoggedEvents(), REGISTRY);
    }

    @Test
    public void facebookLoginReachesApiAndCountsNewUserOnce() throws Exception {
        // A unique id and email per run, so the first sign-in really creates a new API user.
        String id = "fb" + System.nanoTime();
        String email = id + "@facebook.teste.com.br";
        // The test account is registered with id, name, email and access token.
        Session.registerTestAccount(id, "Bruno Facebook", email, "token-" + id);

        assertEquals(Activity.RESULT_OK, runFacebook());
        User stored = UserDao.getInstance().getFirst();
        assertEquals(email, stored.getEmail());
        assertEquals("Bruno Facebook", stored.getName());
        assertNotNull(stored.getAuthToken());
        assertEquals(1, registryCount());

        // The same Facebook account again is a known user: it signs in without being counted.
        assertEquals(Activity.RESULT_OK, runFacebook());
        // The same id proves the API returned the existing user instead of creating another one.
        assertEquals(stored.getId(), UserDao.getInstance().getFirst().getId());
        assertEquals(1, registryCount());
    }

    @Test
    public void failedFacebookLoginSignsNobodyIn() throws Exception {
        // No account registered: the sign-in service fails, the API is never asked.
        FacebookActivity activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // With no account registered the failure needs no API call, so a single idle is enough.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserDao.getInstance().getFirst());
        assertEquals(0, registryCount());
        // Closed by hand, since nothing here waits for this screen to finish.
        activity.finish();

        // An account the API refuses (no access token): its error, then the Facebook failure alert, then the close.
        Session.reset();
        // An empty access token; the sign-in service accepts it, and the API then refuses it.
        Session.registerTestAccount("fb" + System.nanoTime(), "Bruno Facebook", "nobody@teste.com.br", "");
        activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // The API answers asynchronously, so the test waits for the first alert to appear.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog apiError = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Não foi possível entrar com a conta do Facebook.", shadowOf(apiError).getMessage().toString());
        // Dismissing the API error alert is what brings up the second, Facebook failure alert.
        apiError.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Não foi possível entrar com o Facebook.", shadowOf(failure).getMessage().toString());
        // Dismissing the second alert closes the screen.
        failure.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // A failed sign-in reports RESULT_CANCELED, stores nobody and logs no registry.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(UserDao.getInstance().getFirst());
        assertEquals(0, registryCount());
    }
}
