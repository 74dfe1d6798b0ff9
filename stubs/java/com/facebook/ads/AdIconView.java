/*
 * Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not rebuilt here:
 * only the members the app calls. It loads no ad: every load reports that none came.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows an ad's icon; with no ad it stays empty.
 */
public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
