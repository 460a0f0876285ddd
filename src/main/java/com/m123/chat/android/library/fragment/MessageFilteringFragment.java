/*
 * Shows a form for the new-message filters, prefilled from stored preferences, and writes them
 * back when the validate button is tapped. onCreateView fills gender, ages and the picture
 * checkbox at once, then loadCountries fetches the country list on a worker thread with the
 * validate button disabled. That thread posts a message to a main-looper handler that holds the
 * fragment weakly, and updateView then fills the country spinner and enables the button again.
 * saveFilters checks the ages, stores all five filters, asks the activity to count new messages
 * again and goes back.
 */
package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Country;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Message filtering fragment class, opened from the new messages screen: which senders' new
 * messages are shown. The filters are kept in the PREFERENCES_FILTER_MSG_* preferences, which the
 * dialog selector (SelectorDialog) applies: gender as int (1 men, 2 women, 0 no filter), minimum
 * and maximum age as int (0 when not set), countries as a String of comma-separated ISO alpha-3
 * codes (empty for all), and with-profile-picture as boolean.
 */
public class MessageFilteringFragment extends Fragment {

    /**
     * Value the worker thread puts in arg1 so updateView knows the country load has ended.
     */
    private static final int MSG_TYPE_END_LOAD_COUNTRIES = 1;

    private Manager manager;
    private AppPreferences appPreferences;
    /**
     * Created in onCreate, so it exists before onCreateView starts the thread that sends to it.
     */
    private WeakRefHandler weakRefHandler;

    private RadioGroup radioGroupGender;
    private EditText editTextAgeMin;
    private EditText editTextAgeMax;
    private Spinner spinnerCountry;
    private CheckBox checkBoxProfilePicture;
    private Button buttonValidate;

    /** Countries listed in the spinner, after its first item "all countries" */
    private List<Country> countries = new ArrayList<>();

    //------------------------
    // FACTORY
    //------------------------

