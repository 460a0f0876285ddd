/*
 * Stand-in for the Ogury thumbnail ad, which cannot run here.
 * Loading gives a plain placeholder and calls onAdLoaded on the main thread. Showing puts the
 * placeholder in the top right corner of the activity's window (the only gravity there is) and
 * calls onAdDisplayed; a tap on it closes it and calls onAdClosed. The black lists are accepted
 * and not used: the placeholder stays on the activity it was shown in.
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

public class OguryThumbnailAd {

    private int maxWidthDp;
    private int maxHeightDp;
    private boolean loaded;
    private OguryThumbnailAdListener listener;

    public OguryThumbnailAd(Context context, String adUnitId) {
    }

    public void setBlackListActivities(Class<? extends Activity>... activities) {
    }

    public void setBlackListFragments(Class<?>... fragments) {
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
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(placeholder, params);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(placeholder);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }
}
