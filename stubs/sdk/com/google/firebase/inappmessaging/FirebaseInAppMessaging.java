/*
 * Stand-in for the Firebase In-App Messaging SDK, which cannot run here.
 * It logs the events it is given (android.util.Log) and shows no message.
 */
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {

    private static final String TAG = "FirebaseInAppMessaging";

    private static FirebaseInAppMessaging instance;

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void triggerEvent(String eventName) {
        Log.d(TAG, "trigger event " + eventName);
    }
}
