package com.m123.chat.android.library.business.selector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The new-messages list keeps only the dialogs whose other user matches the filtering preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorDialogTest {

    private static Dialog dialogWith(int sex, int age, String country) {
        User user = new User();
        user.setSex(sex);
        user.setAge(age);
        user.setCountry(country);
        Dialog dialog = new Dialog();
        dialog.setOtherUser(user);
        return dialog;
    }

    @Test
    public void keepsEveryDialogWithoutFilter() {
        assertTrue(new SelectorDialog().accept(dialogWith(0, 70, "BEL")));
    }

    @Test
    public void keepsOnlyTheDialogsMatchingAgeGenderAndCountry() {
        AppPreferences preferences = new AppPreferences(ChatApplication.getContext());
        preferences.setIntPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_MINAGE, 25);
        preferences.setIntPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_MAXAGE, 40);
        preferences.setIntPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_GENDER, 2);
        preferences.setStringPrefs(AppPreferences.KEY_PREFS_FILTER_MSG_COUNTRIES_ISO3, "FRA,BEL");
        SelectorDialog selector = new SelectorDialog();

        assertTrue(selector.accept(dialogWith(1, 30, "BEL")));
        assertFalse(selector.accept(dialogWith(1, 24, "BEL")));
        assertFalse(selector.accept(dialogWith(1, 41, "FRA")));
        assertFalse(selector.accept(dialogWith(0, 30, "FRA")));
        assertFalse(selector.accept(dialogWith(1, 30, "CHE")));
    }
}
