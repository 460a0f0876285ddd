/*
 * Gates app start-up behind a chain of checks, then sends the user on to the right screen. Each
 * step runs on a worker thread or an Rx callback and posts a Message whose arg1 names the next
 * step. A main-looper handler holding only a weak reference hands it to updateView, which either
 * shows a blocking alert or calls the next check. The order is: Android version, private DNS
 * against the configuration blacklist, IP address, consent prompt with country check, location
 * permission, and finally parsing the launch URI to choose a sign-in or the main screen. After a
 * successful sign-in, subscription states are refreshed and navigation goes through the versioning
 * dialog.
 */
package com.m123.chat.android.library.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;
import com.m123.chat.android.library.billing.BillingUtils;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.VersioningUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.urbanairship.UAirship;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class IntentForwardingActivity extends ComponentActivity implements MNGAdsSDKFactoryListener
{

    private static final String TAG = "IntentForwardingActivity";

    /**
     * Created in init and passed to sign-in, billing updates and the channel-id lookup in
     * handleIntent.
     */
    protected AppPreferences appPreferences;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Kept across repeated init calls; initHandler retargets it instead of replacing it.
     */
    protected WeakRefHandler weakRefHandler;

    private ProgressBar progressBarLauncher;
    private Manager manager;

    /**
     * Step codes carried in Message.arg1 and dispatched by updateView; only their distinctness
     * matters, not their numeric order.
     */
    protected static final int MSG_TYPE_ADDRESS_IP_BLOCKED = 4;
    protected static final int MSG_TYPE_DNS_BLOCKED = 2;
    protected static final int MSG_TYPE_GO_TO_ADDRESS_IP_CHECK = 3;
    protected static final int MSG_TYPE_GO_TO_COUNTRY_CHECK = 5;
    protected static final int MSG_TYPE_GO_TO_PERMISSIONS_CHECK = 7;
    protected static final int MSG_TYPE_AUTHORIZATIONS_DONE = 8;
    protected static final int MSG_TYPE_DIALOG_REDIRECT_GOOGLE_PLAY = 6;
    protected static final int MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED = 9;
    protected static final int MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD = 10;
    protected static final int MSG_TYPE_GO_TO_NEXT_ACTIVITY = 11;
    protected static final int MSG_TYPE_GO_TO_SIGN_IN = 12;
    protected static final int MSG_TYPE_GO_TO_MAIN_ACTIVITY = 13;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the location permission
     * answer.
     */
    private static final int PERMISSION_REQUEST = 1;

    /**
     * Set from the deep link's "sc" and "tg" query parameters just before a guid sign-in, then
     * forwarded as extras by goToMenuActivity; they stay null on every other path.
     */
    private String goToScreen = null, dlTarget = null;
    /**
     * Holds the intent from onNewIntent, because getIntent() keeps returning the original launch
     * intent; handleIntent reads this field first.
     */
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a URI arrives while ChatApplication reports a running activity, all checks are
        // skipped and the data goes straight to MenuActivity; this instance then finishes.
        if (getIntent() != null && getIntent().getData() != null && ChatApplication.isActivityRunning()) {
            Intent _intent = new Intent(this, MenuActivity.class);
            _intent.setData(getIntent().getData());
            startActivity(_intent);
            finish();
        }
        else{
            init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Storing the intent before init lets handleIntent use the new URI once the whole check
        // chain has run again.
        this.intent = intent;
        init();
    }

    private void init(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        appPreferences = new AppPreferences(ChatApplication.getContext());
        manager = ChatApplication.getInstance().getManager();
        // Notification preference defaults to true, so push notifications stay enabled unless the
        // stored flag was set to false.
        final AppPreferences aPrefs = new AppPreferences(ChatApplication.getContext());
        final boolean notificationPermission = aPrefs.getBooleanPrefs("PREFERENCES_NOTIFICATIONS", true);

        UAirship.shared().getPushManager().setUserNotificationsEnabled(notificationPermission);

        setContentView(R.layout.activity_intent_forwarded);
        // Must run before any check starts, because sendMessage drops messages while the handler
        // is null.
        initHandler();

        // Clears the singleton first so getInstance builds a fresh loader for this activity, and
        // then both of its caches are emptied.
        PictureLoader.clearInstance();
        PictureLoader pictureLoader = PictureLoader.getInstance(this);
        pictureLoader.clearAlbumCache();
        pictureLoader.clearPictureCache();

        AnalyticsUtils.updateAppVersionUserProperties(firebaseAnalytics, getPackageName());
        initComponents();
        // Starts the check chain; every later step is reached only through messages posted by the
        // step before it.
        checkAndroidVersionAuthorized();

        // The ad factory listener is registered only while the factory is not yet initialised and
        // the app id resource is non-empty.
        if (!MNGAdsFactory.isInitialized() && !TextUtils.isEmpty(getResources().getString(R.string.BLUESTACK_APP_ID))) {
            MNGAdsFactory.setMNGAdsSDKFactoryListener(this);
            MNGAdsFactory.setDebugModeEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to ChatApplication; it is paired with activityPaused in onPause.
        ChatApplication.activityResumed();
        AnalyticsUtils.trackScreenView(firebaseAnalytics, "IntentForwarding", getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatApplication.activityPaused();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // The stop is reported to analytics before super.onStop runs, mirroring the start report,
        // which comes after super.onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    private void initComponents(){
        this.progressBarLauncher = findViewById(R.id.progressBarLauncher);
        ViewUtils.activeProgressBar(progressBarLauncher, true);

        // pInfo stays null when the package lookup fails; the version label is then hidden instead
        // of filled in.
        PackageInfo pInfo = null;
        TextView textAppVersion = (TextView) findViewById(R.id.textAppVersion);
        try {
            pInfo = ChatApplication.getInstance().getPackageManager().getPackageInfo(this.getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e) {
            textAppVersion.setVisibility(View.GONE);
        }
        if(pInfo != null) textAppVersion.setText("Version: " + pInfo.versionName);

        ArrayList<TextView> textsToCheck = new ArrayList<>(Arrays.asList(textAppVersion));
        ViewUtils.updateTypeFace(textsToCheck);
        textsToCheck.clear();

        // The three application counters are reset to zero on every pass through init, including
        // one triggered by onNewIntent.
        ChatApplication.getInstance().setCounterIT(0);
        ChatApplication.getInstance().setCounterAction(0);
        ChatApplication.getInstance().setCounterMsgSent(0);
    }

    /**
     * Runs on the main thread because WeakRefHandler uses the main looper. A null message or an
     * unknown arg1 does nothing.
     */
    protected void updateView(Message msg){
        if(msg != null){
            switch(msg.arg1){
                case MSG_TYPE_ADDRESS_IP_BLOCKED:
                    // display alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    displayVpnDetectedAlert();
                break;

                case MSG_TYPE_GO_TO_ADDRESS_IP_CHECK:
                    // The IP check starts its own worker thread, so calling it from the main
                    // thread does not block.
                    checkIPAddressAuthorized();
                break;

                case MSG_TYPE_DNS_BLOCKED:
                    // display alert
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    displayDnsDetectedAlert();
                    break;

                case MSG_TYPE_GO_TO_PERMISSIONS_CHECK:
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    checkPermission();
                break;

                // The consent prompt and the country check start together; the country check does
                // not wait for the consent answer, and the consent listener starts the ad SDKs on
                // its own.
                case MSG_TYPE_GO_TO_COUNTRY_CHECK:
                    // ask RGPD
                    OguryChoiceManager.ask(this, this.oguryConsentListener);
                    checkCountryAuthorized();
                break;

                case MSG_TYPE_DIALOG_REDIRECT_GOOGLE_PLAY:
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // obj is the "name,url" string built by checkCountryAuthorized; for example
                    // "Other,x" splits into name "Other" and url "x". If a token is missing,
                    // nextToken throws, the exception is caught and no dialog is shown.
                    String infos = (String) msg.obj;
                    if(!TextUtils.isEmpty(infos)){
                        StringTokenizer tokenizer;
                        try{
                            tokenizer = new StringTokenizer(infos.toString(), ",");
                            final String name = tokenizer.nextToken();
                            final String urlRedirect = tokenizer.nextToken();
                            redirectAppDialog(name, urlRedirect);
                        }
                        catch (Exception e){

                        }
                    }
                break;

                case MSG_TYPE_AUTHORIZATIONS_DONE:
                    ViewUtils.activeProgressBar(progressBarLauncher, true);
                    // Passes the original launch intent; handleIntent still prefers the intent
                    // stored by onNewIntent when one exists.
                    handleIntent(getIntent());
                break;

                case MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED:
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // Shown after handleSignIn has already logged the user out for a reminder
                    // count of 4 or -4.
                    ViewUtils.alert(ChatApplication.getInstance().getString(R.string.activationAccountNotActivated));
                    goToVIPEntranceActivity();
                break;

                case  MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD:
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    // obj is the product id found by updateLastRTDNProductsState.
                    onHoldSubscriptionDialog(((String) msg.obj).toString());
                break;

                case MSG_TYPE_GO_TO_NEXT_ACTIVITY:
                    ViewUtils.activeProgressBar(progressBarLauncher, false);
                    goToMenuActivity();
                break;

                case MSG_TYPE_GO_TO_SIGN_IN:
                    // The location is refreshed on the main thread before the guid sign-in starts;
                    // obj holds the "ug" value taken from the URI.
                    manager = ChatApplication.getInstance().getManager();
                    final LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                    manager.refreshLocation(lm);
                    signInUser((String) msg.obj);
                break;

                case MSG_TYPE_GO_TO_MAIN_ACTIVITY:
                    goToMainActivity();
                break;
            }
        }
    }

    /**
     * Signs in for a specific user guid without the general statistics request. Results are
     * observed on the trampoline scheduler, so handleSignIn runs on the io thread and may only
     * post messages. AutoDispose ties the subscription to this activity's lifecycle.
     */
    private void signInUser(final String userGuid) {
        manager.signInUser(appPreferences, false, userGuid)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.trampoline())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(new BiConsumer<CallResult, Throwable>() {
                @Override
                public void accept(CallResult result, Throwable throwable) {
                    handleSignIn(result, throwable, false);
                }
            });
    }

    /**
     * The flag goes both to the manager as the statistics request and to handleSignIn, where it
     * marks the login as automatic for analytics.
     */
    private void signInUser(final boolean sendStatsGeneralInformationRequest) {
        manager.signInUser(appPreferences, sendStatsGeneralInformationRequest, null)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.trampoline())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(new BiConsumer<CallResult, Throwable>() {
                @Override
                public void accept(CallResult result, Throwable throwable) {
                    handleSignIn(result, throwable, sendStatsGeneralInformationRequest);
                }
            });
    }

    /**
     * Routes the sign-in outcome to a step message. A VIP-entrance action goes to the main
     * activity. A success checks the activation reminder count and then refreshes subscriptions. A
     * failure, error or abort also goes to the main activity.
     */
    private void handleSignIn(CallResult result, Throwable throwable, boolean autoLogin) {
        if(throwable == null && !result.isAbort()){
            if (result.is(Constants.ACTION_VIP_ENTRANCE)) {
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_GO_TO_MAIN_ACTIVITY;
                sendMessage(msg);
            }
            else{
                if (result.isSuccess()) {
                    if (autoLogin) {
                        AnalyticsUtils.trackLoginEvent(firebaseAnalytics, "auto_login");
                    }
                    final int count = manager.getActivationProfileReminderCount();
                    // Only the exact values 4 and -4 trigger logout and the profile-deleted path;
                    // any other count continues to the subscription refresh.
                    if (count == 4 || count == -4) {
                        manager.logout();
                        Message msg = new Message();
                        msg.arg1 = MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED;
                        sendMessage(msg);
                    }
                    else {
                        updateLastRTDNProductsState();
                    }
                }
                else {
                    Message msg = new Message();
                    msg.arg1 = MSG_TYPE_GO_TO_MAIN_ACTIVITY;
                    sendMessage(msg);
                }
            }
        }
        else if (throwable != null || result.isAbort()) {
            Message msg = new Message();
            msg.arg1 = MSG_TYPE_GO_TO_MAIN_ACTIVITY;
            sendMessage(msg);
        }
    }

    private void goToMainActivity(){
        final Intent intent = new Intent(ChatApplication.getContext(), MainActivity.class);
        goToActivity(intent);
    }

    private void goToMenuActivity(){
        final Intent intent = new Intent(ChatApplication.getContext(), MenuActivity.class);
        // Both extras are null unless handleIntent stored them from a matching deep link.
        intent.putExtra("GO_TO_SCREEN", goToScreen);
        intent.putExtra("tg", dlTarget);
        goToActivity(intent);
    }

    private void goToVIPEntranceActivity(){
        final Intent intent = new Intent(ChatApplication.getContext(), VipEntranceActivity.class);
        intent.putExtra("BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER", "true");
        goToActivity(intent);
    }

    /**
     * Every navigation path goes through here: the spinner is hidden and VersioningUtils receives
     * the target intent and shows its dialog.
     */
    private void goToActivity(Intent intent){
        ViewUtils.activeProgressBar(progressBarLauncher, false);
        final VersioningUtils versioningUtils = new VersioningUtils(this, intent, manager);
        versioningUtils.showVersioningDialog();
    }

    private void checkAndroidVersionAuthorized(){
        // Below API 26 the legacy alert is shown and no step message is posted, so the chain stops
        // there.
        if(MobileUtils.getAndroidSDKInt() < Build.VERSION_CODES.O)
            displayLegacyAndroidVersionAlert();
        else
            checkDnsAuthorized();
    }

    /**
     * Loads the application configuration first because the DNS blacklist comes from it; the
     * callback runs on the main thread.
     */
    private void checkDnsAuthorized() {
        ViewUtils.activeProgressBar(progressBarLauncher, true);
        manager.getConfigurationApplicationSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new BiConsumer<CallResult, Throwable>() {
                    @Override
                    public void accept(CallResult result, Throwable throwable) {
                        Message msg = new Message();
                        // The IP check is the default next step; a failed configuration load also
                        // proceeds to it.
                        msg.arg1 = MSG_TYPE_GO_TO_ADDRESS_IP_CHECK; // goto next step
                        // The DNS check applies only from API 28, where private DNS details are
                        // readable from link properties, and only after a successful configuration
                        // load.
                        if (throwable == null && result.isSuccess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (ConnectivityUtils.isConnectedAndAvailable()) {
                                final ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                if(cm != null) {
                                    String dnsName = cm.getLinkProperties(cm.getActiveNetwork()).getPrivateDnsServerName();
                                    boolean isDnsActive = cm.getLinkProperties(cm.getActiveNetwork()).isPrivateDnsActive();
                                    Log.i(TAG, "private dns name " + dnsName);
                                    Log.i(TAG, "private dns active ? " + isDnsActive);
                                    // Blocking needs private DNS to be active with a non-empty
                                    // server name that appears exactly in the blacklist; an empty
                                    // or missing list leaves the default step.
                                    if(!TextUtils.isEmpty(dnsName) && isDnsActive){
                                        final Configuration config = manager.getConfiguration();
                                        if(config.getDnsBlacklist() != null && config.getDnsBlacklist().size() > 0 && config.getDnsBlacklist().contains(dnsName)){
                                            msg.arg1 = MSG_TYPE_DNS_BLOCKED; // display alert
                                        }
                                    }
                                }
                            }
                        }

                        sendMessage(msg);
                    }
                });
    }

    private void displayDnsDetectedAlert() {
        final String msg = ChatApplication.getInstance().getString(R.string.adBlockerDetectedMessage);
        final String title = ChatApplication.getInstance().getString(R.string.adBlockerDetectedTitle);
        final Drawable img = ChatApplication.getInstance().getDrawable(R.drawable.hand_stop);
        // Each forbidden-access alert sets a different one of the three flags: DNS here, version
        // below and IP in displayVpnDetectedAlert.
        AnalyticsUtils.trackForbiddenAccessEvent(firebaseAnalytics, false, true, false);
        // No step message follows, so the launch stays on this alert.
        DialogUtils.displayForbiddenAccessAlert(this, title, msg, img);
    }

    private void displayLegacyAndroidVersionAlert(){
        final String phoneType = ChatApplication.getInstance().getString(R.string.webmobile);

        // The {webmobile} placeholder is filled with the same resource string that is also passed
        // to the dialog.
        final String msg = ChatApplication.getInstance().getString(R.string.forbiddenAndroidVersionMessage).replace("{webmobile}", phoneType);
        final String title = ChatApplication.getInstance().getString(R.string.forbiddenAndroidVersionTitle);
        final Drawable img = ChatApplication.getInstance().getDrawable(R.drawable.hand_stop);
        AnalyticsUtils.trackForbiddenAccessEvent(firebaseAnalytics, false, false, true);
        DialogUtils.displayForbiddenAccessAlert(this, title, msg, img, phoneType);
    }

    private void checkIPAddressAuthorized() {
        // The IP lookup runs on a new thread so the main thread is not blocked by the manager
        // call.
        new Thread(new Runnable() {
            public void run() {
                boolean isBlocked = false;
                Message msg = new Message();
                try {
                    if(manager.isIPAddressBlocked()){
                        isBlocked = true;
                        msg.arg1 = MSG_TYPE_ADDRESS_IP_BLOCKED;
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                // Any exception from the lookup leaves isBlocked false, so a failed check proceeds
                // to the country step.
                if(!isBlocked)
                    msg.arg1 = MSG_TYPE_GO_TO_COUNTRY_CHECK; // goto next step

                sendMessage(msg);
            }
        }).start();
    }

    private void displayVpnDetectedAlert(){
        final String msg = ChatApplication.getInstance().getString(R.string.forbiddenIpAddressMessage);
        final String title = ChatApplication.getInstance().getString(R.string.forbiddenIpAddressTitle);
        final Drawable img = ChatApplication.getInstance().getDrawable(R.drawable.no_vpn);
        AnalyticsUtils.trackForbiddenAccessEvent(firebaseAnalytics, true, false, false);
        DialogUtils.displayForbiddenAccessAlert(this, title, msg, img);
    }

    private void checkCountryAuthorized() {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    final LocationManager lm = (LocationManager) IntentForwardingActivity.this.getSystemService(Context.LOCATION_SERVICE);
                    // The location is refreshed before asking for redirect info.
                    manager.refreshLocation(lm);
                    final String[] infos = manager.getUrlRedirectIfNotAllowed();
                    // Only a two-element result means redirect; null, or any other length,
                    // continues to the permission check, as does any exception.
                    if(infos != null && infos.length == 2){
                        msg.arg1 = MSG_TYPE_DIALOG_REDIRECT_GOOGLE_PLAY;
                        // Joined with a comma so updateView can split it back into name and URL.
                        msg.obj = infos[0] + "," + infos[1];
                    }
                    else{
                        msg.arg1 = MSG_TYPE_GO_TO_PERMISSIONS_CHECK;
                    }
                }
                catch(Exception e) {
                    Log.e(TAG, "error on checkCountryAuthorized(): " + e.getMessage());
                    e.printStackTrace();
                    msg.arg1 = MSG_TYPE_GO_TO_PERMISSIONS_CHECK;
                }
                sendMessage(msg);
            }
        }).start();
    }

    private void redirectAppDialog(final String newAppName, final String urlRedirect) {
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            // Opening the redirect URL also finishes this activity, ending the launch; the dialog
            // offers no button that continues the chain.
            public void onClick(DialogInterface dialog, int which) {
                final Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRedirect));
                startActivity(urlIntent);
                finish();
            }
        };

        final String currentApp = getString(R.string.app_name);
        final String title = getString(R.string.notAllowedToChatRedirectTitle);

        String description = getString(R.string.notAllowedToChatRedirectDescription);
        // Both placeholders in the description are replaced: {currentApp} with this app's name and
        // {newApp} with the name from the redirect info.
        description = description.replace("{currentApp}", currentApp);
        description = description.replace("{newApp}", newAppName);

        final String positiveButtonLabel = getString(R.string.GOPSButton);

        final AlertDialog alertDialog = DialogUtils.createStandardAlertDialog(this, title, description, positiveButtonLabel, positiveButtonListener, true);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    private void checkPermission() {
        // Below API 23 there is no runtime permission request, so the flow goes straight to the
        // intent handling step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult with PERMISSION_REQUEST.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST);
        }
        else {
            Message msg = new Message();
            msg.arg1 = MSG_TYPE_AUTHORIZATIONS_DONE; // goto next step
            sendMessage(msg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST:
                // Only the first grant result is checked, since exactly one permission is
                // requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Message msg = new Message();
                    msg.arg1 = MSG_TYPE_AUTHORIZATIONS_DONE; // goto next step
                    sendMessage(msg);
                }
                else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.locationPermissionRequiredTitle);
                    builder.setMessage(R.string.locationPermissionRequiredText);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(IntentForwardingActivity.this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST);
                        }
                    });
                    builder.create().show();
                }
            break;
        }
    }

    // TCF v2 vendor ids
    private void passConsentToVendorSdks() {
        // Each of the three vendor ids gets its own acceptance state from the consent manager.
        AdvertisingUtils.passConsentToVendorSdk(this, 5, OguryChoiceManager.TcfV2.isAccepted(5));
        AdvertisingUtils.passConsentToVendorSdk(this, 9, OguryChoiceManager.TcfV2.isAccepted(9));
        AdvertisingUtils.passConsentToVendorSdk(this, 16, OguryChoiceManager.TcfV2.isAccepted(16));
    }

    private void startAdSdks() {
        // Completion is only logged; nothing in the launch chain waits for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "MobileAds onInitializationComplete");
            }
        });

        AppLovinSdk.getInstance(this).initializeSdk();
    }

    private final OguryConsentListener oguryConsentListener = new OguryConsentListener() {

        // Runs when the consent prompt started in the country step finishes.
        @Override
        public void onComplete(OguryChoiceManager.Answer answer) {
            // Ogury Choice Manager has ended
            AnalyticsUtils.trackChoiceManagerAnswerEvent(firebaseAnalytics, answer);

            passConsentToVendorSdks();
            startAdSdks();
        }

        @Override
        public void onError(OguryError oguryError) {
            Log.d(TAG, "oguryConsentListener onError - error: " + oguryError.getErrorCode() + ", " + oguryError.getMessage());
            // An error still passes the current consent states and starts the ad SDKs, just as a
            // completed answer does.
            passConsentToVendorSdks();
            startAdSdks();
        }
    };

    @Override
    public void onMNGAdsSDKFactoryDidFinishInitializing() {
    }

    @Override
    public void onMNGAdsSDKFactoryDidFailInitialization(Exception ex) {
        Log.d(TAG, "MNGAdsSDKFactoryDidFailInitialization: " + ex);
    }

    private void initHandler(){
        // On the first init a handler is created; on later ones, such as after onNewIntent, it is
        // pointed at this instance so queued messages reach the live activity.
        if(weakRefHandler == null)
            weakRefHandler = new WeakRefHandler(this);
        else
            weakRefHandler.setTarget(this);
    }

    /**
     * Callable from worker and Rx threads alike, because the handler delivers on the main looper;
     * messages are dropped while no handler exists.
     */
    protected void sendMessage(Message msg){
        if(getHandler() != null)
            getHandler().sendMessage(msg);
    }

    protected Handler getHandler(){
        return weakRefHandler;
    }

   /**
    * Bound to the main looper so handleMessage always runs on the UI thread, whatever thread sent
    * the message. The weak reference keeps queued messages from holding the activity; once it is
    * collected, messages are ignored.
    */
   protected static class WeakRefHandler extends Handler {
       private WeakReference<IntentForwardingActivity> weakReference;

       private WeakRefHandler(final IntentForwardingActivity activity) {
           super(Looper.getMainLooper());

           this.weakReference = new WeakReference<>(activity);

       }

       private void setTarget(IntentForwardingActivity activity) {
           // The old reference is cleared before the new one is set, so handleMessage sees only
           // the current target.
           this.weakReference.clear();
           this.weakReference = new WeakReference<>(activity);
       }

       @Override
       public void handleMessage(Message message) {
           IntentForwardingActivity activity = this.weakReference.get();
           if (activity != null) {
               activity.updateView(message);
           }
       }
   }

    private void handleIntent(final Intent intent){
        if(intent != null && intent.getData() != null){
            Set<String> params = intent.getData().getQueryParameterNames();

            for(String paramName : params){
                Log.d(TAG, "handleIntent _intent  (MenuActivity) paramName " + paramName + " - value: " + intent.getData().getQueryParameter(paramName));
            }
        }
        // The intent stored by onNewIntent wins over the parameter; the parameter is used only
        // when no new intent was received.
        this.intent = this.intent != null ? this.intent : intent;
        final Uri uri = this.intent != null ? this.intent.getData() : null;

        if(uri != null){
            Set<String> params = uri.getQueryParameterNames();

            for(String paramName : params){
                Log.d(TAG, "handleIntent Notification  (MenuActivity) paramName " + paramName + " - value: " + uri.getQueryParameter(paramName));
            }
        }

        // Query parameters used: "ug" user guid, "ci" channel id, "sc" screen, "tg" target. With
        // no URI at all, a plain sign-in with the statistics request runs instead.
        if(uri != null) {
            final String userGuid = uri.getQueryParameter("ug");
            final String channelId = uri.getQueryParameter("ci");
            final String screenName = uri.getQueryParameter("sc");
            final String target = uri.getQueryParameter("tg");

            if(!TextUtils.isEmpty(userGuid)) {
                // When the configuration is missing or disallows this request, a non-empty guid
                // goes straight to the guid sign-in below.
                if(manager.getConfiguration() != null && manager.getConfiguration().isAllowNpdsRequest()) {
                    if (!TextUtils.isEmpty(channelId)) {
                        // A channel id that differs from the stored preference sends the user to
                        // the main activity.
                        if(channelId.equals(appPreferences.getStringPrefs("PREFS_NPDS_CHANNEL_ID"))) {
                            new Thread(new Runnable() {
                                public void run() {
                                    // The user-channel match runs on a worker thread and its
                                    // result comes back as a message.
                                    final boolean userMatchChannel = manager.isNpdsUserMatchChannel(userGuid, channelId);
                                    final Message msg = new Message();
                                    if(userMatchChannel) {
                                        // Written on the worker thread before the message is
                                        // posted, then read on the main thread when
                                        // goToMenuActivity builds its intent.
                                        goToScreen = screenName;
                                        dlTarget = target;

                                        msg.arg1 = MSG_TYPE_GO_TO_SIGN_IN;
                                        msg.obj = userGuid;
                                    }
                                    else {
                                        msg.arg1 = MSG_TYPE_GO_TO_MAIN_ACTIVITY;
                                    }
                                    sendMessage(msg);
                                }
                            }).start();
                        }
                        else {
                            goToMainActivity();
                        }
                    }
                    else {
                        // A guid without a channel id falls back to the plain sign-in with the
                        // statistics request.
                        signInUser(true);
                    }
                }
                else {
                    final Message msg = new Message();
                    goToScreen = screenName;
                    dlTarget = target;

                    msg.arg1 = MSG_TYPE_GO_TO_SIGN_IN;
                    msg.obj = userGuid;
                    sendMessage(msg);
                }
            }
            else {
                // A URI without a "ug" value goes straight to the main activity without signing
                // in.
                goToMainActivity();
            }
        }
        else {
            signInUser(true);
        }
    }

    private void updateLastRTDNProductsState(){
        new Thread(new Runnable() {
            public void run() {
                // Runs on a worker thread; a null or empty list goes straight to the next
                // activity.
                final List<LastRTDNProductState> lastRTDNProductStates =  manager.getLastRTDNProductsState();
                if(lastRTDNProductStates != null && lastRTDNProductStates.size() > 0) {
                    // update the subscribed state of each product from its last RTDN state
                    for(LastRTDNProductState lastRTDNProductState : lastRTDNProductStates) {
                        BillingUtils.updateSubscribed(manager, appPreferences, lastRTDNProductState.getSku(), lastRTDNProductState.getState());
                    }
                    // check if we need to display dialog on subscription "on hold" state
                    String productSkuOnHold = null;
                    // Only the first product whose state equals 5 is kept; for example, states [2,
                    // 5, 5] select the second product's id.
                    for(LastRTDNProductState lastRTDNProductState : lastRTDNProductStates) {
                        if(lastRTDNProductState.getState() == 5) {
                            productSkuOnHold = lastRTDNProductState.getSku();
                            break;
                        }
                    }
                    // A found product id leads to the on-hold dialog; otherwise the user goes on
                    // to the menu.
                    if(!TextUtils.isEmpty(productSkuOnHold)) {
                        final Message msg = new Message();
                        msg.arg1 = MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD;
                        msg.obj = productSkuOnHold;
                        sendMessage(msg);
                    }
                    else {
                        final Message msg = new Message();
                        msg.arg1 = MSG_TYPE_GO_TO_NEXT_ACTIVITY;
                        sendMessage(msg);
                    }
                }
                else {
                    final Message msg = new Message();
                    msg.arg1 = MSG_TYPE_GO_TO_NEXT_ACTIVITY;
                    sendMessage(msg);
                }
            }
        }).start();
    }

    private void onHoldSubscriptionDialog(final String storeProductName) {
        final String title = getString(R.string.subscriptionOnHoldTitle);
        final String message = getString(R.string.subscriptionOnHoldMessage);
        final String negativeButtonLabel = getString(R.string.subscriptionOnHoldNegativeButton);
        final String positiveButtonLabel = getString(R.string.subscriptionOnHoldPositiveButton);

        final DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining closes the dialog and continues to the menu with any stored deep-link
                // extras.
                dialog.cancel();
                goToMenuActivity();
            }
        };

        final DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Fills the store link with the product id and this package name; for example,
                // product "p1" yields sku=p1 together with this app's package. The user stays on
                // this screen after the link opens.
                final String url ="https://play.google.com/store/account/subscriptions?sku={sku}&package={package}".replace("{sku}", storeProductName).replace("{package}", getPackageName());
                final Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(urlIntent);
            }
        };

        final AlertDialog alertDialog = DialogUtils.createStandardAlertDialog(this, title, message, positiveButtonLabel, positiveButtonListener, negativeButtonLabel, negativeButtonListener, false);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }
}
