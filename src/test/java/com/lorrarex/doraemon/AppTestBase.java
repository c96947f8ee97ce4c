package com.lorrarex.doraemon;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorrarex.doraemon.api.model.PushMessage;
import com.lorrarex.doraemon.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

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

    /** A new app process: no activity or sticky event of an earlier test is left. */
    @Before
    public void resetActivityCounts() {
        JupiterApplication.resumedActivityCount = 0;
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The push service's broadcast of a pass-through message to the app's receiver. */
    public static void push(PushMessage message) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setClassName(app, "com.lorrarex.doraemon.receiver.GetuiPushReceiver")
                .putExtra("action", 10001).putExtra("payload", new Gson().toJson(message).getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: network answers arrive from other threads.
     * The looper's clock moves on with the time waited, so replies posted with a delay arrive.
     */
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
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }
}
