/*
 * Robolectric tests for the app's analytics and start-up wiring. They cover Flurry sessions and
 * the registration event around PromoActivity, Crashlytics being started by the application's
 * onCreate, and an opened Parse push launching StartAppActivity with its payload. Each test drives
 * real activities or receivers, then checks the recorded Flurry, Crashlytics or started-intent
 * state.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;

import br.com.zennelio.delegates.activity.ConfirmTermsActivity;
import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.activity.StartAppActivity;
import br.com.zennelio.delegates.initializer.ParseInitializer;
import br.fenronia.heineken.delegates.R;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // Sessions and events are recorded across tests, so they are cleared before each one.
        FlurryAgent.reset();
    }

    @Test
    public void screensOpenSessionsAndSignUpLogsItsEvent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class).putExtra(PromoActivity.IE_SKIP, true);
        // setup() runs create, start and resume, which must open exactly one session.
        ActivityController<PromoActivity> controller = Robolectric.buildActivity(PromoActivity.class, intent).setup();
        PromoActivity activity = controller.get();
        assertEquals(1, FlurryAgent.getActiveSessionCount());
        assertEquals(Collections.singletonList("FLURRY_API_KEY"), FlurryAgent.getStartedSessions());

        // A sign-in that comes back OK counts a registration and opens the terms.
        activity.findViewById(R.id.registration_text_link_login).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        // Runs the work that the result handling posted to the main looper before the next
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfirmTermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList("User > Total Registry"), FlurryAgent.getLoggedEvents());

        // Stopping the screen must close the session opened at start.
        controller.pause().stop();
        assertEquals(0, FlurryAgent.getActiveSessionCount());
    }

    @Test
    public void appStartsCrashReporting() {
        // Cleared first, so the assertion shows the start came from this onCreate call.
        Crashlytics.reset();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(Crashlytics.isStarted());
    }

    @Test
    public void openedPushStartsTheApp() {
        final List<Intent> started = new ArrayList<>();
        // Parse opens a push as a task stack (startActivitiesAsUser), which the host does not record: catch it here.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                started.addAll(Arrays.asList(intents));
                return 0;
            }
        };
        String data = "{\"alert\":\"Novos prêmios!\"}";
        Intent push = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", data);
        // The receiver is created directly, as the system would create it, and relies on the
        // static activity set by the application's ParseInitializer.
        new ParseInitializer.PushReceiver().onReceive(context, push);
        // Expects exactly one intent in the stack, naming the activity ParseInitializer was given
        // and carrying the push payload unchanged.
        assertEquals(1, started.size());
        assertEquals(StartAppActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(data, started.get(0).getStringExtra("com.parse.Data"));
    }
}
