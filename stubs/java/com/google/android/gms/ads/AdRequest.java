/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here:
 * only the members the app calls. It shows no ad.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad, made by {@link Builder}.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