    /**
     * MessageFilteringFragment factory
     *
     * @return MessageFilteringFragment instance
     */
    public static MessageFilteringFragment newInstance() {
        return new MessageFilteringFragment();
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ChatApplication.getInstance().getManager();
        appPreferences = new AppPreferences(ChatApplication.getContext());
        // Built before onCreateView runs loadCountries, whose worker sends its end message through
        // this handler.
        weakRefHandler = new WeakRefHandler(this);
        if (getActivity() != null) {
            // The host is cast to MenuActivity, so any other host activity would throw
            // ClassCastException here and in the other lifecycle methods.
            AnalyticsUtils.trackMessagesFilteringFormListenedEvent(((MenuActivity) getActivity()).getFirebaseAnalytics());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_message_filtering, container, false);
        // Needed for onPrepareOptionsMenu to be called, where the overflow entry is disabled.
        setHasOptionsMenu(true);

        radioGroupGender = rootView.findViewById(R.id.radioGroupFilteringGender);
        editTextAgeMin = rootView.findViewById(R.id.editTextFilteringAgeMin);
        editTextAgeMax = rootView.findViewById(R.id.editTextFilteringAgeMax);
        spinnerCountry = rootView.findViewById(R.id.spinnerFilteringCountry);
        checkBoxProfilePicture = rootView.findViewById(R.id.checkBoxFilteringProfilePicture);
        buttonValidate = rootView.findViewById(R.id.buttonFilteringValidate);

        // The men-only app has men only.
        radioGroupGender.setVisibility(manager.isAppOnlyForMan() ? View.GONE : View.VISIBLE);
        // A stored 1 checks man and a stored 2 checks woman; any other value, including 0 for no
        // filter, checks "all".
        switch (appPreferences.getIntPrefs("PREFERENCES_FILTER_MSG_GENDER")) {
            case 1:
                radioGroupGender.check(R.id.radioButtonFilteringGenderMan);
                break;
            case 2:
                radioGroupGender.check(R.id.radioButtonFilteringGenderWoman);
                break;
            default:
                radioGroupGender.check(R.id.radioButtonFilteringGenderAll);
                break;
        }
        int ageMin = appPreferences.getIntPrefs("PREFERENCES_FILTER_MSG_MINAGE");
        int ageMax = appPreferences.getIntPrefs("PREFERENCES_FILTER_MSG_MAXAGE");
        // Zero means no bound, so it shows as an empty field; for example, a stored minimum of 0
        // and maximum of 30 show "" and "30".
        editTextAgeMin.setText(ageMin > 0 ? String.valueOf(ageMin) : "");
        editTextAgeMax.setText(ageMax > 0 ? String.valueOf(ageMax) : "");
        checkBoxProfilePicture.setChecked(appPreferences.getBooleanPrefs("PREFERENCES_FILTER_MSG_WITH_PROFIL_PICTURE"));

        buttonValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFilters();
            }
        });

        // Called after buttonValidate is found, because loadCountries disables it straight away.
        loadCountries();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), AnalyticsUtils.FIREBASE_SCREEN_NAME_MESSAGES_FILTERING, getClass().getSimpleName());
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(getString(R.string.messageFilteringTitle)));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    //------------------------
    // METHODS
    //------------------------

    private void loadCountries() {
        // Stays disabled until loadSpinnerCountry has filled the spinner, so saveFilters cannot
        // index a country list that is not loaded yet.
        buttonValidate.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The return value is not used; loadSpinnerCountry reads the result later
                    // through getCountryList. An exception is only printed, and the end message is
                    // still sent, so the button is enabled again even when loading fails.
                    manager.getCountries();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.arg1 = MSG_TYPE_END_LOAD_COUNTRIES;
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    private void loadSpinnerCountry() {
        // A null list from the manager becomes an empty one. saveFilters indexes this copy with
        // the spinner position minus one, because the spinner's first item is "all countries".
        countries = manager.getCountryList() != null ? new ArrayList<>(manager.getCountryList()) : new ArrayList<Country>();
        String savedIso3 = appPreferences.getStringPrefs("PREFERENCES_FILTER_MSG_COUNTRIES_IOS3");
        ViewUtils.fillCountrySpinner(getActivity(), spinnerCountry, countries, savedIso3);
        buttonValidate.setEnabled(true);
    }

    /**
     * Validates and saves the filters, refreshes the new messages and goes back to them
     */
    private void saveFilters() {
        int ageMin = parseAge(editTextAgeMin);
        int ageMax = parseAge(editTextAgeMax);
        // Fails when either field gave -1, or when both are set and the minimum is higher; for
        // example, 40 and 25 fail, while 40 with an empty maximum (0, no bound) passes. Nothing is
        // stored on failure.
        if (ageMin < 0 || ageMax < 0 || (ageMin > 0 && ageMax > 0 && ageMin > ageMax)) {
            ViewUtils.alert(getString(R.string.searchAgeInvalid));
            return;
        }

        // Stays 0 unless the man or woman button is checked.
        int gender = 0;
        if (radioGroupGender.getCheckedRadioButtonId() == R.id.radioButtonFilteringGenderMan) {
            gender = 1;
        } else if (radioGroupGender.getCheckedRadioButtonId() == R.id.radioButtonFilteringGenderWoman) {
            gender = 2;
        }
        appPreferences.setIntPrefs("PREFERENCES_FILTER_MSG_GENDER", gender);
        appPreferences.setIntPrefs("PREFERENCES_FILTER_MSG_MINAGE", ageMin);
        appPreferences.setIntPrefs("PREFERENCES_FILTER_MSG_MAXAGE", ageMax);
        // Position 0 stores an empty string, meaning all countries; position 3 stores the code of
        // countries.get(2). A position of -1 when nothing is selected, or one past the list, also
        // stores the empty string.
        int countryPosition = spinnerCountry.getSelectedItemPosition();
        appPreferences.setStringPrefs("PREFERENCES_FILTER_MSG_COUNTRIES_IOS3",
                countryPosition > 0 && countryPosition <= countries.size() ? countries.get(countryPosition - 1).getIsoApha3Code() : "");
        appPreferences.setBooleanPrefs("PREFERENCES_FILTER_MSG_WITH_PROFIL_PICTURE", checkBoxProfilePicture.isChecked());

        // Order matters: the filters are already stored when the recount starts and when the new
        // messages screen resumes.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).incrCounterAction();
            // The new messages are counted again with the new filters
            ((MenuActivity) getActivity()).forceUpdateNewMsgThread();
            // Same way back as the Back key: the new messages screen is resumed and reloads
            getActivity().onBackPressed();
        }
    }

    /**
     * @return the age entered, 0 when empty, -1 when out of 18-99
     */
    private static int parseAge(EditText editText) {
        // Trimmed so that " 25 " still parses.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            int age = Integer.parseInt(text);
            // Both bounds are inclusive; a number outside them gives -1, which saveFilters
            // rejects.
            return age >= Constants.SEARCH_MIN_AGE && age <= Constants.SEARCH_MAX_AGE ? age : -1;
        } catch (NumberFormatException e) {
            // Text that is not a number, or a number too large for an int, is treated like an
            // out-of-range age.
            return -1;
        }
    }

    private void updateView(Message message) {
        // The message can arrive after the fragment is detached; isAdded stops the spinner fill
        // and getActivity use in that case.
        if (message.arg1 == MSG_TYPE_END_LOAD_COUNTRIES && isAdded()) {
            loadSpinnerCountry();
        }
    }

    /**
     * Static, so it carries no implicit reference to the fragment; it reaches the fragment only
     * through the weak reference and drops the message once the fragment has been collected.
     */
    private static class WeakRefHandler extends Handler {
        private final WeakReference<MessageFilteringFragment> weakReference;

        private WeakRefHandler(MessageFilteringFragment fragment) {
            // The main looper makes updateView run on the UI thread, even though the message is
            // sent from the loading thread.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            MessageFilteringFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.updateView(message);
            }
        }
    }
}
