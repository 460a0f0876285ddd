/*
 * Stand-in for the Google Mobile Ads SDK (interstitial load callback), which cannot run here.
 * The stand-in interstitials always load, so onAdFailedToLoad is never called.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
