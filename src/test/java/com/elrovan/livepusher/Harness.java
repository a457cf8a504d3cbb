package com.elrovan.livepusher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.ApiService;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.mvp.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Joins the tests and the runner to the stub server, and waits for the app's asynchronous answers. */
public final class Harness {

    /** Answers the tests put in the server's place: the end of a call's path to its status and body. */
    private static final Map<String, Object[]> ANSWERS = new ConcurrentHashMap<>();
    private static ApiService answering;

    private Harness() {
    }

    /**
     * The app's next call to path (after the base address, without its query) gets this status and body in
     * place of the server's answer (body null: an empty one); status 0 fails it as a dropped network does.
     */
    public static void answer(String path, int status, String body) throws Exception {
        answerAfter(0, path, status, body);
    }

    /** As answer, the answer coming that many milliseconds after the call. */
    public static void answerAfter(long millis, String path, int status, String body) throws Exception {
        Field service = RetrofitUtils.class.getDeclaredField("sService");
        service.setAccessible(true);
        if (answering == null || service.get(null) != answering) {
            // the app's client, with the tests' answers in front of it
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                String called = chain.request().url().encodedPath();
                Object[] given = ANSWERS.remove(called.substring(URI.create(Constant.BASE_URL).getPath().length()));
                Request.Builder request = chain.request().newBuilder();
                String token = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE_NAME,
                        Context.MODE_PRIVATE).getString(Constant.SP_TOKEN, "");
                if (given == null) {
                    return chain.proceed(token.isEmpty() ? request.removeHeader("Authorization").build()
                            : request.header("Authorization", "Bearer " + token).build());
                }
                try {
                    Thread.sleep((long) given[2]);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                if ((int) given[0] == 0) {
                    throw new IOException("network down");
                }
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code((int) given[0]).message("answer")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                given[1] == null ? "" : (String) given[1]))
                        .build();
            }).build();
            answering = new Retrofit.Builder().baseUrl(Constant.BASE_URL).client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build().create(ApiService.class);
            service.set(null, answering);
        }
        ANSWERS.put(path, new Object[]{status, body, millis});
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
