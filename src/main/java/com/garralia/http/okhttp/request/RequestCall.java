/*
 * Enqueues one prepared request on the shared OkHttpClient and routes the outcome through the
 * main-thread handler. A non-2xx code becomes an IOException, and an exception thrown while
 * parsing takes the same error path, so the callback hears onError or onResponse.
 */
package com.garralia.http.okhttp.request;

import com.garralia.http.okhttp.QBrowsersHttpUtils;
import com.garralia.http.okhttp.callback.StringCallbackQ;
import com.garralia.http.okhttp.utils.QL;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one request on OkHttp's threads and delivers the result to the callback on the main
 * thread: the body for a 2xx answer, an IOException naming the code for any other, or the
 * failure itself.
 */
public class RequestCall {
    private final Request request;
    /**
     * Never changes from 0, and is passed back to the callback as its id.
     */
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallbackQ callback) {
        Call call = QBrowsersHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful covers codes 200 to 299; a 404, for example, reaches onError
                    // with an IOException naming 404.
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("request failed , response's code is : " + response.code()), callback);
                        return;
                    }
                    // Parsing runs here on OkHttp's thread, so reading the body does not block the
                    // main thread.
                    sendSuccessResult(callback.parseNetworkResponse(response, id), callback);
                } catch (Exception e) {
                    sendFailResult(call, e, callback);
                } finally {
                    // Runs on every path, including the early return, and releases the response.
                    response.close();
                }
            }
        });
    }

    private void sendFailResult(final Call call, final Exception e, final StringCallbackQ callback) {
        // Logged on OkHttp's thread before the handoff.
        QL.e("request " + request.url() + " failed: " + e.getMessage());
        QBrowsersHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private void sendSuccessResult(final String response, final StringCallbackQ callback) {
        QBrowsersHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response, id);
            }
        });
    }
}
