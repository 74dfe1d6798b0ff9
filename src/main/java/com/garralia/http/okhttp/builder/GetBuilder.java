package com.garralia.http.okhttp.builder;

import com.garralia.http.okhttp.request.RequestCall;
import com.garralia.http.okhttp.utils.QExceptions;

import okhttp3.Request;

/**
 * Collects the address of a GET request; build() turns it into a RequestCall.
 */
public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        if (url == null) {
            QExceptions.illegalArgument("url can not be null.");
        }
        return new RequestCall(new Request.Builder().url(url).get().build());
    }
}
