package com.m123.chat.android.library.utils.promotionalAdvantages;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

/**
 * Chooses the promotional message shown after an interstitial ad.
 */
public class DialogEvent {

    /**
     * Set by the "do not show again" button of AdvantagePromotionDialog.
     */
    public static final String KEY_PREFS_PROMOTION_NOT_DISPLAY = "PREFERENCES_ADVANTAGE_PROMOTION_NOT_DISPLAY";

    /**
     * The no-ads offer comes after every third interstitial.
     */
    private static final int INTERSTITIAL_FREQUENCY = 3;

    /**
     * @param counterIT number of interstitials shown since the app started
     * @return the no-ads offer after every third interstitial, or null: between two offers, when
     * the user has already the no-ads or premium product, or asked not to see the offer again
     */
    public static PromotionalMessage getPromotionalMessage(int counterIT, Manager manager) {
        if (counterIT <= 0 || counterIT % INTERSTITIAL_FREQUENCY != 0) {
            return null;
        }
        if (new AppPreferences(ChatApplication.getContext()).getBooleanPrefs(KEY_PREFS_PROMOTION_NOT_DISPLAY)) {
            return null;
        }
        if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID))
                || manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID))) {
            return null;
        }
        return new PromotionalMessage(ChatApplication.getInstance().getString(R.string.advantagePromotionNoAds), R.drawable.selector_nav_advantages);
    }
}
