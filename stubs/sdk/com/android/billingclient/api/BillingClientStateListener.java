/*
 * Stand-in for the Google Play Billing Library (connection listener), which cannot run here.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
