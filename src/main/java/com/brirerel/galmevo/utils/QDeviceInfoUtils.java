/*
 * Static helpers that read the screen's width and height in pixels from the given context's
 * display metrics.
 */
package com.brirerel.galmevo.utils;

import android.content.Context;

public class QDeviceInfoUtils {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
