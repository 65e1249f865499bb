/*
 * Sets up Parse push at application start and routes an opened push to an activity chosen by the
 * caller. The constructor stores that activity class in a static field, which PushReceiver reads
 * when the system delivers a push. The receiver therefore returns null until some ParseInitializer
 * has been constructed in the process, and the last one constructed wins.
 */
package br.com.zennelio.delegates.initializer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.Parse;
import com.parse.ParsePushBroadcastReceiver;

/**
 * Initializes Parse with the application id and client key of the manifest meta-data
 * (com.parse.APPLICATION_ID, com.parse.CLIENT_KEY). An opened push starts the activity given here.
 */
public class ParseInitializer implements Initializer {

    /**
     * Static, because the system creates PushReceiver itself and it has no other way to reach it.
     */
    private static Class<? extends Activity> sPushActivity;

    public ParseInitializer(Class<? extends Activity> pushActivity) {
        sPushActivity = pushActivity;
    }

    @Override
    public void start(Context context) {
        Parse.initialize(context);
    }

    @Override
    public void finish() {
    }

    /**
     * Declared in the manifest for the com.parse.push.intent actions.
     */
    public static class PushReceiver extends ParsePushBroadcastReceiver {

        @Override
        protected Class<? extends Activity> getActivity(Context context, Intent intent) {
            return sPushActivity;
        }
    }
}
