package com.brirerel.galmevo.utils;

import android.content.Context;
import android.os.Environment;

public class QDirectoryUtils {

    /**
     * Root of the external storage, e.g. "/storage/emulated/0".
     */
    public static String getDefaultStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
