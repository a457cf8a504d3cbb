package com.elrovan.livepusher;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elrovan.livepusher.mvp.LoginActivity;

import org.robolectric.Robolectric;

import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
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

    /**
     * Signs in through the login screen as a user would (account and password typed, agreement ticked, login tapped)
     * and returns the intent of the home screen it opens.
     */
    public static Intent signIn(String account, String password) throws Exception {
        ensureServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_passward)).setText(password);
        login.findViewById(R.id.iv_agreement).performClick();
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }
}
