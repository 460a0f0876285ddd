package com.m123.chat.android.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.m123.chat.android.library.application.ChatApplication;

/**
 * Network helpers
 */
public class ConnectivityUtils {

    /**
     * @return true if the device has an active network, connected and available
     */
    public static boolean isConnectedAndAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChatApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }
}
