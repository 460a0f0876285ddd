package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.DeleteProfileDialogFragment;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.urbanairship.UAirship;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings fragment class
 *
 */
public class SettingsFragment extends Fragment {

    /** Id of the Logcat tag */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /** Selected menu */
    private int rootFragment;

    // Variables used for the toggle buttons
    /** Reference on my alert vibrator toggle button */
    private ToggleButton toggleButtonMyAlertVibrate;
    /** Reference on my alert notification toggle button */
    private ToggleButton toggleButtonMyAlertNotification;

    // Class object
    /** Manager instance */
    private Manager manager;
    /** Application preferences instance */
    private AppPreferences appPreferences;

    //Layout
    /** Layout element on my privacy settings field */
    private RelativeLayout relativeLayoutMyPrivacySettings;
    /** Layout element on my profile field of settings*/
    private RelativeLayout relativeLayoutMyProfile;
    /** Textview on my account element */
    private TextView textViewMyAccount;
    /** Textview on my profile element */
    private TextView textViewMyProfile;
    /** Imageview on my account picto element */
    private ImageView imageViewMyAccount;
    /** Imageview on my profile picto element */
    private ImageView imageViewMyProfile;
    /** Button my account delete */
    private Button buttonMyAccountDelete;
    //------------------------
    // FACTORY
    //------------------------

