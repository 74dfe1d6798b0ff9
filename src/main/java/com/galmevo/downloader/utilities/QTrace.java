/*
 * Writes error messages to the Android log under one shared tag.
 */
package com.galmevo.downloader.utilities;

import android.util.Log;

/**
 * Logging of the download library.
 */
public class QTrace {

    private static final String TAG = "QDownloader";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
