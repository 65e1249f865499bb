/*
 * Looks up com.parse.ParsePlugins by name and calls its static reset through reflection, then
 * hands over to Delegates.onCreate. Any reflection failure stops startup with an
 * IllegalStateException.
 */
package br.com.zennelio.delegates;

import java.lang.reflect.Method;

/**
 * The app as the tests run it: Robolectric creates the application anew for every test in one
 * process, while Parse allows one initialization a process, so Parse is reset before the app's
 * own onCreate runs.
 */
public class TestDelegates extends Delegates {

    @Override
    public void onCreate() {
        try {
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
