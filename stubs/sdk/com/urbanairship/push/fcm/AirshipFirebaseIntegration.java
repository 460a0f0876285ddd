/*
 * Stand-in for the Airship SDK's Firebase Cloud Messaging integration, which cannot run here.
 * It logs the token it is given (android.util.Log).
 */
package com.urbanairship.push.fcm;

import android.content.Context;
import android.util.Log;

public final class AirshipFirebaseIntegration {

    private static final String TAG = "AirshipFirebase";

    private AirshipFirebaseIntegration() {
    }

    public static void processNewToken(Context context, String token) {
        Log.d(TAG, "new token received");
    }
}
