package com.m123.chat.android.library.billing;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;

import java.util.List;

/**
 * The Play Billing connection of a {@link MenuActivity}: it re-reads the user's subscriptions and
 * runs a subscription purchase. A subscription found or bought is marked subscribed in the manager
 * and in the preferences, and the activity is told through
 * {@link MenuActivity#updateAdvantagePurchased(Purchase)}.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    private final MenuActivity activity;
    private final BillingClient billingClient;
    private boolean connected;
    /** Told with {@link Constants#MSG_TYPE_END_IAB_PURCHASE} when a purchase flow ends. */
    private Handler purchaseHandler;

    public BillingManager(MenuActivity activity) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Reads the subscriptions the user owns on Play and marks each one subscribed. Subscriptions
     * not found are left as they are: they may have been bought on another device (RTDN state).
     */
    public void querySubscriptionPurchasesAsync() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Purchases query failed: " + billingResult.getResponseCode());
                            return;
                        }
                        boolean subscribed = false;
                        for (Purchase purchase : purchases) {
                            subscribed |= markSubscribed(purchase);
                        }
                        if (subscribed) {
                            // Nothing new to report to the server: only the ads and labels are updated.
                            activity.updateAdvantagePurchased(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the Play purchase sheet for the product. When the flow ends, whether bought,
     * cancelled or failed, the handler receives {@link Constants#MSG_TYPE_END_IAB_PURCHASE} in arg1.
     */
    public void purchaseFlow(final SkuDetails skuDetails, Handler handler) {
        this.purchaseHandler = handler;
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Purchase flow not started: " + billingResult.getResponseCode());
                    endPurchaseFlow();
                }
            }
        });
    }

    public void endConnection() {
        billingClient.endConnection();
        connected = false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (markSubscribed(purchase)) {
                    activity.updateAdvantagePurchased(purchase);
                }
            }
        } else {
            Log.d(TAG, "Purchase flow ended without a purchase: " + billingResult.getResponseCode());
        }
        endPurchaseFlow();
    }

    /**
     * Marks the purchase's products subscribed, unless the purchase is still pending.
     *
     * @return true if the purchase is complete
     */
    private boolean markSubscribed(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        AppPreferences appPreferences = new AppPreferences(ChatApplication.getContext());
        for (String sku : purchase.getSkus()) {
            BillingUtils.updateSubscribed(ChatApplication.getInstance().getManager(), appPreferences, sku,
                    BillingUtils.RTDN_STATE_PURCHASED);
        }
        return true;
    }

    private void endPurchaseFlow() {
        if (purchaseHandler != null) {
            Message message = Message.obtain();
            message.arg1 = Constants.MSG_TYPE_END_IAB_PURCHASE;
            purchaseHandler.sendMessage(message);
        }
    }

    /** Runs the request at once when connected, otherwise once the connection is set up. */
    private void executeWhenConnected(final Runnable request) {
        if (connected) {
            request.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    request.run();
                } else {
                    Log.w(TAG, "Billing setup failed: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }
}
