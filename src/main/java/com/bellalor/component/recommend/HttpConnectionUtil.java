/*
 * The public send method starts a new named thread per call, and that thread runs the blocking
 * get. The result or the failure text is handed to the main thread through a Handler, and then to
 * the single AsyncHttpEvents passed to the constructor. Both fields are final and nothing else is
 * shared, so overlapping send calls each deliver their own callback.
 */
package com.bellalor.component.recommend;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the recommended-apps list with one GET on a background thread, then reports the body
 * (onHttpComplete) or what went wrong (onHttpError) on the main thread.
 */
public class HttpConnectionUtil {

    private static final String APPS_URL = "https://recommend.example/apps.json";
    /**
     * Applied to both the connect and the read phase, so a stalled server ends in an IOException
     * after 10 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    private final AsyncHttpEvents mEvents;
    /**
     * Built on the main looper, so callbacks reach the main thread whichever thread created this
     * object.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public HttpConnectionUtil(AsyncHttpEvents events) {
        this.mEvents = events;
    }

    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Non-200 statuses, timeouts and read failures all arrive here as IOException
                    // and take the error branch. Other exceptions are not caught.
                    final String response = get(APPS_URL);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mEvents.onHttpComplete(response);
                        }
                    });
                } catch (final IOException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The text ends with the exception's toString, for example "failed:
                            // java.io.IOException: HTTP 404".
                            mEvents.onHttpError("GET " + APPS_URL + " failed: " + e);
                        }
                    });
                }
            }
        }, "HttpConnectionUtil").start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            // Only 200 counts as success, so a 204 or a 404 throws before any body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads 8 KB at a time until read returns -1, keeping the whole body in memory.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Always decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The outer finally disconnects after the stream is closed, and also when the status
            // check throws.
            connection.disconnect();
        }
    }
}
