/*
 * init(ctx, url) stores the context and the default base URL, and the first create builds one
 * shared OkHttpClient from them. Each create then builds a new Retrofit over that client, with
 * Gson conversion and RxJava 2 call adapters.
 */
package com.meldara.network.core;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit factory. Its client checks and refreshes the token (TokenInterceptor), adds
 * the auth header and logs. Kotlin reads HttpHelper.context and getContext(), Java calls
 * HttpHelper.Companion.create, so it is a Java class with both.
 */
public class HttpHelper {
    public static Context context;
    public static final HttpHelper Companion = new HttpHelper();
    private static String baseUrl;
    private static OkHttpClient client;

    public static Context getContext() {
        return context;
    }

    public static void init(Context ctx, String url) {
        context = ctx;
        baseUrl = url;
    }

    public static void init() {
        // Needs the context from init(ctx, url) first, or getCacheDir throws NullPointerException.
        // Calling this again replaces the client for later creates. The response cache is capped
        // at 10 × 1024 × 1024 = 10,485,760 bytes.
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "HttpCache"), 10 * 1024 * 1024))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(RInterceptor.addHeaderIntercept())
                .addInterceptor(new LogInterceptor())
                .build();
    }

    public static <T> T create(Class<T> cls, String url) {
        if (client == null) {
            init();
        }
        return new Retrofit.Builder()
                .baseUrl(url == null ? baseUrl : url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(cls);
    }
}
