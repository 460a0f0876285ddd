package com.m123.chat.android.library.business.selector;

import android.text.TextUtils;

import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;

import java.util.Arrays;
import java.util.List;

/**
 * Filter of the dialogs with new messages, according to the messages filtering preferences :
 * <ul>
 * <li>{@link AppPreferences#KEY_PREFS_FILTER_MSG_MINAGE}, {@link AppPreferences#KEY_PREFS_FILTER_MSG_MAXAGE} (int) : age bounds, 0 = no bound</li>
 * <li>{@link AppPreferences#KEY_PREFS_FILTER_MSG_GENDER} (int) : 1 men / 2 women / 3 men & women, 0 = no filter</li>
 * <li>{@link AppPreferences#KEY_PREFS_FILTER_MSG_COUNTRIES_ISO3} (String) : comma-separated country ISO alpha-3 codes, empty = no filter</li>
 * <li>{@link AppPreferences#KEY_PREFS_FILTER_MSG_WITH_PROFIL_PICTURE} (boolean) : only users with a profile picture</li>
 * </ul>
 */
public class SelectorDialog {

    private final int minAge;
    private final int maxAge;
    private final int gender;
    private final List<String> countries;
    private final boolean withProfilePicture;

    /**
     * Read the filter from the preferences
     */
    public SelectorDialog() {
        AppPreferences appPreferences = new AppPreferences(ChatApplication.getContext());
        minAge = appPreferences.getIntPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_MINAGE);
        maxAge = appPreferences.getIntPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_MAXAGE);
        gender = appPreferences.getIntPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_GENDER);
        String countriesIso3 = appPreferences.getStringPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_COUNTRIES_ISO3);
        countries = TextUtils.isEmpty(countriesIso3) ? null : Arrays.asList(countriesIso3.split(","));
        withProfilePicture = appPreferences.getBooleanPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_WITH_PROFIL_PICTURE);
    }

    /**
     * @param dialog dialog to check
     * @return true if the other user of the dialog matches the filter
     */
    public boolean accept(Dialog dialog) {
        User otherUser = dialog.getOtherUser();
        if (minAge > 0 && otherUser.getAge() < minAge) {
            return false;
        }
        if (maxAge > 0 && otherUser.getAge() > maxAge) {
            return false;
        }
        if (gender == 1 || gender == 2) {
            // 1 men (sex 0) / 2 women (sex 1)
            if (otherUser.getSex() == null || otherUser.getSex() != gender - 1) {
                return false;
            }
        }
        if (countries != null && !containsIgnoreCase(countries, otherUser.getCountry())) {
            return false;
        }
        return !withProfilePicture || otherUser.getContent() != null;
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        if (value != null) {
            for (String item : values) {
                if (item.trim().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
