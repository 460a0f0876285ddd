/*
 * Stand-in for the Ogury thumbnail ad, which cannot run here.
 * Loading gives a plain placeholder and calls onAdLoaded on the main thread. Showing puts the
 * placeholder in the top right corner of the activity's window (the only gravity there is), at
 * the margins given, and calls onAdDisplayed; a tap on it closes it and calls onAdClosed. The
 * placeholder stays in the window of the activity it was shown in, so it shows over no other
 * activity (the black-listed ones among them), and it is hidden while the fragment shown last
 * there is a black-listed one.
 */
package com.ogury.ed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class OguryThumbnailAd {

    private int maxWidthDp;
    private int maxHeightDp;
    private boolean loaded;
    private Class<?>[] blackListFragments = new Class<?>[0];
    private OguryThumbnailAdListener listener;

    public OguryThumbnailAd(Context context, String adUnitId) {
    }

    public void setBlackListActivities(Class<? extends Activity>... activities) {
    }

    public void setBlackListFragments(Class<?>... fragments) {
        blackListFragments = fragments;
    }

    public void setListener(OguryThumbnailAdListener listener) {
        this.listener = listener;
    }

    public void load(int maxWidthDp, int maxHeightDp) {
        this.maxWidthDp = maxWidthDp;
        this.maxHeightDp = maxHeightDp;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, OguryThumbnailGravity gravity, int xMarginDp, int yMarginDp) {
        loaded = false;
        float density = activity.getResources().getDisplayMetrics().density;
        final TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (maxWidthDp * density), (int) (maxHeightDp * density), Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, (int) (yMarginDp * density), (int) (xMarginDp * density), 0);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(placeholder, params);
        if (activity instanceof FragmentActivity) {
            final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                    hideOverBlackListedFragment(fragmentManager, placeholder);
                }

                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment fragment) {
                    hideOverBlackListedFragment(fragmentManager, placeholder);
                }
            }, false);
        }
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(placeholder);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    /** Hides the placeholder while the fragment shown last in the activity is a black-listed one. */
    private void hideOverBlackListedFragment(FragmentManager fragmentManager, View placeholder) {
        Fragment shown = null;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.isVisible()) {
                shown = fragment;
            }
        }
        boolean blackListed = false;
        for (Class<?> blackListFragment : blackListFragments) {
            blackListed |= blackListFragment.isInstance(shown);
        }
        placeholder.setVisibility(blackListed ? View.GONE : View.VISIBLE);
    }
}
