package com.m123.chat.android.library.view.alertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.utils.AnalyticsUtils;

/**
 * Asks the user to rate the app with 1 to 5 stars. It is shown on every frequency-th call of
 * display, until the user has rated once. A rating of upperBound stars or more opens the app's
 * store page; a lower one is handed to the NegativeRatingListener.
 */
public class RatingDialog extends Dialog {

    /**
     * Receives the ratings under the upper bound.
     */
    public interface NegativeRatingListener {
        void onNegativeReview(int stars);
    }

    private final Activity activity;
    private final FirebaseAnalytics firebaseAnalytics;
    private final AppPreferences appPreferences;
    private String negativeButtonText;
    private int upperBound = 4;
    private int frequency = 1;
    private NegativeRatingListener negativeRatingListener;
    private RatingBar ratingBar;

    public RatingDialog(Activity activity, FirebaseAnalytics firebaseAnalytics) {
        super(activity);
        this.activity = activity;
        this.firebaseAnalytics = firebaseAnalytics;
        this.appPreferences = new AppPreferences(activity);
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    /**
     * @param upperBound the lowest number of stars counted as a positive rating
     */
    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public void setNegativeRatingListener(NegativeRatingListener negativeRatingListener) {
        this.negativeRatingListener = negativeRatingListener;
    }

    /**
     * @param frequency the dialog shows on every frequency-th call of display. For example 4
     *                  shows it on the 4th, 8th, 12th call.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Counts the call (PREFERENCES_RATING_REVIEW_DISPLAY_COUNT) and shows the dialog when the
     * count is a multiple of the frequency. Never shows once the user has rated
     * (PREFERENCES_RATING_REVIEW_NOT_DISPLAY).
     */
    @Override
    public void display() {
        if (appPreferences.getBooleanPrefs(AppPreferences.KEY_PREFERENCES_RATING_REVIEW_NOT_DISPLAY)) {
            return;
        }
        int displayCount = appPreferences.getIntPrefs(AppPreferences.KEY_PREFERENCES_RATING_REVIEW_DISPLAY_COUNT) + 1;
        appPreferences.setIntPrefs(AppPreferences.KEY_PREFERENCES_RATING_REVIEW_DISPLAY_COUNT, displayCount);
        if (frequency <= 1 || displayCount % frequency == 0) {
            build();
        }
    }

    @Override
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = super.createBuilder();

        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // Wrapped so that the bar keeps its own width, which is what fixes the number of stars.
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        builder.setView(frameLayout);

        // "Later": the dialog closes and shows again after the next frequency calls.
        builder.setNegativeButton(negativeButtonText, null);
        return builder;
    }

    /**
     * Without any star chosen, the tap counts as "later".
     */
    @Override
    public void onPositiveButtonListener() {
        int stars = ratingBar != null ? Math.round(ratingBar.getRating()) : 0;
        if (stars <= 0) {
            return;
        }

        AnalyticsUtils.trackRatingEvent(firebaseAnalytics, stars);
        appPreferences.setBooleanPrefs(AppPreferences.KEY_PREFERENCES_RATING_REVIEW_NOT_DISPLAY, true);

        if (stars >= upperBound) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLEPLAY_APP + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store app: the web page of the store.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLEPLAY_URL_APP + activity.getPackageName())));
            }
        } else if (negativeRatingListener != null) {
            negativeRatingListener.onNegativeReview(stars);
        }
    }
}
