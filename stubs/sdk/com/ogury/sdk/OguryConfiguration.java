/*
 * Stand-in for the Ogury SDK (start-up configuration), which cannot run here.
 */
package com.ogury.sdk;

import android.content.Context;

public final class OguryConfiguration {

    final String assetKey;

    private OguryConfiguration(String assetKey) {
        this.assetKey = assetKey;
    }

    public static final class Builder {

        private final String assetKey;

        public Builder(Context context, String assetKey) {
            this.assetKey = assetKey;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(assetKey);
        }
    }
}
