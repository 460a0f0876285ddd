/*
 * Stand-in for the MNG Ads (BlueStack) SDK's initialization listener, which cannot run here.
 */
package com.mngads.listener;

public interface MNGAdsSDKFactoryListener {

    void onMNGAdsSDKFactoryDidFinishInitializing();

    void onMNGAdsSDKFactoryDidFailInitialization(Exception exception);
}
