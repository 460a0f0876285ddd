package com.m123.chat.android.library.utils;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.business.Manager;

import org.json.JSONException;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook app events.
 */
public class FacebookUtils {

    private static final String TAG = "FacebookUtils";

    /**
     * Logs the purchase of a subscription product to Facebook, with its price from the product
     * details the manager holds. Nothing is logged while the product details are not known.
     */
    public static void trackPurchaseEventLogger(String sku, Manager manager) {
        BillingSkuDetails billingSkuDetails = manager.getBillingSkusDetails() != null
                ? manager.getBillingSkusDetails().get(sku) : null;
        if (billingSkuDetails == null || billingSkuDetails.getOriginalJson() == null) {
            Log.w(TAG, "No product details to log the purchase of " + sku);
            return;
        }
        try {
            SkuDetails skuDetails = new SkuDetails(billingSkuDetails.getOriginalJson());
            Bundle parameters = new Bundle();
            // Facebook's standard content id parameter
            parameters.putString("fb_content_id", sku);
            AppEventsLogger.newLogger(ChatApplication.getContext()).logPurchase(
                    BigDecimal.valueOf(skuDetails.getPriceAmountMicros(), 6),
                    Currency.getInstance(skuDetails.getPriceCurrencyCode()),
                    parameters);
        } catch (JSONException e) {
            Log.e(TAG, "Product details of " + sku + " unreadable", e);
        }
    }
}
