/*
 * Writes error logs under the OkHttp tag only while the debug flag is true.
 */
package com.garralia.http.okhttp.utils;

import android.util.Log;

public class QL {
    private static boolean debug = false;

    public static void e(String msg) {
        if (debug)
            Log.e("OkHttp", msg);
    }


}
