package com.m123.chat.android.library.utils;

import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.m123.chat.android.library.R;

/**
 * Window helpers.
 */
public class WindowUtils {

    /**
     * Paints the status bar with the action bar's colour (vip_entrance_title_background).
     */
    public static void updateStatusBarColor(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(window.getContext(), R.color.vip_entrance_title_background));
    }
}
