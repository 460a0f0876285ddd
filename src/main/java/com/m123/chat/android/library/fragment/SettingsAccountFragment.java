/*
 * Lets the signed-in user edit their account settings: gender, birth date, country, department and
 * password. When the view is created, the form is filled from the manager's current user and the
 * locally stored password. Countries and then departments are fetched on background threads, and
 * each thread posts a message to a main-looper handler; departments load only after the country
 * spinner is filled, because they need the selected country. On submit the form is validated into
 * an Account snapshot and sent through the manager on a worker thread. The handler then either
 * shows the error text or, on success, goes back to SettingsFragment.
 */
package com.m123.chat.android.library.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Country;
import com.m123.chat.android.library.bean.Department;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.DateUtils;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsAccountFragment extends Fragment {

    /**
     * Message kinds carried in Message.arg1 from the worker threads to handlerMessage; only
     * MSG_TYPE_ERROR also carries a payload, the error text in obj.
     */
    private static final int MSG_TYPE_ERROR = 0;
    private static final int MSG_TYPE_END_LOAD_COUNTRIES = 1;
    private static final int MSG_TYPE_END_LOAD_DEPARTMENTS = 2;
    private static final int MSG_TYPE_ENDCONNECT = 3;

    private LinearLayout countryUpdateAccountLinearLayout;
    private Spinner countryUpdateAccountSpinner;
    private LinearLayout departmentUpdateAccountLinearLayout;
    private Spinner departmentUpdateAccountSpinner;
    private CheckBox genderManUpdateAccountCheckBox;
    private CheckBox genderWomanUpdateAccountCheckBox;
    private EditText birthDateUpdateAccountEditText;
    private EditText passwordUpdateAccountEditText;
    private LinearLayout passwordUpdateAccountLinearLayout;
    private TextView errorUpdateAccountTextView;


    /**
     * Birth date parts use a 1-based month (1..12), unlike DatePicker's 0-based month; they stay 0
     * until set from the user or the picker, and validateUserData treats any 0 part as an empty
     * date.
     */
    private int birthDateDay;
    private int birthDateMonth;
    private int birthDateYear;
    /**
     * Country whose ISO alpha-3 code matches the user's country, set by loadSpinnerCountry;
     * loadDepartments reads its code to fetch the department list.
     */
    private Country selectedCountry;
    /**
     * Set by the case-insensitive match in loadSpinnerDepartment and then by the spinner's
     * selection listener; validateUserData requires it while the department row is visible and has
     * items.
     */
    private Department selectedDepartment;
    /**
     * Written by validateUserData on the main thread and by the handler for server errors;
     * resetDisplayError sets it back to null before each new attempt.
     */
    private String errorUpdateAccountDescription;
    private Button updateAccountButton;
    private ProgressBar progressBarWait;
    private User selectedUser;
    private Manager manager;
    private Handler handlerMessage;

    /**
     * Created only in loadUserData, when a user exists; updateUserAccount later uses it to store
     * the submitted password.
     */
    private AppPreferences appPreferences;

    public static SettingsAccountFragment newInstance() {
        return new SettingsAccountFragment();
    }

    /**
     * The manager and the user are read once here; when the user is null, onCreateView skips
     * filling the form and loading countries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();
        selectedUser = manager.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_settings_account, container, false);

        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        // Views must be bound before loadUserData fills them, and the handler must exist before
        // loadCountries starts a thread that posts to it.
        initComponents((ViewGroup) mainView);
        initHandlerMessage();
        loadUserData();
        if(selectedUser != null){
            loadCountries();
        }
        loadAds();
        onListener();

        return mainView;
    }

    private void initHandlerMessage() {
        // Bound to the main looper so that every view change asked for by a worker thread runs on
        // the UI thread; it dispatches on msg.arg1, not msg.what.
        handlerMessage = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.arg1) {
                    // Filling the country spinner starts the department load, so the button stays
                    // disabled and the progress bar stays visible until departments finish.
                    case MSG_TYPE_END_LOAD_COUNTRIES:
                        loadSpinnerCountry();
                        break;
                    // The department load ends the loading chain, so this is where the button is
                    // re-enabled and the progress bar hidden.
                    case MSG_TYPE_END_LOAD_DEPARTMENTS:
                        loadSpinnerDepartment();
                        updateAccountButton.setEnabled(true);
                        ViewUtils.activeProgressBar(progressBarWait, false);
                        break;
                    // The text comes from updateUserAccount as msg.obj and is shown through the
                    // same error view that form validation uses.
                    case MSG_TYPE_ERROR:

                        String errorDescription = (String) msg.obj;
                        updateAccountButton.setEnabled(true);
                        ViewUtils.activeProgressBar(progressBarWait, false);
                        errorUpdateAccountDescription = errorDescription.toString();

                        updateDisplayError();
                        break;
                    // On success the current back-stack entry, if there is one, is popped, and a
                    // fresh SettingsFragment replaces the content frame.
                    case MSG_TYPE_ENDCONNECT:
                        updateAccountButton.setEnabled(true);
                        ViewUtils.activeProgressBar(progressBarWait, false);
                        if (getActivity() != null) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();

                            // A failure while popping is swallowed so that the replace below still
                            // runs.
                            if (fm.getBackStackEntryCount() > 0) {
                                try {
                                    fm.popBackStackImmediate();
                                } catch (Exception e) {
                                }
                            }

                            Fragment fragment = SettingsFragment.newInstance();

                            // commit throws IllegalStateException once the activity has saved its
                            // state; the fallback commitAllowingStateLoss still navigates, but the
                            // change may be lost if the activity is restored.
                            try {
                                fm.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right).replace(R.id.content_frame, fragment).commit();
                            } catch (IllegalStateException e) {
                                fm.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right).replace(R.id.content_frame, fragment).commitAllowingStateLoss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Splits the birth date by formatting it as yyyyMMdd and cutting fixed substrings: "19900315"
     * gives year 1990 (0..4), month 3 (4..6) and day 15 (6..8). Any string that isn't exactly 8
     * characters leaves the date parts at 0. A gender of 0 checks the man box, 1 checks the woman
     * box, and any other value leaves both unchecked.
     */
    private void loadUserData() {

        if (selectedUser != null) {
            int gender = selectedUser.getSex();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

            if (selectedUser != null && selectedUser.getBirthDate() != null) {
                String date = formatter.format(selectedUser.getBirthDate());
                if (date.length() == 8) {
                    birthDateDay = Integer.parseInt(date.substring(6, 8));
                    birthDateMonth = Integer.parseInt(date.substring(4, 6));
                    birthDateYear = Integer.parseInt(date.substring(0, 4));

                    changeBirthDate();
                }
            }

            genderManUpdateAccountCheckBox.setChecked(gender == 0);
            genderWomanUpdateAccountCheckBox.setChecked(gender == 1);

            appPreferences = new AppPreferences(ChatApplication.getContext());
            // Reads the password kept locally under this key; updateUserAccount writes the same
            // key after a successful save.
            String password = appPreferences.getStringPrefs("PREFERENCES_PASSWORD");

            passwordUpdateAccountEditText.setText(password);
        }
    }

    /**
     * Zero-pads day and month to two digits and orders them by device language: day 5, month 3,
     * year 1990 shows as "03 05 1990" in English and "05 03 1990" otherwise. Any exception leaves
     * the field unchanged.
     */
    private void changeBirthDate() {

        try {
            String day = (birthDateDay < 10 ? "0" : "") + birthDateDay;
            String month = (birthDateMonth < 10 ? "0" : "") + birthDateMonth;

            String stringYear = Integer.toString(birthDateYear);
            // Only the language code is compared, so every English locale, not just the US one,
            // gets month first.
            if (MobileUtils.getLanguage().equalsIgnoreCase(Locale.US.getLanguage())) {
                // cas anglais
                birthDateUpdateAccountEditText.setText(month + " " + day + " " + stringYear);
            } else {
                birthDateUpdateAccountEditText.setText(day + " " + month + " " + stringYear);
            }
        }catch(Exception e){
        }
    }

    /**
     * Casts the host to MenuActivity, so this fragment must be hosted by that activity; when it is
     * detached, no ad is requested.
     */
    private void loadAds(){
        if(getActivity() != null){
            ((MenuActivity)getActivity()).manageBannerAdVisibility();
            AdvertisingUtils.requestNativeAd(((MenuActivity)getActivity()), manager, 122, -1);
        }
    }


    /**
     * Disables the button and shows progress before the thread starts. A fetch failure is only
     * printed, and the completion message is still posted, so the chain goes on with whatever list
     * the manager holds.
     */
    private void loadCountries() {

        updateAccountButton.setEnabled(false);
        ViewUtils.activeProgressBar(progressBarWait, true);
        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try {
                            // The return value is ignored; loadSpinnerCountry then reads
                            // manager.getCountryList() instead.
                            manager.getCountries();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Message msg = new Message();
                        msg.arg1 = MSG_TYPE_END_LOAD_COUNTRIES;
                        getHandler().sendMessage(msg);

                    }
                }
        ).start();
    }


    /**
     * The spinner gets only the label of the country matching the user's code, so it shows one
     * fixed entry rather than a choice. If several entries share that code, the last one becomes
     * selectedCountry; if none do, the spinner is empty. Departments load only while the fragment
     * is attached.
     */
    private void loadSpinnerCountry() {
        List<String> listCountries = new ArrayList<>();
        if (manager.getCountryList() != null && manager.getCountryList().size() > 0) {

            for (Country country : manager.getCountryList()) {
                if (country.getIsoApha3Code().equals(selectedUser.getCountry())) {
                    listCountries.add(country.getLabel());
                    selectedCountry = country;
                }
            }

        }

        if (getActivity() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listCountries);
            countryUpdateAccountSpinner.setAdapter(adapter);

            loadDepartments();
        }
    }



    /**
     * Fetches the departments for the selected country's code on a worker thread. Failures are
     * only printed, and the completion message is still posted, so the button is re-enabled either
     * way.
     */
    private void loadDepartments() {

        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            manager.getDepartments(selectedCountry.getIsoApha3Code());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Message msg = new Message();
                        msg.arg1 = MSG_TYPE_END_LOAD_DEPARTMENTS;
                        getHandler().sendMessage(msg);

                    }
                }
        ).start();
    }



    /**
     * Shows the department row only when the list is non-empty and the fragment is attached;
     * otherwise it hides the row, and validateUserData then skips the department check. The search
     * keeps the last case-insensitive match of the user's department identifier, and the index
     * stays -1 when nothing matches.
     */
    private void loadSpinnerDepartment() {

        if (manager.getDepartmentList() != null && manager.getDepartmentList().size() > 0 && getActivity() != null) {
            departmentUpdateAccountLinearLayout.setVisibility(View.VISIBLE);
            // ArrayAdapter shows each Department through its toString, since the adapter holds the
            // objects and not labels.
            ArrayAdapter<Department> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, manager.getDepartmentList());
            departmentUpdateAccountSpinner.setAdapter(adapter);

            String selectedIdentifierDepartment = selectedUser.getDepartment();
            int index_department = -1;

            for (int i = 0; i < manager.getDepartmentList().size(); i++) {
                Department departmentItem = manager.getDepartmentList().get(i);

                if (departmentItem.getIdentifier().equalsIgnoreCase(selectedIdentifierDepartment)) {
                    selectedDepartment = departmentItem;
                    index_department = i;
                }

            }

            departmentUpdateAccountSpinner.setSelection(index_department);
        } else {
            departmentUpdateAccountLinearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Every listener clears the current error first, so a message from the last attempt disappears
     * as soon as the user edits the form.
     */
    private void onListener() {

        // The two checkboxes act as a radio pair: clicking one unchecks the other. Clicking the
        // checked box again leaves none checked, which validation then reports.
        genderManUpdateAccountCheckBox.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        genderWomanUpdateAccountCheckBox.setChecked(false);
                        resetDisplayError();
                    }
                }
        );

        genderWomanUpdateAccountCheckBox.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        genderManUpdateAccountCheckBox.setChecked(false);
                        resetDisplayError();
                    }
                }
        );

        birthDateUpdateAccountEditText.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resetDisplayError();
                        showDatePickerDialog();
                    }
                }
        );

        // Finds the department by an exact, case-sensitive identifier, whereas the initial match
        // is case-insensitive; if no entry matches, the previous selection stays.
        departmentUpdateAccountSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        resetDisplayError();
                        Department department = (Department) parent.getItemAtPosition(position);

                        for (Department oDepartment : manager.getDepartmentList()) {
                            if (oDepartment.getIdentifier().equals(department.getIdentifier())) {
                                selectedDepartment = oDepartment;
                            }
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                }
        );

        // Validation runs on the main thread. A valid form disables the button, shows progress,
        // counts an action on the activity and hands the Account to updateUserAccount on a worker
        // thread, which reports back through the handler. An invalid form shows the message
        // validateUserData stored.
        updateAccountButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (getActivity() != null) {
                            KeyboardUtils.hide(getActivity().getCurrentFocus());
                        }
                        resetDisplayError();

                        final Account account = validateUserData();
                        if (account != null) {

                            updateAccountButton.setEnabled(false);
                            ViewUtils.activeProgressBar(progressBarWait, true);

                            if(getActivity() != null){
                                ((MenuActivity)getActivity()).incrCounterAction();
                            }

                            new Thread(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try {
                                                updateUserAccount(account);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            ).start();

                        } else {
                            updateDisplayError();
                        }
                    }
                }
        );

        // Shows the password as plain text while the field has focus and masks it otherwise, by
        // switching the input type.
        passwordUpdateAccountEditText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            SettingsAccountFragment.this.passwordUpdateAccountEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            SettingsAccountFragment.this.passwordUpdateAccountEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                }

        );




    }


    /**
     * Opens the picker at the stored date, converting the 1-based month to DatePicker's 0-based
     * index (month 3 opens at index 2); onDateSet adds 1 back before the field is redrawn.
     */
    private void showDatePickerDialog() {
        if(getActivity() != null){
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            birthDateDay = dayOfMonth;
                            birthDateMonth = (1 + monthOfYear);
                            birthDateYear = year;
                            changeBirthDate();
                        }
                    }, birthDateYear, birthDateMonth - 1, birthDateDay);
            dialog.show();
        }
    }


    /**
     * Clears the stored text as well as hiding the view, so a later updateDisplayError can't show
     * a stale message.
     */
    private void resetDisplayError() {
        errorUpdateAccountDescription = null;
        errorUpdateAccountTextView.setVisibility(View.GONE);
    }

    /**
     * Only ever shows the view; hiding it is left to resetDisplayError, which callers run first.
     */
    private void updateDisplayError() {

        if (!TextUtils.isEmpty(errorUpdateAccountDescription)) {
            errorUpdateAccountTextView.setVisibility(View.VISIBLE);
            errorUpdateAccountTextView.setText(errorUpdateAccountDescription);
        }
    }


    /**
     * Checks the fields in a fixed order: gender, birth date, country, department, password. Each
     * later check needs validForm to still be true, so only the first failure's message is kept.
     * The method returns null with errorUpdateAccountDescription set, or an Account with the
     * checked values. In a man-only app, gender is forced to 0 without reading the checkboxes,
     * since that row is hidden.
     */
    private Account validateUserData() {

        int gender = -1;

        boolean validForm = true;

        if(manager.isAppOnlyForMan() || genderManUpdateAccountCheckBox.isChecked()){
            gender = 0;
        }else if (genderWomanUpdateAccountCheckBox.isChecked()) {
            gender = 1;
        } else {
            validForm = false;
            errorUpdateAccountDescription = getString(R.string.sexEmpty);
        }

        Date validBirthDate = null;

        if (validForm) {
            // All three parts must be positive. DateUtils.isValidBirthDate decides whether the
            // date is valid and returns it as a Date, with null meaning rejected.
            if (birthDateDay > 0 && birthDateMonth > 0 && birthDateYear > 0) {

                validBirthDate = DateUtils.isValidBirthDate(birthDateDay,birthDateMonth,birthDateYear);

                if (validBirthDate == null) {
                    validForm = false;
                    errorUpdateAccountDescription = getString(R.string.birthdateInvalid);
                }
            } else {
                validForm = false;
                errorUpdateAccountDescription = getString(R.string.birthdateEmpty);
            }

            //manage analytics
            if (manager.getUser() != null && manager.getUser().getBirthDate() != null) {
                // Date.equals compares exact instants, so the change event is logged whenever the
                // new date differs from the stored one.
                if(!manager.getUser().getBirthDate().equals(validBirthDate)){
                    if(getActivity() != null){
                        ((MenuActivity)getActivity()).getFirebaseAnalytics().logEvent("settings_birthdate_change", null);
                    }
                }
            }
        }

        // The country is required only while its row is visible.
        if (validForm && countryUpdateAccountLinearLayout.getVisibility() == View.VISIBLE && selectedCountry == null) {
            validForm = false;
            errorUpdateAccountDescription = getString(R.string.countryInvalid);
        }

        // The department is checked only when its row is visible and the spinner has items; a
        // differing identifier also logs an analytics change event.
        if (validForm && departmentUpdateAccountLinearLayout.getVisibility() == View.VISIBLE) {

            if (departmentUpdateAccountSpinner.getCount() > 0) {

                if (selectedDepartment == null) {
                    validForm = false;
                    errorUpdateAccountDescription = getString(R.string.departmentInvalid);
                }else if(!selectedDepartment.getIdentifier().equals(manager.getUser().getDepartment())){
                    //manage analytics
                    if(getActivity() != null){
                        ((MenuActivity)getActivity()).getFirebaseAnalytics().logEvent("settings_department_change", null);
                    }
                }
            }
        }

        if (validForm && passwordUpdateAccountLinearLayout.getVisibility() == View.VISIBLE) {
            String password = passwordUpdateAccountEditText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                validForm = false;
                errorUpdateAccountDescription = getString(R.string.passwordEmpty);
            } else {

                // The password must be 6 to 25 word characters: letters, digits or underscore. For
                // example, "abc_12" passes, while "abc 12" fails because of the space and "abc12"
                // fails at only 5 characters.
                Pattern patternPassword = Pattern.compile("^\\w{6,25}$", Pattern.CASE_INSENSITIVE);
                Matcher matcherPassword = patternPassword.matcher(password);

                boolean isValidPassword = matcherPassword.matches();
                if (!isValidPassword) {
                    validForm = false;
                    errorUpdateAccountDescription = getString(R.string.passwordError);
                }
            }
        }

        // The field's text is passed even when the password row is hidden; loadUserData filled it
        // from preferences.
        if (validForm) {
            return new Account(gender, validBirthDate, selectedCountry, selectedDepartment, passwordUpdateAccountEditText.getText().toString());
        }

        return null;

    }

    /**
     * Fetches the manager again and tracks the screen view. While attached, it sets the bold
     * uppercase title and asks the activity for its rating, banner and interstitial handling. It
     * then hides the error, so a message from before the screen was left isn't shown again.
     */
    @Override
    public void onResume(){
        super.onResume();

        if(getActivity() != null){
            AnalyticsUtils.trackScreenView(((MenuActivity)getActivity()).getFirebaseAnalytics(), "Account Settings", getClass().getSimpleName());
        }

        manager = ChatApplication.getInstance().getManager();
        if (getActivity() != null) {

            String headTitle = getString(R.string.settingsMyAccountLabel).toUpperCase();
            getActivity().setTitle(Html.fromHtml("<b>" + headTitle + "<b>"));

            ((MenuActivity)getActivity()).isRatingDialogReady();
            ((MenuActivity)getActivity()).manageBannerAdVisibility();
            ((MenuActivity)getActivity()).displayInterstitial();

        }

        errorUpdateAccountTextView.setVisibility(View.GONE);
    }

    /**
     * Disables the overflow menu item while this screen is shown.
     */
    @Override
    public void onPrepareOptionsMenu (Menu menu){
        if(getActivity() != null){
            ((MenuActivity)getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Binds the views and applies the app typeface to the labels, fields and button; the list
     * exists only for that call. INVISIBLE keeps the progress bar's space in the layout, unlike
     * GONE. Hiding the password row for SNS users also removes the password check from validation.
     */
    private void initComponents(ViewGroup mainView){

        countryUpdateAccountLinearLayout = mainView.findViewById(R.id.countryUpdateAccountLinearLayout);
        passwordUpdateAccountLinearLayout = mainView.findViewById(R.id.passwordUpdateAccountLinearLayout);
        departmentUpdateAccountLinearLayout = mainView.findViewById(R.id.departmentUpdateAccountLinearLayout);
        errorUpdateAccountTextView = mainView.findViewById(R.id.errorUpdateAccountTextView);
        passwordUpdateAccountEditText = mainView.findViewById(R.id.passwordUpdateAccountEditText);
        birthDateUpdateAccountEditText = mainView.findViewById(R.id.birthDateUpdateAccountEditText);
        genderWomanUpdateAccountCheckBox = mainView.findViewById(R.id.genderWomanUpdateAccountCheckBox);
        genderManUpdateAccountCheckBox = mainView.findViewById(R.id.genderManUpdateAccountCheckBox);
        countryUpdateAccountSpinner = mainView.findViewById(R.id.countryUpdateAccountSpinner);
        departmentUpdateAccountSpinner = mainView.findViewById(R.id.departmentUpdateAccountSpinner);
        updateAccountButton = mainView.findViewById(R.id.updateAccountButton);
        progressBarWait = mainView.findViewById(R.id.progressBarWait);

        LinearLayout genderUpdateAccountLinearLayout = mainView.findViewById(R.id.genderUpdateAccountLinearLayout);
        TextView genderUpdateAccountTextView = mainView.findViewById(R.id.genderUpdateAccountTextView);
        TextView birthDateUpdateAccountTextView = mainView.findViewById(R.id.birthDateUpdateAccountTextView);
        TextView countryUpdateAccountTextView = mainView.findViewById(R.id.countryUpdateAccountTextView);
        TextView departmentUpdateAccountTextView = mainView.findViewById(R.id.departmentUpdateAccountTextView);
        TextView passwordUpdateAccountTextView = mainView.findViewById(R.id.passwordUpdateAccountTextView);

        updateAccountButton.setText(Html.fromHtml("<b>" + ChatApplication.getInstance().getString(R.string.validate) + "</b>"));

        List<TextView> listTextView = new ArrayList<>(Arrays.asList(genderUpdateAccountTextView, birthDateUpdateAccountTextView, departmentUpdateAccountTextView,countryUpdateAccountTextView,
                birthDateUpdateAccountEditText, passwordUpdateAccountEditText, passwordUpdateAccountTextView, updateAccountButton));

        ViewUtils.updateTypeFace(listTextView);

        listTextView.clear();

        progressBarWait.setVisibility(View.INVISIBLE);

        if(manager.isAppOnlyForMan()){
            genderUpdateAccountLinearLayout.setVisibility(View.GONE);
        }

        if(manager.isUserFromSns()){
            passwordUpdateAccountLinearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the validated values passed from the main thread to the worker thread. Gender is 0 for
     * man and 1 for woman; country and department may be null when they were not selected.
     */
    private static class Account {

        private int gender;
        private Date birthDate;
        private Country country;
        private Department department;
        private String password;

        Account(int gender, Date birthDate, Country country, Department department, String password) {
            this.gender = gender;
            this.birthDate = birthDate;
            this.country = country;
            this.department = department;
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public int getGender() {
            return gender;
        }

        public Country getCountry() {
            return country;
        }

        public Department getDepartment() {
            return department;
        }

        Date getBirthDate() {
            return birthDate;
        }
    }

    /**
     * Runs on a worker thread. A null country or department is sent as an empty identifier and an
     * empty label. The manager returns 0 for success; known codes map to specific messages, and
     * any other nonzero code maps to the generic HTTP failure. Every nonzero code therefore gives
     * a non-empty message, so errorDescription is empty only on success.
     */
    private void updateUserAccount(Account account) {
        String errorDescription = "";

        String idCountry = (account.getCountry() != null) ? account.getCountry().getIsoApha3Code() : "";
        String idDepartment = (account.getDepartment() != null) ? account.getDepartment().getIdentifier() : "";
        String labelCountry = (account.getCountry() != null) ? account.getCountry().getLabel() : "";
        String labelDepartment = (account.getDepartment() != null) ? account.getDepartment().getLabel() : "";

        int error = manager.updateSettingsAccount(account.getGender(), account.getBirthDate(), idCountry, idDepartment, account.getPassword(), labelCountry, labelDepartment);

        switch (error) {
            case 0:

                if(getActivity() != null){
                    // On success, updates the analytics user property from the manager's user, so
                    // it reflects the new department.
                    AnalyticsUtils.updateAccountUserProperty(((MenuActivity)getActivity()).getFirebaseAnalytics(), manager.getUser(), "user_department");
                }

                break;
            case Constants.HTTP_RESPONSE_CODE_ERROR_BIRTHDATE_INVALID_2:
                errorDescription = getString(R.string.birthdateInvalid);
                break;
            case Constants.HTTP_RESPONSE_CODE_ERROR_AGE_NOT_ALLOWED_2:
                errorDescription = getString(R.string.minorsNotAllowed);
                break;
            case Constants.HTTP_RESPONSE_CODE_ERROR_AGE_NOT_ALLOWED:
                errorDescription = getString(R.string.minorsNotAllowed);
                break;
            default:
                errorDescription = getString(R.string.httpFailure);
                break;
        }

        // A failure sends the message to the handler for display; the button is re-enabled there.
        if (!TextUtils.isEmpty(errorDescription)) {
            Message msg = new Message();
            msg.arg1 = MSG_TYPE_ERROR;
            msg.obj = errorDescription;
            getHandler().sendMessage(msg);

        } else {
            // Stores the submitted password under the same key loadUserData reads, then tells the
            // handler to go back to settings; the handler ignores obj on this path.
            appPreferences.setStringPrefs("PREFERENCES_PASSWORD", account.getPassword());

            Message msg = new Message();
            msg.arg1 = MSG_TYPE_ENDCONNECT;
            msg.obj = errorDescription;
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Used by the worker threads to reach the main-looper handler created in onCreateView.
     */
    private Handler getHandler() {
        return handlerMessage;
    }

}
