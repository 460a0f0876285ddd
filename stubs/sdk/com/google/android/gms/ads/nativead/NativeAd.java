/*
 * Stand-in for the Google Mobile Ads SDK (native ad), which cannot run here.
 * The stand-in's native ads are placeholders with a headline only (see AdLoader).
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract void destroy();

    /** Called with each native ad that has loaded. */
    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
