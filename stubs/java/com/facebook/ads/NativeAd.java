/*
 * Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not rebuilt here:
 * only the members the app calls. It loads no ad: every load reports that none came.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native ad for one placement. {@link #loadAd()} finds no ad, so the texts stay null.
 */
public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
