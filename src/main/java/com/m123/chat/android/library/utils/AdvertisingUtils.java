package com.m123.chat.android.library.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

/**
 * Ads: whether they are shown, and the AdMob banner, native ads and requests.
 */
public class AdvertisingUtils {

    private static final String TAG = "AdvertisingUtils";

    /**
     * Ads are shown unless the user subscribes to PP (premium) or NA (no ads). The other
     * subscriptions keep the ads.
     */
    public static boolean isAdVisible(Manager manager) {
        return !manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID))
                && !manager.isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID));
    }

    /**
     * Puts an AdMob banner in the frame and loads it, when ads are shown and a banner unit id is
     * configured. The activity shows or hides the frame itself.
     */
    public static void requestBannerAd(MenuActivity activity, Manager manager, FrameLayout frameLayout) {
        String adUnitId = activity.getString(R.string.ADMOB_ADS_ID_BANNER);
        if (!isAdVisible(manager) || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        adView.loadAd(getAdmobRequest(manager, 1));
    }

    /**
     * Loads a native ad for a screen into {@code activity.nativeAd}, when ads are shown. The ad it
     * replaces is destroyed; the activity destroys the last one when the screen is left.
     */
    public static void requestNativeAd(final MenuActivity activity, Manager manager, int rootFragment, int position) {
        if (!isAdVisible(manager)) {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, getNativeAdUnitId(rootFragment, position))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (activity.nativeAd != null) {
                            activity.nativeAd.destroy();
                        }
                        activity.nativeAd = nativeAd;
                    }
                })
                .build();
        adLoader.loadAd(getAdmobRequest(manager, 3));
    }

    /**
     * Shows the native ad of a list entry in its cell (native_ad_item). An entry still loading
     * (null) leaves the cell empty, with no height.
     */
    public static void showNativeAd(View cell, Object entry) {
        TextView headline = cell.findViewById(R.id.textViewNativeAdHeadline);
        headline.setVisibility(entry instanceof NativeAd ? View.VISIBLE : View.GONE);
        if (entry instanceof NativeAd) {
            headline.setText(((NativeAd) entry).getHeadline());
            ((NativeAdView) cell).setHeadlineView(headline);
            ((NativeAdView) cell).setNativeAd((NativeAd) entry);
        }
    }

    /**
     * The AdMob native ad unit id for a screen (rootFragment: 1 users, 6 messages, 7 dialogs,
     * 12 settings, 122 account settings) and a slot in it. One unit id is configured for all of them.
     */
    public static String getNativeAdUnitId(int rootFragment, int position) {
        return ChatApplication.getInstance().getString(R.string.ADMOB_ADS_ID_NATIVE);
    }

    /**
     * An AdMob request for an ad of the given format (1 banner, 2 interstitial, 3 native). It
     * carries no targeting.
     */
    public static AdRequest getAdmobRequest(Manager manager, int adFormat) {
        return new AdRequest.Builder().build();
    }

    /**
     * Passes the consent given in the consent manager for a vendor (its TCF v2 id) to that vendor's
     * SDK. None of the SDKs in the app takes a consent by vendor id, so the consent is only logged.
     * The activity may be null.
     */
    public static void passConsentToVendorSdk(Activity activity, int vendorId, boolean accepted) {
        Log.d(TAG, "Consent for vendor " + vendorId + ": " + accepted);
    }
}
