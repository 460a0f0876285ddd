/*
 * Runs the login screen. The connect button checks that the nickname and password are filled,
 * refreshes the location, then loads the app configuration and signs in on an io thread. A success
 * goes straight to the menu when the account has an advantage subscribed, and otherwise goes
 * through checkActivationReminderCountThread. A failure shows a toast built by signInErrorText and
 * calls messageEnd, whose MSG_TYPE_END case enables both buttons again. The send-identifiers
 * button checks an e-mail address and asks the server on a plain thread, reporting by toast.
 * signInErrorText is static and shared with CreateAccountActivity.
 */
package com.m123.chat.android.library.activity;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.UserIdentifiers;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Login form: nickname and password, reached when auto-login is off (code 4002) or when the
 * account still has to be activated (extra BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER =
 * "true", which shows the activation reminder). The user who forgot the identifiers can have them
 * sent to an e-mail address.
 */
public class VipEntranceActivity extends SignInActivity {

    private EditText editTextVipEntranceLogin;
    private EditText editTextVipEntrancePassword;
    private EditText editTextVipEntranceMail;
    private Button buttonVipEntranceConnection;
    private Button buttonVipEntranceSendIdentifiers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_entrance);

        initComponents();

        onClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreenView(firebaseAnalytics, "Log in", getClass().getSimpleName());
    }

    /**
     * Binds the views, hides the progress bar, shows the reminder only for the activation case,
     * prefills the last login and applies the app typeface.
     */
    private void initComponents() {
        TextView textViewVipEntranceTitle = findViewById(R.id.textViewVipEntranceTitle);
        TextView textViewVipEntranceReminder = findViewById(R.id.textViewVipEntranceReminder);
        TextView textViewVipEntranceForgotten = findViewById(R.id.textViewVipEntranceForgotten);
        editTextVipEntranceLogin = findViewById(R.id.editTextVipEntranceLogin);
        editTextVipEntrancePassword = findViewById(R.id.editTextVipEntrancePassword);
        editTextVipEntranceMail = findViewById(R.id.editTextVipEntranceMail);
        buttonVipEntranceConnection = findViewById(R.id.buttonVipEntranceConnection);
        buttonVipEntranceSendIdentifiers = findViewById(R.id.buttonVipEntranceSendIdentifiers);

        this.progressBar = findViewById(R.id.progressBarVipEntrance);
        ViewUtils.activeProgressBar(this.progressBar, false);

        // The reminder is shown only to a user sent here because the account is not activated.
        boolean activationReminder = "true".equals(getIntent().getStringExtra("BUNDLE_DATA_ACTIVATION_REMINDER_PROFILE_REMINDER"));
        textViewVipEntranceReminder.setVisibility(activationReminder ? View.VISIBLE : View.GONE);

        // The nickname of the last successful login is kept by the Manager.
        editTextVipEntranceLogin.setText(appPreferences.getStringPrefs("PREFERENCES_LOGIN"));

        // The list only carries the views to updateTypeFace and is cleared afterwards.
        List<TextView> textViews = new ArrayList<>(Arrays.asList(textViewVipEntranceTitle, textViewVipEntranceReminder, textViewVipEntranceForgotten,
                editTextVipEntranceLogin, editTextVipEntrancePassword, editTextVipEntranceMail, buttonVipEntranceConnection, buttonVipEntranceSendIdentifiers));
        ViewUtils.updateTypeFace(textViews);
        textViews.clear();
    }

    private void onClickListener() {
        buttonVipEntranceConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hide(getCurrentFocus());
                // The login is trimmed and the password is kept as typed, as on the sign-up form.
                final String login = editTextVipEntranceLogin.getText().toString().trim();
                final String password = editTextVipEntrancePassword.getText().toString();
                if (TextUtils.isEmpty(login)) {
                    ViewUtils.alert(getString(R.string.loginEmpty));
                } else if (TextUtils.isEmpty(password)) {
                    ViewUtils.alert(getString(R.string.passwordEmpty));
                } else if (ConnectivityUtils.isConnectedAndAvailable()) {
                    // Both buttons are disabled so that a login and an identifiers request cannot
                    // run at the same time.
                    setButtonsEnabled(false);
                    ViewUtils.activeProgressBar(progressBar, true);
                    manager.refreshLocation((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                    signInUser(login, password);
                }
            }
        });

        buttonVipEntranceSendIdentifiers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hide(getCurrentFocus());
                final String mail = editTextVipEntranceMail.getText().toString().trim();
                if (TextUtils.isEmpty(mail)) {
                    ViewUtils.alert(getString(R.string.emailEmpty));
                } else if (!Pattern.compile(Constants.ACCOUNT_EMAIL_REGEXP, Pattern.CASE_INSENSITIVE).matcher(mail).matches()) {
                    ViewUtils.alert(getString(R.string.emailInvalid));
                } else if (ConnectivityUtils.isConnectedAndAvailable()) {
                    setButtonsEnabled(false);
                    ViewUtils.activeProgressBar(progressBar, true);
                    sendIdentifiers(mail);
                }
            }
        });
    }

    /**
     * Loads the configuration first when it is missing, as Manager.login needs it. A success goes
     * through the same activation check as the social sign-in of MainActivity.
     */
    private void signInUser(final String login, final String password) {
        // The configuration result gates the sign-in: when it fails, its own code is passed on
        // instead of attempting the login.
        manager.getConfigurationApplicationSingle()
                .flatMap(new Function<CallResult, SingleSource<CallResult>>() {
                    @Override
                    public SingleSource<CallResult> apply(CallResult callResult) {
                        if (callResult.isSuccess()) {
                            return manager.signInUser(new UserIdentifiers(login, password), null);
                        }
                        return Single.just(callResult);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(VipEntranceActivity.this)))
                .subscribe(new BiConsumer<CallResult, Throwable>() {
                    @Override
                    public void accept(CallResult result, Throwable throwable) {
                        if (throwable == null && result.isSuccess()) {
                            AnalyticsUtils.trackLoginEvent(firebaseAnalytics, "screen_login");
                            // An account with an advantage subscribed skips the activation check
                            // and goes to the menu.
                            if (manager.isAtLeastOneAdvantageSubscribed()) {
                                signInComplete();
                            } else {
                                checkActivationReminderCountThread();
                            }
                        } else {
                            if (throwable == null) {
                                updateErrorMessage(result.getResponseCode());
                            } else {
                                // An exception is reported as code 1, which shows the HTTP failure
                                // text.
                                updateErrorMessage(1);
                            }
                            messageEnd();
                        }
                    }
                });
    }

    /**
     * The server mails the identifiers of the account registered with this address. The outcome
     * is a toast, then the buttons come back.
     */
    private void sendIdentifiers(final String mail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 1 when the call throws, which gives the httpFailure text.
                int errorCode = 1;
                try {
                    errorCode = manager.sendIdentifiers(mail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String text;
                // 0 means the identifiers were sent, 2004 means the address is invalid and 2016
                // means the address is unknown. Any other code shows httpFailure.
                switch (errorCode) {
                    case 0:
                        text = getString(R.string.vipEntranceIdentifiersSent);
                        break;
                    case 2004:
                        text = getString(R.string.emailInvalid);
                        break;
                    case 2016:
                        text = getString(R.string.emailUnknown);
                        break;
                    default:
                        text = getString(R.string.httpFailure);
                        break;
                }
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_TOAST;
                msg.obj = text;
                sendMessage(msg);
                // Called after the toast in every case, so the buttons come back whatever the
                // outcome.
                messageEnd();
            }
        }).start();
    }

    /**
     * Same texts as the sign-in screens. Code 0 shows nothing.
     */
    private void updateErrorMessage(int responseCode) {
        // Unlisted codes read as account unknown here, whereas the sign-up screen passes
        // httpFailure for them.
        String errorMessage = signInErrorText(this, responseCode, getString(R.string.accountUnknown));
        if (!TextUtils.isEmpty(errorMessage)) {
            Message msg = new Message();
            msg.arg1 = MSG_TYPE_TOAST;
            msg.obj = errorMessage;
            sendMessage(msg);
        }
    }

    /**
     * The sign-in screens' text of a sign-in code, also used by CreateAccountActivity.
     *
     * @return "" for code 0, unknownText for a code not listed
     */
    static String signInErrorText(Context context, int responseCode, String unknownText) {
        switch (responseCode) {
            case 0:
                return "";
            case 1:
                return context.getString(R.string.httpFailure);
            case 2:
                return context.getString(R.string.noInternetAccessExplanation);
            case 2007:
                return context.getString(R.string.passwordError);
            case 2011:
                return context.getString(R.string.loginError);
            case 2013:
                return context.getString(R.string.passwordNotMatch);
            case 2033:
                return context.getString(R.string.accountUnknown);
            case 2095:
            case 2096:
                return context.getString(R.string.profileDeleted);
            case 2098:
                return context.getString(R.string.activationAccountNotActivated);
            default:
                return unknownText;
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        // Toggles the two buttons together, so neither request can start while the other is
        // running.
        ViewUtils.setEnabled(new ArrayList<>(Arrays.asList(buttonVipEntranceConnection, buttonVipEntranceSendIdentifiers)), enabled);
    }

    @Override
    void signInComplete() {
        goToMenuActivity();
    }

    @Override
    protected void updateView(Message msg) {
        if (msg != null) {
            switch (msg.arg1) {
                case MSG_TYPE_END:
                    // Both buttons come back after any finished request.
                    setButtonsEnabled(true);
                    break;
                case MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED:
                    // The account is still not activated: the user stays on this form with the
                    // reminder shown.
                    setButtonsEnabled(true);
                    // The progress bar is hidden here because the user stays on the form instead
                    // of moving on.
                    ViewUtils.activeProgressBar(progressBar, false);
                    findViewById(R.id.textViewVipEntranceReminder).setVisibility(View.VISIBLE);
                    ViewUtils.alert(getString(R.string.activationAccountNotActivated));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The home screen finished when this form opened.
        goToActivity(MainActivity.class);
    }
}
