/*
 * Stand-in for the Google Mobile Ads SDK (native ad view), which cannot run here.
 * The frame of a native ad drawn with the app's own views; the views and the ad it is given
 * are accepted and not used.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
