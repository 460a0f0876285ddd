/*
 * Runs the sign-in entry screen, offering password login, account creation and optional Facebook
 * and Google sign-in on top of the inherited SignInActivity machinery. Each click handler first
 * checks connectivity, disables the four entry controls, refreshes the location and starts a
 * remote call whose outcome comes back on the main thread. Social logins feed an email and name
 * into loadSocialProfile, which either signs in an existing profile or routes to social account
 * creation. Outcomes are posted with sendMessage as Message objects whose arg1 selects a branch in
 * updateView, which re-enables the controls and navigates. After a successful sign-in, stored
 * subscription states are refreshed on a background thread, and an on-hold subscription leads to a
 * dialog.
 */
package com.m123.chat.android.library.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.UserIdentifiers;
import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;
import com.m123.chat.android.library.billing.BillingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.VersioningUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends SignInActivity {

    private static final String TAG = "MainActivity";

    /** Login/Password button. */
    private Button buttonMainConnection = null;

    /** Create account button. */
    private Button buttonMainCreateAccount = null;

    /** Facebook button. */
    private LinearLayout linearLayoutMainFacebookLogin = null;

    /** Google button. */
    private LinearLayout linearLayoutMainGoogleLogin = null;

    /** Google client. */
    private GoogleSignInClient googleSignInClient = null;

    /** Facebook callback manager. */
    private CallbackManager callbackManager = null;

    /** USer identifiers */
    private UserIdentifiers userIdentifiers;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the activity is started, since AndroidX only accepts launcher
        // registration during creation; doing it later throws at registration time.
        registerActivityCallBack();

        // Sets googleSignInClient before any click can reach it; the client stays null when the
        // Google credentials are not configured.
        configureGoogleSignIn();

        setContentView(R.layout.activity_main);

        // Listeners are attached only after initComponents has looked up the views, because each
        // handler dereferences those fields and would fail on null otherwise.
        initComponents();

        onClickListener();
    }

    /**
     * Receives the result of the Google sign-in screen started from the Google button, and is set
     * once in onCreate.
     */
    ActivityResultLauncher<Intent> googleSignInActivtyResultLauncher;

    private void registerActivityCallBack() {
        // Handles the Google sign-in screen result; the progress bar is hidden first on both
        // paths, and loadSocialProfile shows it again on success.
        googleSignInActivtyResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                ViewUtils.activeProgressBar(progressBar,false);
                try {
                    // getResult throws ApiException when sign-in was cancelled or failed, which
                    // sends control to the catch block instead of reading a null account.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String email = account.getEmail();
                    String firstname = account.getDisplayName();

                    // Google supplies no gender here, so null is passed, and false marks the login
                    // as Google for analytics and account creation.
                    loadSocialProfile(email, firstname, null, false);

                } catch (ApiException exception) {
                    // The ApiException status code indicates the detailed failure reason.
                    Log.e(TAG, "Google signInResult :failed code=" + exception.getStatusCode());
                    ViewUtils.alert(ChatApplication.getInstance().getString(R.string.httpFailure));
                    // Re-enables the four entry controls that the Google click disabled, so the
                    // user can retry.
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin, linearLayoutMainGoogleLogin)), true);
                }
            }
        });
    }

    /**
     * Init activty component.
     */
    private void initComponents() {
        // The Facebook and Google entries are LinearLayouts, not buttons, but they are enabled and
        // disabled together with the two buttons everywhere below.
        this.linearLayoutMainFacebookLogin = findViewById(R.id.linearLayoutMainFacebookLogin);
        this.linearLayoutMainGoogleLogin = findViewById(R.id.linearLayoutMainGoogleLogin);
        this.buttonMainConnection = findViewById(R.id.buttonMainConnection);
        this.buttonMainCreateAccount = findViewById(R.id.buttonMainCreateAccount);

        final TextView textUseFacebool = findViewById(R.id.textViewMainFacebookLogin);
        final TextView textUseGoogle = findViewById(R.id.textViewMainGoogleLogin);

        // progressBar is inherited and not declared in this class; it starts hidden and is shown
        // only while a remote call runs.
        this.progressBar = findViewById(R.id.progressBarConfiguration);
        ViewUtils.activeProgressBar(this.progressBar, false);

        // Html.fromHtml renders markup held in the string resources, so the labels may carry
        // formatting.
        textUseFacebool.setText(Html.fromHtml(getString(R.string.homeButtonConnectionFacebook)));
        textUseGoogle.setText(Html.fromHtml(getString(R.string.homeButtonConnectionGoogle)));

        List<TextView> textViews = new ArrayList<>(Arrays.asList(this.buttonMainConnection, this.buttonMainCreateAccount, textUseFacebool, textUseGoogle));
        ViewUtils.updateTypeFace(textViews);
        textViews.clear();

        // Each social entry is visible only when its credential resources are non-empty; INVISIBLE
        // rather than GONE keeps the layout space reserved.
        if(!isFacebookSignInAvailable() && !isGoogleSignInAvailable()){
            linearLayoutMainFacebookLogin.setVisibility(View.INVISIBLE);
            linearLayoutMainGoogleLogin.setVisibility(View.INVISIBLE);
        }else {
            linearLayoutMainFacebookLogin.setVisibility(isFacebookSignInAvailable() ? View.VISIBLE : View.INVISIBLE);
            linearLayoutMainGoogleLogin.setVisibility(isGoogleSignInAvailable() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Update view according to exchange result.
     */
    @Override
    protected void updateView(final Message msg) {
        // A null message is ignored; otherwise arg1 picks the branch, and codes 0, 3 and any
        // unlisted value do nothing.
        if (msg != null) {
            switch (msg.arg1) {
                case 0:
                case 3:
                default:
                    break;
                case MSG_TYPE_END:
                case MSG_TYPE_VIEWS_ENABLED:
                case MSG_TYPE_TOAST:
                    // These three message types only restore the UI: all four entry controls
                    // become clickable again and the spinner is hidden.
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(this.buttonMainConnection, this.buttonMainCreateAccount, this.linearLayoutMainFacebookLogin,this.linearLayoutMainGoogleLogin)), true);
                    ViewUtils.activeProgressBar(this.progressBar, false);
                    break;
                case MSG_TYPE_GO_TO_NEXT_ACTIVITY:
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(this.buttonMainConnection, this.buttonMainCreateAccount, this.linearLayoutMainFacebookLogin,this.linearLayoutMainGoogleLogin)), true);
                    ViewUtils.activeProgressBar(this.progressBar, false);
                    // Start contact menu
                    goToMenuActivity();
                    break;
                case MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED:
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(this.buttonMainConnection, this.buttonMainCreateAccount, this.linearLayoutMainFacebookLogin,this.linearLayoutMainGoogleLogin)), true);
                    ViewUtils.activeProgressBar(this.progressBar, false);
                    // The account is treated as not activated, so the user is told and sent to the
                    // VIP entrance screen, which finishes this activity.
                    ViewUtils.alert(ChatApplication.getInstance().getString(R.string.activationAccountNotActivated));
                    goToVIPEntranceActivity();
                    break;
                case MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD: // Subscription on hold
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(this.buttonMainConnection, this.buttonMainCreateAccount, this.linearLayoutMainFacebookLogin,this.linearLayoutMainGoogleLogin)), true);
                    ViewUtils.activeProgressBar(this.progressBar, false);
                    // This branch expects msg.obj to be a non-null String product SKU, as posted
                    // by updateLastRTDNProductsState; a null obj would throw on toString.
                    String productSKU = (String) msg.obj;
                    onHoldSubscriptionDialog(productSKU.toString());
                    break;

            }
        }
    }

    /**
     * Add listener response to user interactions.
     */
    private void onClickListener() {
        // Create account button listener.
        this.buttonMainCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // With no connection the click is silently ignored and the controls stay enabled.
                if (ConnectivityUtils.isConnectedAndAvailable()) {
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), false);
                    ViewUtils.activeProgressBar(progressBar, true);

                    // The location is refreshed before the call so that later steps reading the
                    // manager's latitude and longitude see current values.
                    manager.refreshLocation((LocationManager)getSystemService(Context.LOCATION_SERVICE));

                    // The configuration is fetched on an IO thread and observed on the main
                    // thread; AutoDispose cancels the subscription when this activity's lifecycle
                    // ends, so the callback cannot run on a destroyed screen.
                    manager.getConfigurationApplicationSingle()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MainActivity.this)))
                            .subscribe(new BiConsumer<CallResult, Throwable>() {
                                @Override
                                public void accept(CallResult callResult, Throwable throwable) {
                                    // When throwable is non-null, callResult is null; the
                                    // throwable test comes first so isSuccess is never called on
                                    // null.
                                    if(throwable == null && callResult.isSuccess()){
                                        goToCreateAccountActivity();
                                    }

                                    // Sent on every outcome, success included, so the controls are
                                    // re-enabled even after navigating to account creation.
                                    Message msg = new Message();
                                    msg.arg1 = MSG_TYPE_VIEWS_ENABLED;
                                    sendMessage(msg);

                                }
                            });
                }
            }
        });

        // Login button listener.
        this.buttonMainConnection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (ConnectivityUtils.isConnectedAndAvailable()) {
                    // Disable buttons.
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), false);
                    ViewUtils.activeProgressBar(progressBar, true);

                    manager.refreshLocation((LocationManager)getSystemService(Context.LOCATION_SERVICE));
                    // Password sign-in is delegated to the inherited signInUser with true;
                    // controls stay disabled until a later message re-enables them.
                    signInUser(true);
                }
            }
        });

        // Facebook button listener.
        this.linearLayoutMainFacebookLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (ConnectivityUtils.isConnectedAndAvailable()) {
                    // Disable buttons.
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), false);
                    manager.refreshLocation((LocationManager)getSystemService(Context.LOCATION_SERVICE));
                    onFacebookClick();
                }
            }
        });

        // Google button listener.
        this.linearLayoutMainGoogleLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (ConnectivityUtils.isConnectedAndAvailable()) {
                    // Disable buttons.
                    ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), false);
                    ViewUtils.activeProgressBar(progressBar, true);
                    manager.refreshLocation((LocationManager)getSystemService(Context.LOCATION_SERVICE));

                    // A Google account cached from an earlier sign-in is reused directly, skipping
                    // the sign-in screen; otherwise the launcher shows it and its callback
                    // continues the flow.
                    final GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(MainActivity.this);

                    if (googleAccount != null) {
                        loadSocialProfile(googleAccount.getEmail(), googleAccount.getDisplayName(), null, false);
                    } else {
                        final Intent signInIntent = googleSignInClient.getSignInIntent();
                        googleSignInActivtyResultLauncher.launch(signInIntent);
                    }
                }
            }
        });
    }

    /**
     * The Facebook SDK reports login results through this legacy callback, so it is forwarded to
     * callbackManager.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook activty result.
        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void goToVIPEntranceActivity() {

        ViewUtils.activeProgressBar(progressBar, false);
        final Intent intent = new Intent(ChatApplication.getContext(), VipEntranceActivity.class);
        // The reminder flag is passed as the string "true", not as a boolean extra, so the
        // receiving screen must read it as a string.
        intent.putExtra("BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER", "true");

        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        // Finishing removes this screen from the back stack, so Back from the VIP entrance does
        // not return here.
        finish();
    }

    /**
     * Overrides the inherited sign-in hook and is also called directly from loadSocialProfile;
     * either way it starts the subscription state refresh, whose result comes back through
     * updateView.
     */
    @Override
    void signInComplete(){
        updateLastRTDNProductsState();
    }

    /**
     * Social login.
     * @param email the email address of the social profile
     * @param firstName firstname of the social profile
     * @param gender gender of the social profile
     */
    private void loadSocialProfile(final String email, final String firstName, final String gender, final boolean isFromFacebook){
        // The whole chain runs on the IO thread because of subscribeOn below, so the profile
        // lookup and sign-in inside flatMap never block the UI.
        ViewUtils.activeProgressBar(progressBar, true);
        manager.getConfigurationApplicationSingle()
                .flatMap(new Function<CallResult, SingleSource<CallResult>>() {
                    @Override
                    public SingleSource<CallResult> apply(CallResult callResult) {
                        // A failed configuration result is passed through unchanged, so the
                        // subscriber reports its error code instead of trying a login.
                        if(callResult.isSuccess()){
                            // Reset before each attempt so an earlier lookup cannot leak into this
                            // one; a null or empty email skips the lookup and leads straight to
                            // account creation.
                            userIdentifiers = null;
                            if(email != null && email.length() > 0){
                                userIdentifiers = manager.getProfileIdentifiers(email);
                            }
                            if(userIdentifiers == null) {
                                // no profile found
                                return Single.just(CallResult.withResult(Constants.ACTION_CREATE_SOCIAL_ACCOUNT));
                            }else {
                                return manager.signInUser(userIdentifiers, null);
                            }
                        }else{
                            return Single.just(callResult);
                        }
                    }
                })
                .doOnSuccess(new Consumer<CallResult>() {
                    @Override
                    public void accept(CallResult callResult) {
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MainActivity.this)))
                .subscribe(new BiConsumer<CallResult, Throwable>() {
                    @Override
                    public void accept(CallResult result, Throwable throwable) {
                        // An error or an aborted result only re-enables the controls, with no
                        // message shown.
                        if(throwable == null && !result.isAbort()){
                            // The create-account marker is tested before isSuccess so the two
                            // outcomes are never confused.
                            if(result.is(Constants.ACTION_CREATE_SOCIAL_ACCOUNT)){
                                // No profile found: create one
                                goToCreateSocialAccountActivity(email, firstName, gender, isFromFacebook);
                            }else if(result.isSuccess()){
                                // Track event in firebase for login method . i.e facebook or google
                                AnalyticsUtils.trackLoginEvent(firebaseAnalytics, isFromFacebook ? "facebook" : "google");
                                // Marks the session as coming from a social network before the
                                // follow-up steps run.
                                manager.setUserFromSns(true);

                                // Users with at least one subscribed advantage go straight to the
                                // subscription state refresh; the others go through the inherited
                                // activation reminder check.
                                if(manager.isAtLeastOneAdvantageSubscribed()) {
                                    signInComplete();
                                } else{
                                    checkActivationReminderCountThread();
                                }

                            }else{
                                // action failed, display error
                                updateErrorMessage(result.getResponseCode());
                                // Runs after the error toast is queued, to end the flow through
                                // the inherited messageEnd.
                                messageEnd();
                            }
                        }else{
                            Message msg = new Message();
                            msg.arg1 = MSG_TYPE_VIEWS_ENABLED;
                            sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Maps a server or transport response code to a localized message and posts it as a
     * MSG_TYPE_TOAST message with the text in obj; for example code 2096 gives the profile-deleted
     * text. Any unlisted code falls back to the unknown-account text.
     */
    private void updateErrorMessage(int reason) {

        String errMessage = "";

        switch (reason) {

            case 0:
                errMessage = "";
                break;
            case 1:
                errMessage = getString(R.string.httpFailure);
                break;
            case 2:
                // No internet access
                errMessage = getString(R.string.noInternetAccessExplanation);
                break;
            case 2007:
                errMessage =  getString(R.string.passwordError);
                break;
            case 2011:
                errMessage =  getString(R.string.loginError);
                break;

            case 2013:
                errMessage =  getString(R.string.passwordNotMatch);
                break;

            case 2033:
                errMessage = getString(R.string.accountUnknown);
                break;
            case 2095:
            case 2096:
                // Profile deleted
                errMessage = getString(R.string.profileDeleted);
                break;
            case 2098:
                errMessage = getString(R.string.activationAccountNotActivated);
                break;
            default:
                errMessage = getString(R.string.accountUnknown);
                break;


        }

        // Code 0 yields an empty message, so nothing is posted for it.
        if (!TextUtils.isEmpty(errMessage)) {
            Message msg = new Message();
            msg.arg1 = MSG_TYPE_TOAST;
            msg.obj = errMessage;
            sendMessage(msg);
        }

    }

    /**
     * Redirect to create account activity.
     *
     */
    private void goToCreateSocialAccountActivity(final String email, final String firstName, final String gender, boolean isFromFacebook) {

        // Enable buttons.
        ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), true);

        final Bundle bundle = new Bundle();

        // The FACEBOOK_INFOS keys are used for Google logins as well; the FACEBOOK_INFOS value
        // records which provider it was as the string "true" or "false".
        bundle.putString("FACEBOOK_INFOS_EMAIL", email);
        bundle.putString("FACEBOOK_INFOS", Boolean.toString(isFromFacebook));
        // Math.random()*9000 lies in [0, 9000), so adding 1000 and truncating gives a four-digit
        // number from 1000 to 9999.
        final String increment = (int)((Math.random() * 9000) + 1000) + "";
        // Names of up to 11 characters get the four digits appended, giving at most 15 characters;
        // for example "Alex" may become "Alex4821". Longer names and null pass through unchanged.
        bundle.putString("FACEBOOK_INFOS_FIRSTNAME", (firstName != null) && (firstName.length() <= 11) ? firstName + increment : firstName);
        bundle.putString("FACEBOOK_INFOS_GENDER", gender);
        // Latitude and longitude come from the manager, updated by the refreshLocation call made
        // when the button was clicked.
        bundle.putString("FACEBOOK_INFOS_LATITUDE", manager.getLatitude());
        bundle.putString("FACEBOOK_INFOS_LONGITUDE", manager.getLongitude());
        final Intent intent = new Intent(ChatApplication.getContext(), CreateSocialAccountActivity.class);
        intent.putExtra("BUNDLE_DATA", bundle);
        // The intent is not started here; it is handed to VersioningUtils along with the activity
        // and manager, and showVersioningDialog is what proceeds from there.
        new VersioningUtils(this, intent, manager).showVersioningDialog();
    }

    /**
     * Check if Google client id and secret are provided.
     * @return true if Google sign in can be used
     */
    private boolean isGoogleSignInAvailable(){

        final String GOOGLE_SIGN_IN_CLIENT_ID = getString(R.string.GOOGLE_SERVER_CLIENT_ID);
        final String GOOGLE_SERVER_CLIENT_SECRET = getString(R.string.GOOGLE_SERVER_CLIENT_SECRET);

        // Both resources must be non-empty; this check decides both whether the Google entry is
        // shown and whether the client is built.
        return !TextUtils.isEmpty(GOOGLE_SIGN_IN_CLIENT_ID) && !TextUtils.isEmpty(GOOGLE_SERVER_CLIENT_SECRET);
    }

    /**
     * Configure google sign in if provided parameters are valid
     */
    private void configureGoogleSignIn() {

        if(isGoogleSignInAvailable()){
            // Requests an ID token, a server auth code and the email, passing the same server
            // client id to both token requests.
            this.googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                    requestIdToken(ChatApplication.getInstance().getString(R.string.GOOGLE_SERVER_CLIENT_ID)).
                    requestServerAuthCode(ChatApplication.getInstance().getString(R.string.GOOGLE_SERVER_CLIENT_ID)).
                    requestEmail().build());
        }
    }


    /**
     * Check whether a facebook app id is configured.
     * @return boolean
     */
    private boolean isFacebookSignInAvailable(){
        // Facebook sign-in counts as available whenever an app id resource is non-empty; no other
        // credential is checked.
        final String FACEBOOK_APP_ID = getString(R.string.facebook_app_id);
        return !TextUtils.isEmpty(FACEBOOK_APP_ID);
    }

    private void onFacebookClick(){

        // A new CallbackManager is created per click and kept in the field so onActivityResult can
        // forward the login result to it.
        callbackManager = CallbackManager.Factory.create();
        // Asks only for the public profile and email read permissions; the callback registered
        // next receives the outcome asynchronously.
        LoginManager.getInstance().logInWithReadPermissions( this, Arrays.asList("public_profile", "email") );
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {

                // The SDK session is closed right away; the access token already in loginResult is
                // still used for the profile request below.
                LoginManager.getInstance().logOut();

                final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, final GraphResponse response) {

                        // The profile is read from the response rather than from the callback's
                        // object argument; a null body ends the flow through messageEnd.
                        final JSONObject jsonObject = response.getJSONObject();

                        if (jsonObject != null) {

                            try {
                                String email = null;
                                String firstname = null;
                                String gender = null;

                                // Facebook email might be null.
                                try {
                                    email = jsonObject.getString("email");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    firstname = jsonObject.getString("first_name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    gender = jsonObject.getString("gender");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A null email reaches loadSocialProfile, which then skips the
                                // lookup and routes to social account creation.
                                loadSocialProfile(email,firstname, gender, true);

                            } catch (Exception e) {

                                // Enable buttons.
                                ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), true);

                                e.printStackTrace();
                            }
                        } else {
                            messageEnd();
                        }
                    }
                });

                // Lists the profile fields requested from the Graph API; the callback reads only
                // email, first_name and gender.
                final Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, email, gender, locale");
                request.setParameters(parameters);
                // Sent asynchronously, so onCompleted runs later, after onSuccess has returned.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Enable buttons.
                ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), true);
            }

            @Override
            public void onError(final FacebookException error) {
                // Enable buttons.
                ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonMainConnection, buttonMainCreateAccount, linearLayoutMainFacebookLogin,linearLayoutMainGoogleLogin)), true);
                // Errors also show the generic HTTP failure alert after re-enabling the controls.
                ViewUtils.alert(ChatApplication.getInstance().getString(R.string.httpFailure));
            }

        });
    }

    private void updateLastRTDNProductsState() {
        // A plain background thread keeps the manager call off the main thread; results return
        // only through sendMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LastRTDNProductState> rtdnProductStates = manager.getLastRTDNProductsState();

                if(rtdnProductStates != null && rtdnProductStates.size() > 0){

                    // Every returned state is applied to the local subscription data first, before
                    // looking for a state needing user action.
                    for(LastRTDNProductState rtdnProductState: rtdnProductStates){
                        BillingUtils.updateSubscribed(manager, appPreferences, rtdnProductState.getSku(), rtdnProductState.getState());
                    }

                    String productSku = null;

                    // First product whose subscription is on hold
                    for(LastRTDNProductState rtdnProductState: rtdnProductStates){
                        // For example states [(a,1),(b,5),(c,5)] give b, the first match, and that
                        // SKU is posted with arg1 6.
                        if(rtdnProductState.getState() == 5){
                            productSku = rtdnProductState.getSku();
                            break;
                        }
                    }

                    if(!TextUtils.isEmpty(productSku)){
                        Message msg= new Message();
                        msg.arg1 = 6;
                        msg.obj = productSku;
                        sendMessage(msg);
                    }else{
                        Message msg= new Message();
                        // With no state 5 among them, arg1 4 is posted without an object.
                        msg.arg1 = 4;
                        sendMessage(msg);
                    }

                } else {
                    // A null or empty list also posts arg1 4, so the screen always gets exactly
                    // one message from this thread.
                    Message msg= new Message();
                    msg.arg1 = 4;
                    sendMessage(msg);
                }
            }
        }).start();
    }

    private void onHoldSubscriptionDialog(final String storeProductName) {

        final String title = getString(R.string.subscriptionOnHoldTitle);
        final String message = getString(R.string.subscriptionOnHoldMessage);
        final String negativeButtonText = getString(R.string.subscriptionOnHoldNegativeButton);
        final String positiveButtonText = getString(R.string.subscriptionOnHoldPositiveButton);

        final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            // Declining closes the dialog and continues to the menu screen.
            public void onClick(final DialogInterface dialog, final int id) {

                dialog.cancel();
                goToMenuActivity();
            }
        };

        final DialogInterface.OnClickListener positiveSublisteber = new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int id) {
                // Opens the store's subscription management page for this SKU and package; the
                // placeholders are replaced before parsing, and the dialog is not dismissed here.
                String url = "https://play.google.com/store/account/subscriptions?sku={sku}&package={package}";
                url = url.replace("{sku}",storeProductName);
                url = url.replace("{package}", getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        };
        final AlertDialog dialog = DialogUtils.createStandardAlertDialog(MainActivity.this, title, message,
                positiveButtonText, positiveSublisteber, negativeButtonText, negativeListener, false);

        // The dialog helper may return null, in which case nothing is shown and the flow stops
        // here.
        if (dialog != null)
            dialog.show();
    }


}
