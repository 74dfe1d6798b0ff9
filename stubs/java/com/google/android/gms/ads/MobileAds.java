/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here:
 * only the members the app calls. It shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /**
     * There is no ad service to set up, so this does nothing.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
