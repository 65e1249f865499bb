/*
 * Adapts Crashlytics to the Initializer contract, passing the context from InitializerManager
 * straight to Crashlytics.start.
 */
package br.com.zennelio.delegates.initializer;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Starts crash reporting. Crashlytics has nothing to stop, so finish does nothing.
 */
public class CrashlyticsInitializer implements Initializer {

    @Override
    public void start(Context context) {
        Crashlytics.start(context);
    }

    @Override
    public void finish() {
    }
}
