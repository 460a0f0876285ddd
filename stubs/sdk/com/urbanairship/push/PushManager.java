/*
 * Stand-in for the Airship SDK's push manager, which cannot run here.
 * It keeps the user-notifications flag in the preferences it is given.
 */
package com.urbanairship.push;

import android.content.SharedPreferences;

public class PushManager {

    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "user_notifications_enabled";

    private final SharedPreferences prefs;

    /** Made by the UAirship stand-in with its preferences. */
    public PushManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }
}
