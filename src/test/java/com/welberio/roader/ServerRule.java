package com.welberio.roader;

import android.os.Looper;

import com.welberio.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on a free port and points the app and the payment SDK at it. */
public class ServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(0).start();
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty("roader.server", base);
        System.setProperty("molpay.server", base);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("roader.server");
        System.clearProperty("molpay.server");
    }

    /** Runs the main looper until the condition holds, as background web calls finish; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
