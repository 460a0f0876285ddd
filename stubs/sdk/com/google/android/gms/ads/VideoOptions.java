/*
 * Stand-in for the Google Mobile Ads SDK (video options), which cannot run here.
 * The options are accepted and not used: the placeholders play no video.
 */
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
