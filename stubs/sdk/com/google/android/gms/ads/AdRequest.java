/*
 * Stand-in for the Google Mobile Ads SDK (ad request), which cannot run here.
 * A request carries nothing: the stand-in ads are placeholders.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
