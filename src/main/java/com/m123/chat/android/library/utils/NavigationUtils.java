/*
 * Maps a pair of integer positions, a section and a fragment within it, to the screen's title and
 * to whether the menu is shown, and formats a title as bold upper case. The two mapping methods
 * are separate if-chains over the same position codes and keep no state; titles come from string
 * resources through ChatApplication. Pairs with no match give an empty title and a hidden menu,
 * except in section 8, where the menu logic lists the fragments that hide it.
 */
package com.m123.chat.android.library.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;

public class NavigationUtils {

    /**
     * Only the listed pairs have titles. Sections 3 and 8 share most fragment codes, section 12
     * covers only 0 to 2, and sections 5, 9 and 11 have one fragment each. For example, section 5
     * with fragment 4 gives the search title, while section 5 with fragment 5 gives "".
     */
    public static String getTitle(int sectionPosition, int fragmentPosition) {
        if (sectionPosition == 3) {
            if (fragmentPosition == 1) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleConnected);
            }
            else if (fragmentPosition == 0) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleMan);
            }
            else if (fragmentPosition == 2) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleWoman);
            }
            else if (fragmentPosition == 5) {
                return ChatApplication.getInstance().getString(R.string.searchFragmentTitle);
            }
            else if (fragmentPosition == 8) {
                return ChatApplication.getInstance().getString(R.string.chatFragmentTitle);
            }
            else if (fragmentPosition == 10) {
                return ChatApplication.getInstance().getString(R.string.contactFragementTitle);
            }
            else if (fragmentPosition == 9) {
                return ChatApplication.getInstance().getString(R.string.nearMeFragmentTitle);
            }
        }
        else if (sectionPosition == 12) {
            if (fragmentPosition == 1) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleConnected);
            }
            else if (fragmentPosition == 0) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleMan);
            }
            else if (fragmentPosition == 2) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleWoman);
            }
        }
        else if (sectionPosition == 5) { // search
            if (fragmentPosition == 4) {
                return ChatApplication.getInstance().getString(R.string.searchFragmentTitle);
            }
        }
        else if (sectionPosition == 8) {
            if (fragmentPosition == 6) {
                return ChatApplication.getInstance().getString(R.string.newMessagesFragmentTitle);
            }
            else if (fragmentPosition == 7) {
                return ChatApplication.getInstance().getString(R.string.dialogsFragmentTitle);
            }
            else if (fragmentPosition == 3) {
                return ChatApplication.getInstance().getString(R.string.profileFragmentTitle);
            }
            else if (fragmentPosition == 1) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleConnected);
            }
            else if (fragmentPosition == 0) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleMan);
            }
            else if (fragmentPosition == 2) {
                return ChatApplication.getInstance().getString(R.string.usersFragmentTitleWoman);
            }
            else if (fragmentPosition == 5) {
                return ChatApplication.getInstance().getString(R.string.searchFragmentTitle);
            }
            else if (fragmentPosition == 10) {
                return ChatApplication.getInstance().getString(R.string.contactFragementTitle);
            }
            else if (fragmentPosition == 4) {
                return ChatApplication.getInstance().getString(R.string.searchFragmentTitle);
            }
            else if (fragmentPosition == 9) {
                return ChatApplication.getInstance().getString(R.string.nearMeFragmentTitle);
            }
        }
        else if (sectionPosition == 9) { // Private chat
            if (fragmentPosition == 8) {
                return ChatApplication.getInstance().getString(R.string.chatFragmentTitle);
            }
        }
        else if (sectionPosition == 11) { // Settings
            if (fragmentPosition == 12) {
                return ChatApplication.getInstance().getString(R.string.settingsFragmentTitle);
            }
        }

        // Unmatched pairs return an empty string rather than null.
        return "";
    }

    /**
     * Sections 3, 12 and 9 list the fragments that show the menu, but section 8 lists the ones
     * that hide it: there, every fragment except 6, 7 and 3 returns true, including codes that
     * have no title. All other sections, including 5 and 11, return false.
     */
    public static Boolean isMenuVisible(int sectionPosition, int fragmentPosition) {
        if (sectionPosition == 3) {
            if (fragmentPosition == 1 || fragmentPosition == 0 || fragmentPosition == 2 || fragmentPosition == 8) {
                return true;
            }
        }
        else if (sectionPosition == 12) {
            if (fragmentPosition == 1 || fragmentPosition == 0 || fragmentPosition == 2) {
                return true;
            }
        }
        else if (sectionPosition == 8) {
            if (fragmentPosition != 6 && fragmentPosition != 7 && fragmentPosition != 3) {
                return true;
            }
        }
        else if (sectionPosition == 9) { // Private chat
            if (fragmentPosition == 8) {
                return true;
            }
        }

        return false;
    }

    /**
     * Wraps the upper-cased title in a bold tag and parses it as HTML, so "chat" becomes a bold
     * "CHAT". A null or empty title gives null. Upper-casing uses the default locale.
     */
    public static Spanned getBoldAndUpperCaseScreenTitle(String pTitle) {
        Spanned lTitle = null;

        if (!TextUtils.isEmpty(pTitle)) {
            StringBuilder lBoldString = new StringBuilder();
            lBoldString.append("<b>");
            lBoldString.append(pTitle.toUpperCase());
            lBoldString.append("</b>");

            lTitle = Html.fromHtml(lBoldString.toString());
        }

        return lTitle;
    }
}
