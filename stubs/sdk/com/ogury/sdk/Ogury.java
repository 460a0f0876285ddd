/*
 * Stand-in for the Ogury SDK (start-up), which cannot run here.
 * It logs the start (android.util.Log).
 */
package com.ogury.sdk;

import android.util.Log;

public final class Ogury {

    private static final String TAG = "Ogury";

    private Ogury() {
    }

    public static void start(OguryConfiguration configuration) {
        Log.d(TAG, "start with asset key " + configuration.assetKey);
    }
}
