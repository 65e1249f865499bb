// Stand-in for Crashlytics crash reporting: start() only records that it was started.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
    private static boolean started;

    public static void start(Context context) { started = true; }

    public static boolean isStarted() { return started; }

    public static void reset() { started = false; }
}
