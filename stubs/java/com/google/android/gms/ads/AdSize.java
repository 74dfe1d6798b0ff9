/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here:
 * only the members the app calls. It shows no ad.
 */
package com.google.android.gms.ads;

/**
 * A banner's size.
 */
public final class AdSize {

    /**
     * As wide as the screen, as high as the screen's size class gives.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
