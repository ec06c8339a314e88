package com.telbeza.constellation.data.remote;

import android.os.Handler;
import android.os.Looper;

import com.telbeza.constellation.repository.config.ServerURLConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances for ConstellationAPI: Gson bodies and RxJava2 Singles. The call
 * adapter is synchronous, so each Single runs its request on the thread it is subscribed on.
 */
public class RetrofitClient {

    private static final OkHttpClient okHttpClient = new OkHttpClient();
    private static Retrofit retrofit;

    /**
     * The shared instance; its callers pass full URLs with @Url.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = getInstance(ServerURLConfig.BASE_URL_FOR_USER_STATUS);
        }
        return retrofit;
    }

    /**
     * An instance whose relative paths (login, customer, ...) resolve against baseUrl, which must
     * end with a slash. Enqueued calls answer on the main thread, as Retrofit does on Android.
     */
    public static Retrofit getInstance(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
