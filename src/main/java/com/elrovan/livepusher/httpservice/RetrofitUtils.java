package com.elrovan.livepusher.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrovan.livepusher.constants.Constant;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService once for Constant.BASE_URL. Every request carries
 * "Authorization: Bearer <token>" when a login token is saved; callbacks run on the main thread.
 */
public class RetrofitUtils {

    private static ApiService sService;
    /**
     * The application context of the latest caller; the token is read through it at request
     * time, so a login right before a call is seen.
     */
    private static Context sContext;

    public static synchronized ApiService getInstance(Context context) {
        sContext = context.getApplicationContext();
        if (sService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        String token = sContext.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE)
                                .getString(Constant.SP_TOKEN, "");
                        Request.Builder builder = chain.request().newBuilder();
                        if (token != null && !token.isEmpty()) {
                            builder.header("Authorization", "Bearer " + token);
                        } else {
                            // Drop the empty placeholder the callers pass.
                            builder.removeHeader("Authorization");
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
            sService = new Retrofit.Builder()
                    .baseUrl(Constant.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(ApiService.class);
        }
        return sService;
    }
}
