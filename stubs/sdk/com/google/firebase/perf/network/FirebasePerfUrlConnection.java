/*
 * Stand-in for the Firebase Performance Monitoring SDK's URL connection wrapper, which cannot run here.
 * It logs the connection it is given (android.util.Log) and returns it unchanged.
 */
package com.google.firebase.perf.network;

import android.util.Log;

public class FirebasePerfUrlConnection {

    private static final String TAG = "FirebasePerformance";

    public static Object instrument(Object urlConnection) {
        Log.d(TAG, "instrument " + urlConnection);
        return urlConnection;
    }
}
