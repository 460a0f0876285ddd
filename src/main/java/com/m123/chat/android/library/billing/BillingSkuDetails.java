package com.m123.chat.android.library.billing;

/**
 * A subscription product: its Play product details, as the JSON that Play Billing gives (null
 * until they have arrived), and whether the user is subscribed to it.
 */
public class BillingSkuDetails {

    private String originalJson;
    private boolean subscribed;

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
