/*
 * Keeps one lazily built instance with the OkHttpClient that all requests share and a main-looper
 * Handler; RequestCall takes both through getInstance to run calls and hand back results.
 */
package com.garralia.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.garralia.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the OkHttp wrapper: one shared client, and a handler that hands the results to
 * the main thread.
 */
public class QBrowsersHttpUtils {
    /**
     * Volatile, so the double-checked lock in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile QBrowsersHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;

    private QBrowsersHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        // Bound to the main looper, so posted runnables run on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static QBrowsersHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (QBrowsersHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new QBrowsersHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }
}
