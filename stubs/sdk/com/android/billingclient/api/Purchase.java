/*
 * Stand-in for the Google Play Billing Library (a purchase), which cannot run here.
 * Only a paid SKU set by a test gives one (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final ArrayList<String> skus;
    private final String purchaseToken;

    Purchase(String sku) {
        this.skus = new ArrayList<String>(Collections.singletonList(sku));
        this.purchaseToken = UUID.randomUUID().toString();
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** One of Purchase.PurchaseState. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
