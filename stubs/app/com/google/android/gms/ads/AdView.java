/*
 * Stand-in for Google Mobile Ads' banner view, which is not served here. There is no ad service:
 * it loads nothing and shows as a plain grey strip where the banner sits.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    /**
     * Does nothing here, unlike Mobile Ads, which requests a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
