/*
 * Stand-in for the Google Mobile Ads SDK (error of an ad that failed to load), which cannot run here.
 * The stand-in ads always load, so none is ever made by the stand-ins.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain, cause);
    }
}
