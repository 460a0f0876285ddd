/*
 * Stand-in for the Google Mobile Ads SDK (ad listener), which cannot run here.
 * The stand-in ads always load, so onAdFailedToLoad is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
