/*
 * Stand-in for the Airship (Urban Airship) SDK, which cannot run here.
 * It gives a channel id made once per install and keeps the user-notifications flag, both in the
 * app's own preferences. No notification is ever received.
 */
package com.urbanairship;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

import java.util.UUID;

public class UAirship {

    private static final String PREFS_NAME = "urbanairship_standin";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private static UAirship instance;

    private final AirshipChannel channel;
    private final PushManager pushManager;

    private UAirship(SharedPreferences prefs) {
        String channelId = prefs.getString(KEY_CHANNEL_ID, null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CHANNEL_ID, channelId).apply();
        }
        channel = new AirshipChannel(channelId);
        pushManager = new PushManager(prefs);
    }

    /** The real SDK is handed the application at take-off; here it is asked of the running process. */
    public static synchronized UAirship shared() {
        if (instance == null) {
            try {
                Context context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                instance = new UAirship(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return instance;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }
}