    /**
     * SettingsFragment factory
     *
     * @return SettingsFragment instance
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * SettingsFragment factory to display a specific subscreen on creation
     *
     * @param goToScreen Name of the sub-screen to be displayed on creation
     *  ("sta": SettingsAccountFragment, "std", "stp", "stal": MyProfileFragment)
     * @return SettingsFragment instance
     */
    public static SettingsFragment newInstance(String goToScreen) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate.
        bundle.putString("GO_TO_SCREEN", goToScreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    /**
     * Initializes the fragment: collects the arguments passed on the to Fragment and performs initialization for data or other non-UI components
     *
     * @param savedInstanceState Bundle object containing the previously saved instances of this class
     *
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve manager
        manager = ChatApplication.getInstance().getManager();
        // Handed to MyProfileFragment.newInstance in goToProfileSettings.
        rootFragment = 12;
        // Retrieve an instance of the app preferences
        appPreferences = new AppPreferences(ChatApplication.getContext());
        // Check if there are bundle information; a restored fragment finds its sub-screen restored too
        if (savedInstanceState == null && getArguments() != null) {
            String goToScreen = getArguments().getString("GO_TO_SCREEN");

            // A null or empty value opens no sub-screen, and an unknown value leaves the settings
            // screen as it is.
            if(!TextUtils.isEmpty(goToScreen)) {
                // Navigation happens in onCreate, before this fragment has a view. The sub-screen
                // is added on top of content_frame with a back-stack entry, so pressing back
                // returns here.
                switch (goToScreen) {
                    case "sta":
                        goToAccountSettings();
                        break;
                    // Display MyProfileFragment
                    case "std":
                    case "stp":
                    case "stal":
                        goToProfileSettings();
                        break;
                    // Unknown screen
                    default:
                }
            }
        }
    }

    /**
     * Starts the event for this fragment, which can be stop by onPause()
     *
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Every use of getActivity() here casts it to MenuActivity. A different host activity
            // causes a ClassCastException.
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "Settings", getClass().getSimpleName());
        }
        // Retrieve manager
        manager = ChatApplication.getInstance().getManager();
        if(getActivity()!=null){
            //Update title in top bar
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(ChatApplication.getInstance().getString(R.string.parametersMenu)));
            // Check if the rating dialog is ready
            ((MenuActivity) getActivity()).isRatingDialogReady();
            // Hide or display the bottom ad banner
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            // Display Interstitial
            (((MenuActivity) getActivity())).displayInterstitial();
        }

        // Runs on every resume, after onCreateView has bound the toggles. Setting the vibrate
        // toggle here fires its change listener when the stored value differs from the current
        // state, which writes the same value back and also counts an action.
        loadSettings();
    }

    /**
     * Sets the content View
     *
     * @param inflater LayoutInflater object
     * @param container ViewGroup object
     * @param savedInstanceState Bundle object containing the previously saved instances of this class
     * @return A fragment view
     *
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set the layout to use
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        // Initialize the UI components
        initComponents(rootView);
        // Load ads
        loadAds();
        // Add on click event to buttons
        onClickEvent();

        return rootView;
    }

    /**
     * Prepare the options menu displayed in the menu activity
     *
     * @param menu Menu object
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The overflow item is disabled while this screen prepares the menu.
        if (getActivity() != null) {
            ((MenuActivity)getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Initialize layout of this fragment
     *
     * @param rootView Reference to layout used by this fragment
     */
    private void initComponents(ViewGroup rootView) {
        // Reference on text views
        TextView textViewMyAlerts = rootView.findViewById(R.id.textViewSettingsMyAlerts);
        TextView textViewMyAlertVibrator = rootView.findViewById(R.id.textViewSettingsMyAlertVibrator);
        TextView textViewMyAlertNotification = rootView.findViewById(R.id.textViewSettingsMyAlertNotification);
        TextView textViewMyPrivacySettings = rootView.findViewById(R.id.textViewSettingsMyPrivacySettings);
        textViewMyAccount = rootView.findViewById(R.id.textViewSettingsMyAccount);
        textViewMyProfile = rootView.findViewById(R.id.textViewSettingsMyProfile);
        // Reference on relative layout
        relativeLayoutMyPrivacySettings = rootView.findViewById(R.id.relativeLayoutMyPrivacySettings);
        relativeLayoutMyProfile = rootView.findViewById(R.id.relativeSettingsLayoutMyProfile);
        // Reference on toggle buttons
        toggleButtonMyAlertVibrate = rootView.findViewById(R.id.toggleButtonSettingsMyAlertVibrate);
        toggleButtonMyAlertNotification = rootView.findViewById(R.id.toggleButtonSettingsMyAlertNotification);
        buttonMyAccountDelete = rootView.findViewById(R.id.settingsMyAccountDeleteButton);
        imageViewMyProfile = rootView.findViewById(R.id.imageViewSettingsMyProfile);
        imageViewMyAccount = rootView.findViewById(R.id.imageViewSettingsMyAccount);

        // Update Typeface
        List<TextView> listTextView = new ArrayList<>(Arrays.asList(textViewMyAlerts, textViewMyProfile, textViewMyAccount, textViewMyAlertVibrator, textViewMyAlertNotification, textViewMyPrivacySettings));
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();
        // Remove menu privacy settings if consent manager settings not available
        try {
            // isEditAvailable throws IllegalStateException when consent data is not yet available.
            // The catch asks for consent first and decides visibility when that completes.
            relativeLayoutMyPrivacySettings.setVisibility(OguryChoiceManager.isEditAvailable() ? View.VISIBLE : View.GONE);
        } catch (IllegalStateException e) {
            OguryChoiceManager.ask(getActivity(), new OguryConsentListener() {
                @Override
                public void onComplete(OguryChoiceManager.Answer answer) {
                    relativeLayoutMyPrivacySettings.setVisibility(OguryChoiceManager.isEditAvailable() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(OguryError oguryError) {

                }
            });
        }
    }

    //------------------------
    // METHODS
    //------------------------

    /**
     * Load Ads into the fragment
     *
     */
    private void loadAds() {
        // Banner visibility is also refreshed in onResume. This call covers the moment the view is
        // first created.
        if (getActivity() != null) {
            // Hide or display the bottom ad banner
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            // Load a native ad
            AdvertisingUtils.requestNativeAd((MenuActivity)getActivity(), manager, 12, -1);
        }
    }

    /**
     * Initialize the on click event for UI components
     */
    private void onClickEvent() {

        // On my profile settings click
        relativeLayoutMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfileSettings();
            }
        });

        // On my profile settings click
        textViewMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfileSettings();
            }
        });

        // On my profile settings click
        imageViewMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfileSettings();
            }
        });

        // On my account settings click
        textViewMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAccountSettings();
            }
        });
        // On my account settings click
        imageViewMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAccountSettings();
            }
        });

        // Delete my account
        buttonMyAccountDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A detached fragment ignores the click.
                if (getActivity() != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // show() can throw once the activity state is saved. The exception is
                    // swallowed and the dialog is simply not shown.
                    try {
                        DeleteProfileDialogFragment.newInstance().show(fm, "fragment_delete_profile");
                    }catch(Exception e){
                        // DO NOTHING
                        return;
                    }
                }
            }
        });

        // Store vibrator alerte setting status when changed
        toggleButtonMyAlertVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // A change listener, unlike the notification toggle. It also fires for setChecked
            // calls made by loadSettings, not only for user taps.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Lazily recreated in case onCreate did not run first.
                if (appPreferences == null) {
                    //Retrieve application preferences
                    appPreferences = new AppPreferences(ChatApplication.getContext());
                }
                appPreferences.setBooleanPrefs("PREFERENCES_PROFILE_VIBRATOR", isChecked);

                if(getActivity()!=null){
                    //Increase actions counter
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        });

        // Store notification alerte setting status when changed
        toggleButtonMyAlertNotification.setOnClickListener(new View.OnClickListener() {
            // A click listener rather than a change listener, so the programmatic setChecked in
            // loadSettings never subscribes, unsubscribes or logs. By the time onClick runs the
            // toggle has already flipped, so isChecked() is the new state.
            @Override
            public void onClick(View view) {
                // The analytics event records the state after the click.
                if(getActivity()!=null){
                    Bundle params = new Bundle();
                    params.putBoolean("activation", toggleButtonMyAlertNotification.isChecked());
                    ((MenuActivity) getActivity()).getFirebaseAnalytics().logEvent("settings_notification_change", params);
                }

                if (appPreferences == null) {
                    //Retrieve application preferences
                    appPreferences = new AppPreferences(ChatApplication.getContext());
                }
                appPreferences.setBooleanPrefs("PREFERENCES_NOTIFICATIONS", toggleButtonMyAlertNotification.isChecked());

                // Unchecked means opt-out. Airship user notifications are disabled and the FCM
                // token is deleted.
                if (!toggleButtonMyAlertNotification.isChecked()) {

                    // UNSUBSCRIBE NOTIFICATION SERVICE
                    UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                    FirebaseMessaging.getInstance().deleteToken();
                }
                else {

                    // SUBSCRIBE NOTIFICATION SERVICE
                    UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

                    // The token arrives asynchronously. appPreferences was assigned above, so the
                    // callback can use it even if the fragment has gone by then.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure only a warning is logged. The notification preference
                            // stays true and Airship stays enabled without a new token.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get the new token
                            String token = task.getResult();

                            // The token is stored before it is handed to Airship.
                            appPreferences.setStringPrefs("PREFERENCES_NOTIFICATIONS_TOKEN_ID", token);

                            AirshipFirebaseIntegration.processNewToken(ChatApplication.getContext(), token);

                            // Log the token retrieval
                            Log.d(TAG, "FCM Registration Token for notification received");
                        }
                    });
                }


                if(getActivity()!=null){
                    //Increase actions counter
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        });

        // The action counter is incremented even if the edit flow is not started.
        relativeLayoutMyPrivacySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The listener forwards consent to the vendor SDKs whether the edit flow
                    // completes or fails.
                    OguryChoiceManager.edit(getActivity(), oguryConsentListener);
                }
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        });
    }

    /**
     * Passes the consent given in the Consent Manager to the vendor SDKs
     */
    private void passConsentToVendorSdks() {
        // Each call uses the same vendor id for the SDK target and for the TcfV2 acceptance
        // lookup. Keep the two ids equal when adding or changing a line.
        AdvertisingUtils.passConsentToVendorSdk(getActivity(), 5, OguryChoiceManager.TcfV2.isAccepted(5));
        AdvertisingUtils.passConsentToVendorSdk(getActivity(), 9, OguryChoiceManager.TcfV2.isAccepted(9));
        AdvertisingUtils.passConsentToVendorSdk(getActivity(), 16, OguryChoiceManager.TcfV2.isAccepted(16));
    }

    private final OguryConsentListener oguryConsentListener = new OguryConsentListener() {
        /**
         * Method called when the Consent Manager flow is completed
         * @param answer Consent Manager content choice
         */
        @Override
        public void onComplete(OguryChoiceManager.Answer answer) {
            if(getActivity() != null) {
                AnalyticsUtils.trackChoiceManagerAnswerEvent(((MenuActivity)getActivity()).getFirebaseAnalytics(), answer);
            }
            // Runs even when getActivity() is null, so vendors get the consent state after every
            // completed flow.
            passConsentToVendorSdks();
        }

        /**
         * Method called when error happens during the Consent Manager flow
         * @param consentError Error returned during Consent Manager flow
         */
        @Override
        public void onError(OguryError consentError) {
            Log.d(TAG, "oguryConsentListener onError - error: " + consentError.getErrorCode() + ", " + consentError.getMessage());
            // On error the vendors still receive the consent state currently held by
            // OguryChoiceManager.
            passConsentToVendorSdks();
        }
    };

    /**
     * Open ProfileSettings frame
     */
    private void goToProfileSettings() {
        if(getActivity()!=null){
            // Go to My profile fragment
            final MyProfileFragment profileFragment = MyProfileFragment.newInstance(rootFragment);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (!profileFragment.isAdded()) {
                // This is the check to see if the fragment was added or not
                try {
                    // Display my profile settings screen
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                            .add(R.id.content_frame, profileFragment).addToBackStack(null).commit();

                } catch (IllegalStateException e) {
                    // commit() throws IllegalStateException once the activity has saved its state.
                    // This retry allows state loss, so the screen may be missing after the
                    // activity is recreated.
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                            .add(R.id.content_frame, profileFragment).addToBackStack(null).commitAllowingStateLoss();
                }
                if(getActivity()!=null){
                    //Increase actions counter
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        }
    }

    /**
     * Open AccountSettings frame
     */
    private void goToAccountSettings() {
        if (getActivity() != null) {

            // Go to My Account fragment
            SettingsAccountFragment accountFragment = SettingsAccountFragment.newInstance();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            try {
                // Display my account screen
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                        .add(R.id.content_frame, accountFragment).addToBackStack(null).commit();
            } catch (IllegalStateException e) {
                // Same fallback as in goToProfileSettings: if commit() is refused after state is
                // saved, retry with commitAllowingStateLoss.
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                        .add(R.id.content_frame, accountFragment).addToBackStack(null).commitAllowingStateLoss();
            }
            if (getActivity() != null) {
                //Increase actions counter
                ((MenuActivity) getActivity()).incrCounterAction();
            }
        }
    }

    /**
     * Load settings and initialize corresponding value
     */
    private void loadSettings() {
        // Initialize graphical components with app preferences data
        if (appPreferences == null) {
            //Retrieve application preferences
            appPreferences = new AppPreferences(ChatApplication.getContext());
        }

        // Display my profile vibrate setting
        toggleButtonMyAlertVibrate.setChecked(appPreferences.getBooleanPrefs("PREFERENCES_PROFILE_VIBRATOR"));

        // Display button account delete
        buttonMyAccountDelete.setVisibility(View.VISIBLE);

        // Defaults to true, so notifications show as on until the user turns them off.
        boolean isNotification = appPreferences.getBooleanPrefs("PREFERENCES_NOTIFICATIONS", true);
        toggleButtonMyAlertNotification.setChecked(isNotification);

    }
}
