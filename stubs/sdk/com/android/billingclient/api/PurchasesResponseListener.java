/*
 * Stand-in for the Google Play Billing Library (owned purchases listener), which cannot run here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
