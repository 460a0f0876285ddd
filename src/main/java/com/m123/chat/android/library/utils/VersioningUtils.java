package com.m123.chat.android.library.utils;

import android.app.Activity;
import android.content.Intent;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.business.Manager;

/**
 * Last step of the navigation from the launcher and the home screen to the next screen.
 */
public class VersioningUtils {

    private final Activity activity;
    private final Intent target;

    /**
     * @param activity the screen that navigates
     * @param target   the screen to open
     * @param manager  the session manager; the configuration it loads carries no version data,
     *                 so it is not read here
     */
    public VersioningUtils(Activity activity, Intent target, Manager manager) {
        this.activity = activity;
        this.target = target;
    }

    /**
     * Opens the target screen and closes the current one, as SignInActivity.goToActivity does.
     * The callers do nothing after this call.
     */
    public void showVersioningDialog() {
        activity.startActivity(target);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        activity.finish();
    }
}
