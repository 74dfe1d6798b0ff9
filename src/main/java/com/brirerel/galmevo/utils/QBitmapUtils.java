package com.brirerel.galmevo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class QBitmapUtils {

    /**
     * Has the media scanner add the file at path, so galleries list it.
     */
    public static void updateResources(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
