/*
 * Formats msg with params using String.format, then always throws IllegalArgumentException.
 */
package com.garralia.http.okhttp.utils;

public class QExceptions {
    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
