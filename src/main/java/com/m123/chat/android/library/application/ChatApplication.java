/*
 * Application subclass that keeps itself in a static field so any code can reach the app context,
 * a lazily built Manager and a shared OkHttpClient. onCreate installs the RxJava fallback error
 * handler and starts the ad SDKs. Static flags record whether an activity is visible or running
 * and are set by callers of the activity methods, with resume and pause also logged to analytics.
 * Three in-memory counters live for this process only.
 */
package com.m123.chat.android.library.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.mngads.MNGAdsFactory;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ChatApplication extends Application {

    /**
     * Set in onCreate; before that, getInstance returns null and getContext throws.
     */
    private static ChatApplication instance;
    /**
     * Single flags shared by all activities: the last resumed/paused or created/destroyed call
     * wins, with no count of activities in each state.
     */
    private static boolean activityVisible = false;
    private static boolean activityRunning = false;

    OkHttpClient okHttpClientInstance;

    private boolean thumbnailAdDisplayInProgress = false;
    private int counterAction = 0;
    private int counterIT = 0;
    private int counterMsgSent = 0;

    private Manager manager ;

    public static ChatApplication getInstance(){
        return instance;
    }
    public static Context getContext(){
        return getInstance().getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Log and swallow errors RxJava cannot deliver
        RxJavaPlugins.setErrorHandler(t -> Log.e("RxJavaPlugins", "Error swallowed: " + t));

        // The asset key is read from string resources on the application context.
        Ogury.start(new OguryConfiguration.Builder(this, ChatApplication.getInstance().getApplicationContext().getString(R.string.OGURY_ASSET_KEY)).build());
        
        // MNGAdsFactory is initialized only when the BLUESTACK_APP_ID resource is non-empty.
        if (!TextUtils.isEmpty(getResources().getString(R.string.BLUESTACK_APP_ID))) {
            MNGAdsFactory.initialize(this, getResources().getString(R.string.BLUESTACK_APP_ID));
        }
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static boolean isActivityRunning(){
        return activityRunning;
    }

    public static void activityResumed() {
        activityVisible = true;
        AnalyticsUtils.trackLifecycleEvent(FirebaseAnalytics.getInstance(getContext()), true);
    }

    public static void activityPaused() {
        activityVisible = false;
        AnalyticsUtils.trackLifecycleEvent(FirebaseAnalytics.getInstance(getContext()), false);
    }

    public static void activityCreated(){
        activityRunning = true;
    }

    public static void activityDestroyed(){
        activityRunning = false;
    }

    /**
     * Created on the first call with the HTTP configuration id from resources, then reused, so
     * SignInActivity and every other caller share one Manager.
     */
    public Manager getManager() {
        if (this.manager == null) {
            this.manager = new Manager(getInstance().getString(R.string.HTTP_CONFIGURATION_ID));
        }

        return this.manager;
    }

    /**
     * Built once with 30000 ms connect and read timeouts, then returned to every caller so its
     * connection pool is shared.
     */
    public OkHttpClient getOkHttpClientInstance() {
        if (okHttpClientInstance == null){
            okHttpClientInstance = new OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClientInstance;
    }

    public boolean isThumbnailAdDisplayInProgress() {
        return thumbnailAdDisplayInProgress;
    }

    public void setThumbnailAdDisplayInProgress(boolean thumbnailAdDisplayInProgress) {
        this.thumbnailAdDisplayInProgress = thumbnailAdDisplayInProgress;
    }

    public int getCounterAction() { return counterAction; }

    public void setCounterAction(int counterAction) { this.counterAction = counterAction; }

    /**
     * The pre-increment already updates the field and the assignment stores the same value, so
     * each call adds one; for example, 2 becomes 3. The counters are not persisted and restart at
     * 0 with the process.
     */
    public void incrCounterAction() {
        this.counterAction = ++this.counterAction;
    }

    public void incrCounterIT() {
        this.counterIT = ++this.counterIT;
    }

    public int getCounterIT() { return counterIT; }

    public void setCounterIT(int counterIT) { this.counterIT = counterIT; }

    public void incrCounterMsgSent() {
        this.counterMsgSent = ++this.counterMsgSent;
    }

    public int getCounterMsgSent() { return counterMsgSent; }

    public void setCounterMsgSent(int counterMsgSent) { this.counterMsgSent = counterMsgSent; }
}
