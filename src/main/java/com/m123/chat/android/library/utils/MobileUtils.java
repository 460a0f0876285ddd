/*
 * Reads device facts through the ChatApplication context and Build: the Android ID, ringer state,
 * OS and SDK level, screen density and size, model, network class and a reduced UI language. Each
 * method is a stateless static lookup. The Android ID and ringer lookups catch any exception and
 * fall back to null or false, and the network lookup returns "?" when the connectivity manager is
 * missing.
 */
package com.m123.chat.android.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.m123.chat.android.library.application.ChatApplication;

import java.util.Locale;

public class MobileUtils {

    /**
     * Gets the mobile identifier.
     */
    @SuppressLint("HardwareIds")
    public static String getMobileIdentifier() {
        // Any exception from the settings lookup yields null, so callers must handle a missing
        // identifier.
        String androidID;

        try {
            androidID = Settings.Secure.getString(ChatApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {
            androidID = null;
        }
        return androidID;
    }

    /**
     * Tells if the ringer is on silent mode
     *
     * @return true if the ringer is on silent mode else false
     */
    public static boolean isRingerModeSilent() {
        AudioManager audioManager;

        // Only RINGER_MODE_SILENT counts. Vibrate mode returns false, as do a null AudioManager
        // and any exception.
        try {
            audioManager = (AudioManager) ChatApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

            if ((audioManager != null) && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)) {
                return true;
            }
        }
        catch (Exception pE) {
            return false;
        }

        return false;
    }

    public static String getAndroidVersion() {
        String lRelease = Build.VERSION.RELEASE;
        int lSDKVersion = getAndroidSDKInt();

        // Formats the result as the SDK level followed by the release string in parentheses.
        return lSDKVersion + " (" + lRelease + ")";
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }


    public static String getScreenDensityName() {
        DisplayMetrics lMetrics = ChatApplication.getInstance().getResources().getDisplayMetrics();

        // Thresholds are checked from the highest down, and the first one the density reaches
        // wins. For example, 2.625 is below 3.0 but at least 2.0, so it gives "xhdpi"; anything
        // under 1.0, such as 0.75, gives "ldpi".
        if (lMetrics.density >= 4.0) {
            return "xxxhdpi";
        }
        else if (lMetrics.density >= 3.0) {
            return "xxhdpi";
        }
        else if (lMetrics.density >= 2.0) {
            return "xhdpi";
        }
        else if (lMetrics.density >= 1.5) {
            return "hdpi";
        }
        else if (lMetrics.density >= 1.0) {
            return "mdpi";
        }
        else {
            return "ldpi";
        }
    }

    public static String getScreenSizeInPx() {
        DisplayMetrics metrics = ChatApplication.getInstance().getResources().getDisplayMetrics();

        // Width comes first: 1080 by 1920 pixels gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getModelInformations() {
        return Build.BRAND + " - " + Build.MODEL;
    }

    /**
     * Gets the network type.
     *
     * @return the network type
     * WIFI, 2G, 3G, 4G, NOT CONNECTED or ? when unknown
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkClass() {
        ConnectivityManager lConnectivityManager = (ConnectivityManager) ChatApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (lConnectivityManager != null) {
            NetworkInfo lInfo = lConnectivityManager.getActiveNetworkInfo();

            // No active network, or one that is not connected, gives "NOT CONNECTED" before the
            // type is checked.
            if (lInfo == null || !lInfo.isConnected()) {
                return "NOT CONNECTED"; //not connected
            }
            if (lInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Mobile subtypes are grouped into generations, and LTE is the only subtype counted as
            // 4G. A subtype not listed, or a network type that is neither Wi-Fi nor mobile, gives
            // "?".
            if (lInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (lInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "?";
                }
            }
        }
        return "?";
    }

    public static float getScreenDensity() {
        DisplayMetrics lMetrics = ChatApplication.getInstance().getResources().getDisplayMetrics();
        return lMetrics.density;
    }

    public static String getLanguage() {
        String lLanguage = ChatApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        Locale locale;

        // Only English maps to Locale.US. Every other language, and an empty one, falls back to
        // Locale.FRANCE, so the result is always "en" or "fr"; a German device, for instance,
        // gives "fr".
        if (!TextUtils.isEmpty(lLanguage) && lLanguage.equalsIgnoreCase(Locale.US.getLanguage())) {
            locale = Locale.US;
        }
        else {
            // fr by default
            locale = Locale.FRANCE;
        }

        return locale.getLanguage();
    }
}
