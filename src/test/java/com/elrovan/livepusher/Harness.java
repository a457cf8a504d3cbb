package com.elrovan.livepusher;

import android.os.Looper;

import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Joins the tests and the runner to the stub server, and waits for the app's asynchronous answers. */
public final class Harness {

    private Harness() {
    }

    /** Starts the stub server at the livepusher.baseUrl setting's port unless one already listens there. */
    public static synchronized void ensureServer() throws Exception {
        URI uri = URI.create(System.getProperty("livepusher.baseUrl"));
        try (Socket ignored = new Socket(uri.getHost(), uri.getPort())) {
            return;
        } catch (java.io.IOException notRunning) {
            StubServer.start(uri.getPort(), "stubs/server/seed.json");
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
