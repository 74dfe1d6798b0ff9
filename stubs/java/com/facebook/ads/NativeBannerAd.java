/*
 * Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not rebuilt here:
 * only the members the app calls. It loads no ad: every load reports that none came.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * A native banner ad for one placement. {@link #loadAd()} finds no ad.
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
    }
}
