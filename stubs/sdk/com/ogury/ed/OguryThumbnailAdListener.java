/*
 * Stand-in for the Ogury thumbnail ad's listener, which cannot run here.
 */
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryThumbnailAdListener {

    void onAdLoaded();

    void onAdClicked();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(OguryError error);
}
