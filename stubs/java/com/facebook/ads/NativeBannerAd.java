/*
 * Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not rebuilt here:
 * only the members the app calls. It loads no ad: every load reports that none came.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native banner ad for one placement. {@link #loadAd()} finds no ad.
 */
public class NativeBannerAd implements Ad {

    private NativeAdListener adListener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports {@link AdError#NO_FILL} to the listener on the main thread.
     */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeBannerAd.this, AdError.NO_FILL);
                }
            }
        });
    }
}
