package com.m123.chat.android.library.utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels.
 */
public class PixelUtil {

    /**
     * @return the size in pixels of dp at the screen density, rounded. For example 90 dp at
     * density 2.0 gives 180 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
