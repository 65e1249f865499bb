package br.com.zennelio.delegates;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.api.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the API replacement, and waiting for asynchronous answers.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static ApiServer api() {
        return ApiServer.shared();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
