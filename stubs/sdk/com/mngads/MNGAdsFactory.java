/*
 * Stand-in for the MNG Ads (BlueStack) SDK's factory, which cannot run here.
 * Initialization succeeds at once and tells the listener, if one is set.
 */
package com.mngads;

import android.content.Context;
import android.util.Log;

import com.mngads.listener.MNGAdsSDKFactoryListener;

public final class MNGAdsFactory {

    private static final String TAG = "MNGAdsFactory";

    private static boolean initialized;
    private static MNGAdsSDKFactoryListener listener;

    private MNGAdsFactory() {
    }

    public static void initialize(Context context, String appId) {
        Log.d(TAG, "initialize " + appId);
        initialized = true;
        if (listener != null) {
            listener.onMNGAdsSDKFactoryDidFinishInitializing();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setMNGAdsSDKFactoryListener(MNGAdsSDKFactoryListener factoryListener) {
        listener = factoryListener;
    }

    public static void setDebugModeEnabled(boolean enabled) {
    }
}
