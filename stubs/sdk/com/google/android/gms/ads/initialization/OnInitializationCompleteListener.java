/*
 * Stand-in for the Google Mobile Ads SDK (initialization listener), which cannot run here.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
