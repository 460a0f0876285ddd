package com.m123.chat.android.library.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The subscription products (PP, VOICE, TM and NA, from the configured product ids) and their
 * subscribed flags.
 */
public class BillingUtils {

    private static final String TAG = "BillingUtils";

    /**
     * The server's RTDN product state of a subscription just bought. The states are Google Play's
     * subscription notification types.
     */
    static final int RTDN_STATE_PURCHASED = 4;

    /**
     * RTDN states under which the subscription is active: recovered (1), renewed (2), cancelled
     * but not yet expired (3), purchased (4), in grace period (6), restarted (7), price change
     * confirmed (8), deferred (9) and pause scheduled (11). On hold (5), paused (10), revoked (12),
     * expired (13) and any other state are not.
     */
    private static final List<Integer> ACTIVE_RTDN_STATES = Arrays.asList(1, 2, 3, 4, 6, 7, 8, 9, 11);

    /**
     * @return the configured subscription product ids, PP, VOICE, TM then NA; an empty id is left out
     */
    public static List<String> getSubscriptionSkus() {
        List<String> skus = new ArrayList<>();
        for (int id : new int[]{R.string.PP_SUBSCRIPTION_ID, R.string.VOICE_SUBSCRIPTION_ID,
                R.string.TM_SUBSCRIPTION_ID, R.string.NA_SUBSCRIPTION_ID}) {
            String sku = ChatApplication.getInstance().getString(id);
            if (!TextUtils.isEmpty(sku)) {
                skus.add(sku);
            }
        }
        return skus;
    }

    /**
     * @return one entry per subscription product id, not subscribed and without product details
     */
    public static LinkedHashMap<String, BillingSkuDetails> getSubscriptionBillingSkusDetails() {
        LinkedHashMap<String, BillingSkuDetails> billingSkusDetails = new LinkedHashMap<>();
        for (String sku : getSubscriptionSkus()) {
            billingSkusDetails.put(sku, new BillingSkuDetails());
        }
        return billingSkusDetails;
    }

    /**
     * Makes a new entry per subscription product, keeping the subscribed flags the manager already
     * holds, and asks Play Billing for the products' details. The details are filled into the
     * entries when they arrive, after this method has returned.
     *
     * @return the new entries, for {@link Manager#setBillingSkusDetails(LinkedHashMap)}
     */
    public static LinkedHashMap<String, BillingSkuDetails> updateBillingSkusDetails(Activity activity, Manager manager) {
        final LinkedHashMap<String, BillingSkuDetails> billingSkusDetails = getSubscriptionBillingSkusDetails();
        for (String sku : billingSkusDetails.keySet()) {
            billingSkusDetails.get(sku).setSubscribed(manager.isSubscribed(sku));
        }

        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(billingSkusDetails.keySet()))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // This client only reads product details; purchases go through BillingManager.
        final BillingClient billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Billing setup failed: " + billingResult.getResponseCode());
                    return;
                }
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                BillingSkuDetails billingSkuDetails = billingSkusDetails.get(skuDetails.getSku());
                                if (billingSkuDetails != null) {
                                    billingSkuDetails.setOriginalJson(skuDetails.getOriginalJson());
                                }
                            }
                        } else {
                            Log.w(TAG, "Product details query failed: " + billingResult.getResponseCode());
                        }
                        billingClient.endConnection();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        return billingSkusDetails;
    }

    /**
     * Applies a product's RTDN state: the product is subscribed while its state is an active one
     * (not on hold, paused, revoked or expired). The flag goes to the manager and to the preference
     * that {@code MenuActivity.signInComplete} restores it from.
     */
    public static void updateSubscribed(Manager manager, AppPreferences appPreferences, String sku, int state) {
        boolean subscribed = ACTIVE_RTDN_STATES.contains(state);
        manager.updateSubscribed(sku, subscribed);

        String preferencesKey = getPreferencesKey(sku);
        if (preferencesKey != null) {
            appPreferences.setBooleanPrefs(preferencesKey, subscribed);
        }
    }

    /**
     * @return the preference that keeps the product's subscribed flag, or null for another product
     */
    private static String getPreferencesKey(String sku) {
        ChatApplication application = ChatApplication.getInstance();
        if (application.getString(R.string.PP_SUBSCRIPTION_ID).equals(sku)) {
            return AppPreferences.KEY_PREFS_PP_SUBSCRIBED;
        } else if (application.getString(R.string.VOICE_SUBSCRIPTION_ID).equals(sku)) {
            return AppPreferences.KEY_PREFS_VOICE_SUBSCRIBED;
        } else if (application.getString(R.string.TM_SUBSCRIPTION_ID).equals(sku)) {
            return AppPreferences.KEY_PREFS_TM_SUBSCRIBED;
        } else if (application.getString(R.string.NA_SUBSCRIPTION_ID).equals(sku)) {
            return AppPreferences.KEY_PREFS_NOAD_SUBSCRIBED;
        }
        return null;
    }
}
