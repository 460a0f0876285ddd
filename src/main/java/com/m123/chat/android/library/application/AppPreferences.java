/*
 * Wraps one private SharedPreferences file in typed get and set helpers and defines the key names
 * the rest of the app stores under. Each setter writes one key with apply, so later reads in this
 * process see the value at once while the disk write happens in the background. Getters fall back
 * to an empty string, zero or false for a missing key, unless a boolean default is passed. Several
 * instances may be created, as SignInActivity does, and all use the same file because the name is
 * fixed.
 */
package com.m123.chat.android.library.application;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

	// Preference name
    private static final String PREFS_NAME = "PREFERENCES";

	// Preference key
	public static final String KEY_PREFS_PASSWORD = "PREFERENCES_PASSWORD";
	public static final String KEY_PREFS_LOGIN = "PREFERENCES_LOGIN";
	public static final String KEY_PREFS_SESSION_ID = "PREFERENCES_SESSION_ID";

	public static final String KEY_PREFS_AUTOLOGIN = "PREFERENCES_AUTO_LOGIN";

	/**
	 * Subscription flags, read back with getBooleanPrefs, which gives false when a flag was never
	 * written.
	 */
	public static final String KEY_PREFS_TM_SUBSCRIBED = "PREFERENCES_MSG_SUBSCRIBER";
	public static final String KEY_PREFS_VOICE_SUBSCRIBED = "PREFERENCES_VOICE_SUBSCRIBER";
    public static final String KEY_PREFS_PP_SUBSCRIBED = "PREFERENCES_PP_SUBSCRIBER";
    public static final String KEY_PREFS_NOAD_SUBSCRIBED = "PREFERENCES_NOAD_SUBSCRIBER";


    // IDENTIFICATION CRITERIA
    public static final String KEY_PREFS_CRITERIA_NICKNAME = "PREFERENCES_CRITERIA_NICKNAME";
    public static final String KEY_PREFS_CRITERIA_WITH_PROFILE_PICTURE = "PREFERENCES_CRITERIA_PROFIL_PICTURE";
    public static final String KEY_PREFS_CRITERIA_SEX = "PREFERENCES_CRITERIA_SEX";
    public static final String KEY_PREFS_CRITERIA_DATING_GENDER = "PREFERENCES_CRITERIA_DATING_GENDER";
    public static final String KEY_PREFS_CRITERIA_MINAGE = "PREFERENCES_CRITERIA_MINAGE";
    public static final String KEY_PREFS_CRITERIA_MAXAGE = "PREFERENCES_CRITERIA_MAXAGE";
    public static final String KEY_PREFS_CRITERIA_COUNTRY_ISO3 = "PREFERENCES_CRITERIA_COUNTRY_IOS3";
    public static final String KEY_PREFS_CRITERIA_DEPARTMENT_IDENTIFIER = "PREFERENCES_CRITERIA_DEPARTMENT_IDENTIFIER";
    public static final String KEY_PREFS_CRITERIA_TYPE = "PREFERENCES_CRITERIA_TYPE";
    public static final String KEY_PREFS_CRITERIA_KEYWORD = "PREFERENCES_CRITERIA_KEYWORD";
    public static final String KEY_PREFS_CRITERIA_SERVICE_TYPE = "PREFERENCES_SERVICE_TYPE";
    public static final String KEY_PREFS_CRITERIA_ONLY_ONLINE = "PREFERENCES_CRITERIA_ONLY_ONLINE";
    public static final String KEY_PREFS_CRITERIA_ONLY_WITH_ALBUMS = "PREFERENCES_CRITERIA_NLY_WITH_ALBUMS";
    public static final String KEY_PREFS_NPDS_CHANNEL_ID = "PREFS_NPDS_CHANNEL_ID";


	// OPTIONAL ARGUMENTS AND SPECIFICS
    public static final String KEY_PREFS_CRITERIA_COUNTRY_LABEL = "PREFERENCES_CRITERIA_COUNTRY_LABEL";
    public static final String KEY_PREFS_CRITERIA_DEPARTMENT_LABEL = "PREFERENCES_CRITERIA_DEPARTMENT_LABEL";
	public static final String KEY_PREFS_CRITERIA_BYDISTANCE = "PREFERENCES_CRITERIA_BYDISTANCE";
	public static final String KEY_PREFS_CRITERIA_MINDISTANCE = "PREFERENCES_CRITERIA_MINDISTANCE";
	public static final String KEY_PREFS_CRITERIA_MAXDISTANCE = "PREFERENCES_CRITERIA_MAXDISTANCE";
	public static final String KEY_PREFS_CRITERIA_BYCOUNTRYANDDPT = "PREFERENCES_CRITERIA_BYCOUNTRYANDDPT";

	public static final String KEY_PREFS_CONNECTED_GENDER = "PREFERENCES_CONNECTED_LIST_GENDER";

	public static final String KEY_PREFS_FILTER_MSG_MAXAGE = "PREFERENCES_FILTER_MSG_MAXAGE";
	public static final String KEY_PREFS_FILTER_MSG_MINAGE = "PREFERENCES_FILTER_MSG_MINAGE";
	public static final String KEY_PREFS_FILTER_MSG_COUNTRIES_ISO3 = "PREFERENCES_FILTER_MSG_COUNTRIES_IOS3";
	public static final String KEY_PREFS_FILTER_MSG_GENDER = "PREFERENCES_FILTER_MSG_GENDER";
    public static final String KEY_PREFS_FILTER_MSG_WITH_PROFIL_PICTURE = "PREFERENCES_FILTER_MSG_WITH_PROFIL_PICTURE";

    public static final String KEY_PREFS_NOTIFICATIONS_TOKEN_ID = "PREFERENCES_NOTIFICATIONS_TOKEN_ID";
    public static final String KEY_PREFS_NOTIFICATIONS = "PREFERENCES_NOTIFICATIONS";
    public static final String KEY_PREFS_PROFILE_VIBRATOR = "PREFERENCES_PROFILE_VIBRATOR";

    public static final String KEY_PREFS_GPS_ACTIVATION_NOT_SHOW = "PREFERENCES_GPS_ACTIVATION_NOT_SHOW";
	public static final String KEY_PREFS_PROFILE_PICTURE_CENSORED_NOT_SHOW = "PREFERENCES_PROFILE_PICTURE_CENSORED_NOT_SHOW";
	public static final String KEY_PREFS_WIDGET_NEWMESSAGES_NOT_SHOW = "PREFERENCES_WIDGET_NEWMESSAGES_NOT_SHOW";

	/**
	 * Stored as an int; getIntPrefs returns 0 when it has never been written.
	 */
	public static final String KEY_PREFERENCES_RATING_REVIEW_DISPLAY_COUNT = "PREFERENCES_RATING_REVIEW_DISPLAY_COUNT";
    public static final String KEY_PREFERENCES_RATING_REVIEW_NOT_DISPLAY = "PREFERENCES_RATING_REVIEW_NOT_DISPLAY";

    public static final String KEY_PREFERENCES_MESSAGES_FILTERING_FEATURE_DISPLAY = "PREFERENCES_MESSAGES_FILTERING_FEATURE_DISPLAY";

	private SharedPreferences sharedPreferences;

    /**
     * MODE_PRIVATE limits the file to this app. The context is used only here, and only the
     * SharedPreferences object is kept.
     */
    public AppPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply returns before the disk write finishes; a null value given to putString is treated by
     * the platform as removing the key.
     */
    public void setStringPrefs(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns an empty string for a missing key, so an unset key and an empty value look the same;
     * a key written with another type throws ClassCastException.
     */
    public String getStringPrefs(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setIntPrefs(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 for a missing key; a key written with another type throws ClassCastException.
     */
    public int getIntPrefs(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void setBooleanPrefs(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanPrefs(String key) {
        return getBooleanPrefs(key, false);
    }

    public boolean getBooleanPrefs(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Removing a missing key changes nothing; later reads return the getter's default.
     */
    public void clearPrefs(String key) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

}
