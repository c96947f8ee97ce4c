package com.lorrarex.doraemon;

import android.os.Looper;

import com.lorrarex.doraemon.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in backend, started in-process on the port
 * that the app's api_endpoint setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final int BACKEND_PORT = 8642;

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = BackendServer.start(BACKEND_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A new app process: no activity of an earlier test is still in front. */
    @Before
    public void resetActivityCounts() {
        JupiterApplication.resumedActivityCount = 0;
    }

    /** Runs the main looper until the condition holds: network answers arrive from other threads. */
    public static void waitUntil(Callable<Boolean> condition) {
        if (!waitUntil(condition, 10000)) {
            fail("condition not met in time");
        }
    }

    /** Runs the main looper for at most the time given; tells whether the condition came to hold. */
    public static boolean waitUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }
}
