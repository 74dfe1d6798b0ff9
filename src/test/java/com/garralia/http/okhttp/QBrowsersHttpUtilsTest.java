/*
 * Checks that the HTTP utility delivers every outcome to its callback on the main thread: a body,
 * an HTTP error and a refused connection. get starts a request, then polls up to 400 times 25 ms
 * (about 10 s), idling the main looper each time so posted callbacks run. Result records what
 * arrived and whether its thread's looper was the main one.
 */
package com.garralia.http.okhttp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralia.http.okhttp.callback.StringCallbackQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class QBrowsersHttpUtilsTest {

    /** Records what the callback got and on which thread. */
    static class Result extends StringCallbackQ {
        String body;
        Exception error;
        boolean onMainThread;

        @Override
        public void onError(Call call, Exception e, int id) {
            error = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onResponse(String response, int id) {
            body = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private static Result get(String url) throws InterruptedException {
        Result result = new Result();
        QBrowsersHttpUtils.get().url(url).build().execute(result);
        // Stops as soon as either callback has set a field, or after 400 rounds.
        for (int i = 0; i < 400 && result.body == null && result.error == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void answersAndFailuresReachTheMainThread() throws Exception {
        Result ok = get("https://speeddials.example/supportWebSites.json");
        assertNull(ok.error);
        // The body itself is the failure message, so a mismatch shows what came back.
        assertTrue(ok.body, ok.body.contains("speeddials"));
        assertTrue(ok.onMainThread);

        Result missing = get("http://127.0.0.1:8089/missing");
        assertNull(missing.body);
        // A 404 answer is expected to arrive as an error whose message includes the status code.
        assertTrue(String.valueOf(missing.error), missing.error.getMessage().contains("404"));
        assertTrue(missing.onMainThread);

        // No server is expected on port 1, so the connection fails before any response.
        Result refused = get("http://127.0.0.1:1/");
        assertNotNull(refused.error);
        assertTrue(refused.onMainThread);
    }
}
