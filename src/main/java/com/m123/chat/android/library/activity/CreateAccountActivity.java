/*
 * Runs the sign-up form and then signs the new account in. A background thread fetches the
 * countries and the device position, and a message with arg1 9 makes updateView fill the country
 * spinner with the matching country preselected. Each country selection starts a second thread for
 * that country's departments, whose message with arg1 10 fills or hides the department row. Each
 * load disables the create button and shows progress until its spinner is set. On click,
 * validateForm builds an Account or shows the first error, and createAccount checks the e-mail
 * domain, creates the profile and signs in on an io thread before going to the menu or showing an
 * error toast.
 */
package com.m123.chat.android.library.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.Country;
import com.m123.chat.android.library.bean.Department;
import com.m123.chat.android.library.bean.UserIdentifiers;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.DateUtils;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.MobileUtils;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Sign-up form. The e-mail domain is checked, the profile is created, and the new account is
 * signed in and taken to the menu. Countries and departments come from the server; the ones of
 * the device's position are preselected.
 */
public class CreateAccountActivity extends SignInActivity {

    /**
     * arg1 codes of this screen, after SignInActivity's 1 to 8.
     */
    private static final int MSG_TYPE_END_LOAD_COUNTRIES = 9;
    /**
     * Posted by the department loader's thread once the Manager's department list for the chosen
     * country is refreshed, or once the fetch has failed.
     */
    private static final int MSG_TYPE_END_LOAD_DEPARTMENTS = 10;

    /**
     * The protected views are the ones a subclass can prefill after super.onCreate has bound them,
     * as CreateSocialAccountActivity does with the mail, nickname and gender.
     */
    protected EditText editTextCreateAccountPseudo;
    protected EditText editTextCreateAccountPassword;
    protected EditText editTextCreateAccountMail;
    protected CheckBox checkBoxCreateAccountMan;
    protected CheckBox checkBoxCreateAccountWoman;
    private EditText editTextCreateAccountBirthDate;
    private Spinner spinnerCreateAccountCountry;
    private LinearLayout linearLayoutCreateAccountDepartment;
    private Spinner spinnerCreateAccountDepartment;
    private EditText editTextCreateAccountHeight;
    private EditText editTextCreateAccountWeight;
    private CheckBox checkBoxCreateAccountSendMail;
    private CheckBox checkBoxCreateAccountOptinPartner;
    private Button buttonCreateAccount;

    /**
     * Birth date as picked, with the month from 1 to 12. All three stay 0 until the picker sets a
     * date, and both validateForm and showDatePickerDialog read a 0 as no date chosen.
     */
    private int birthDateDay;
    private int birthDateMonth;
    private int birthDateYear;
    /**
     * Built in the same loop as the country spinner's labels, so a spinner position indexes this
     * list directly. Rebuilt by each loadSpinnerCountry.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * Null until the country spinner reports a selection, and validateForm refuses the form while
     * it is null.
     */
    private Country selectedCountry;
    /**
     * Null when the country has no departments or while its list is loading, because the country
     * listener clears it on every change.
     */
    private Department selectedDepartment;
    /**
     * Country code and subdivision id of the device's position, or null.
     */
    private String[] localization;

    /**
     * The layout must be set before initComponents looks up the views. The listeners must be in
     * place before loadCountries, because filling the country spinner relies on the country
     * listener to start the department load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account);

        initComponents();

        onClickListener();

        loadCountries();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreenView(firebaseAnalytics, getScreenName(), getClass().getSimpleName());
    }

    /**
     * CreateSocialAccountActivity overrides this so that the screen-view event tells social
     * sign-ups apart.
     */
    protected String getScreenName() {
        return "Create Account";
    }

    /**
     * Sent with the sign-up analytics event once the profile is created. It is overridden for
     * social sign-ups.
     */
    protected String getSignupMethod() {
        return "email";
    }

    /**
     * Called on the main thread once the new account is signed in.
     */
    protected void onAccountSignedIn() {
    }

    /**
     * Binds every view, hides the progress bar, hides the gender row in the men-only app and
     * applies the app typeface to the text views.
     */
    private void initComponents() {
        TextView textViewCreateAccountTitle = findViewById(R.id.textViewCreateAccountTitle);
        LinearLayout linearLayoutCreateAccountGender = findViewById(R.id.linearLayoutCreateAccountGender);
        editTextCreateAccountPseudo = findViewById(R.id.editTextCreateAccountPseudo);
        editTextCreateAccountPassword = findViewById(R.id.editTextCreateAccountPassword);
        editTextCreateAccountMail = findViewById(R.id.editTextCreateAccountMail);
        checkBoxCreateAccountMan = findViewById(R.id.checkBoxCreateAccountMan);
        checkBoxCreateAccountWoman = findViewById(R.id.checkBoxCreateAccountWoman);
        editTextCreateAccountBirthDate = findViewById(R.id.editTextCreateAccountBirthDate);
        spinnerCreateAccountCountry = findViewById(R.id.spinnerCreateAccountCountry);
        linearLayoutCreateAccountDepartment = findViewById(R.id.linearLayoutCreateAccountDepartment);
        spinnerCreateAccountDepartment = findViewById(R.id.spinnerCreateAccountDepartment);
        editTextCreateAccountHeight = findViewById(R.id.editTextCreateAccountHeight);
        editTextCreateAccountWeight = findViewById(R.id.editTextCreateAccountWeight);
        checkBoxCreateAccountSendMail = findViewById(R.id.checkBoxCreateAccountSendMail);
        checkBoxCreateAccountOptinPartner = findViewById(R.id.checkBoxCreateAccountOptinPartner);
        buttonCreateAccount = findViewById(R.id.buttonCreateAccount);

        this.progressBar = findViewById(R.id.progressBarCreateAccount);
        ViewUtils.activeProgressBar(this.progressBar, false);

        // In the men-only app the gender is always man.
        if (manager.isAppOnlyForMan()) {
            linearLayoutCreateAccountGender.setVisibility(View.GONE);
        }

        // The list only carries the views to updateTypeFace and is cleared afterwards.
        List<TextView> textViews = new ArrayList<>(Arrays.asList(textViewCreateAccountTitle, editTextCreateAccountPseudo, editTextCreateAccountPassword,
                editTextCreateAccountMail, checkBoxCreateAccountMan, checkBoxCreateAccountWoman, editTextCreateAccountBirthDate, editTextCreateAccountHeight,
                editTextCreateAccountWeight, checkBoxCreateAccountSendMail, checkBoxCreateAccountOptinPartner, buttonCreateAccount));
        ViewUtils.updateTypeFace(textViews);
        textViews.clear();
    }

    /**
     * Wires the paired gender boxes, the date picker, both spinners and the submit button. The
     * country listener chains into the department load, so changing the country always refreshes
     * the departments.
     */
    private void onClickListener() {
        // The two gender boxes act as a pair, as in the account settings.
        checkBoxCreateAccountMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxCreateAccountWoman.setChecked(false);
            }
        });

        checkBoxCreateAccountWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxCreateAccountMan.setChecked(false);
            }
        });

        editTextCreateAccountBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        spinnerCreateAccountCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into countries because both the list and the spinner
                // labels were filled in one loop.
                selectedCountry = countries.get(position);
                // Cleared so that a department of the previous country cannot pass validation
                // while the new country's list is loading.
                selectedDepartment = null;
                loadDepartments();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerCreateAccountDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter, whose items are the Department objects themselves.
                selectedDepartment = (Department) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails or there is no connection, the button stays enabled and
                // nothing is sent. validateForm has already shown its own toast in the first case.
                KeyboardUtils.hide(getCurrentFocus());
                Account account = validateForm();
                if (account != null && ConnectivityUtils.isConnectedAndAvailable()) {
                    // Disabled to block a second submit. After a failure createAccount calls
                    // messageEnd, and the MSG_TYPE_END case of updateView enables the button
                    // again.
                    buttonCreateAccount.setEnabled(false);
                    ViewUtils.activeProgressBar(progressBar, true);
                    createAccount(account);
                }
            }
        });
    }

    /**
     * Countries, then the position's country and subdivision. Failures are only logged: the
     * spinner shows whatever list the Manager holds.
     */
    private void loadCountries() {
        // Disabled while the countries load, so the form cannot be sent before a country list
        // exists.
        buttonCreateAccount.setEnabled(false);
        ViewUtils.activeProgressBar(progressBar, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The return value is not kept. loadSpinnerCountry reads the list back through
                    // manager.getCountryList().
                    manager.getCountries();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Written on this worker thread and read on the UI thread only after the
                    // message below has been handled.
                    localization = manager.getCountryAndSubdivision();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even when both calls failed, so the screen always leaves its loading
                // state.
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_END_LOAD_COUNTRIES;
                sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fills countries and the labels in one pass and selects the country whose getIsoApha3Code
     * equals localization[0], ignoring case. For example, with the list [BEL, FRA, CHE] and
     * localization[0] equal to "fra", selection becomes 1. When several countries match, the last
     * one wins, and when none matches, the first country is selected.
     */
    private void loadSpinnerCountry() {
        countries.clear();
        List<String> labels = new ArrayList<>();
        int selection = 0;
        if (manager.getCountryList() != null) {
            for (Country country : manager.getCountryList()) {
                if (localization != null && country.getIsoApha3Code().equalsIgnoreCase(localization[0])) {
                    selection = countries.size();
                }
                countries.add(country);
                labels.add(country.getLabel());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, labels);
        spinnerCreateAccountCountry.setAdapter(adapter);
        if (countries.size() > 0) {
            // The selection listener loads the departments of the selected country.
            spinnerCreateAccountCountry.setSelection(selection);
        } else {
            // With no countries there are no departments to load, so the row is hidden and the
            // button is released here. validateForm will still refuse the form for lack of a
            // country.
            linearLayoutCreateAccountDepartment.setVisibility(View.GONE);
            buttonCreateAccount.setEnabled(true);
            ViewUtils.activeProgressBar(progressBar, false);
        }
    }

    /**
     * Copies selectedCountry into a final local, so the thread fetches the departments of the
     * country chosen at call time even if the selection changes meanwhile.
     */
    private void loadDepartments() {
        final Country country = selectedCountry;
        buttonCreateAccount.setEnabled(false);
        ViewUtils.activeProgressBar(progressBar, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is read back through manager.getDepartmentList() once the message
                    // arrives.
                    manager.getDepartments(country.getIsoApha3Code());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_END_LOAD_DEPARTMENTS;
                sendMessage(msg);
            }
        }).start();
    }

    /**
     * An empty list hides the row, and the department is then not required.
     */
    private void loadSpinnerDepartment() {
        List<Department> departments = manager.getDepartmentList();
        if (departments != null && departments.size() > 0) {
            linearLayoutCreateAccountDepartment.setVisibility(View.VISIBLE);
            ArrayAdapter<Department> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, departments);
            spinnerCreateAccountDepartment.setAdapter(adapter);
            // Without a position match, the first department is preselected.
            int selection = 0;
            // The position's subdivision is used only when the chosen country is the device's own
            // country. localization[1] is compared with each identifier, ignoring case, and the
            // last match wins. For example, the identifiers [A, B, C] with localization[1] equal
            // to "b" give selection 1.
            if (localization != null && selectedCountry != null && selectedCountry.getIsoApha3Code().equalsIgnoreCase(localization[0])) {
                for (int i = 0; i < departments.size(); i++) {
                    if (departments.get(i).getIdentifier().equalsIgnoreCase(localization[1])) {
                        selection = i;
                    }
                }
            }
            spinnerCreateAccountDepartment.setSelection(selection);
            // Set directly as well, since Spinner does not report a selection that leaves the
            // position unchanged, which would leave the field null.
            selectedDepartment = departments.get(selection);
        } else {
            linearLayoutCreateAccountDepartment.setVisibility(View.GONE);
            selectedDepartment = null;
        }
        // The button and progress bar are released whether the list was shown or hidden.
        buttonCreateAccount.setEnabled(true);
        ViewUtils.activeProgressBar(progressBar, false);
    }

    /**
     * Opens the picker on the chosen date, or on today when none is set yet. The stored month goes
     * back to 0-based, so a stored 3 (March) opens the picker at month 2.
     */
    private void showDatePickerDialog() {
        int year = birthDateYear;
        int month = birthDateMonth - 1;
        int day = birthDateDay;
        // A year of 0 means no date has been picked.
        if (year == 0) {
            Calendar today = Calendar.getInstance();
            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH);
            day = today.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthDateDay = dayOfMonth;
                // DatePicker months run from 0 to 11, the fields hold 1 to 12.
                birthDateMonth = monthOfYear + 1;
                birthDateYear = year;
                changeBirthDate();
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * Month first in English, day first otherwise, as in the account settings.
     */
    private void changeBirthDate() {
        // Zero-pads the day and the month to two digits. Day 5, month 3 and year 1990 become "03
        // 05 1990" in English and "05 03 1990" in any other language.
        String day = (birthDateDay < 10 ? "0" : "") + birthDateDay;
        String month = (birthDateMonth < 10 ? "0" : "") + birthDateMonth;
        if (MobileUtils.getLanguage().equalsIgnoreCase(Locale.US.getLanguage())) {
            editTextCreateAccountBirthDate.setText(month + " " + day + " " + birthDateYear);
        } else {
            editTextCreateAccountBirthDate.setText(day + " " + month + " " + birthDateYear);
        }
    }

    /**
     * Checks run in form order and stop at the first failure, which is shown as a toast.
     *
     * @return the values to send, or null
     */
    private Account validateForm() {
        // The nickname is trimmed before both checks, so surrounding spaces neither fail the
        // regexp nor reach the server.
        String pseudo = editTextCreateAccountPseudo.getText().toString().trim();
        if (TextUtils.isEmpty(pseudo)) {
            ViewUtils.alert(getString(R.string.pseudoEmpty));
            return null;
        }
        if (!Pattern.compile(Constants.ACCOUNT_PSEUDO_REGEXP).matcher(pseudo).matches()) {
            ViewUtils.alert(getString(R.string.pseudoInvalid));
            return null;
        }

        // The password is taken as typed, spaces included.
        String password = editTextCreateAccountPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ViewUtils.alert(getString(R.string.passwordEmpty));
            return null;
        }
        if (!Pattern.compile(Constants.ACCOUNT_PASSWORD_REGEXP).matcher(password).matches()) {
            ViewUtils.alert(getString(R.string.passwordError));
            return null;
        }

        String mail = editTextCreateAccountMail.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            ViewUtils.alert(getString(R.string.emailEmpty));
            return null;
        }
        if (!Pattern.compile(Constants.ACCOUNT_EMAIL_REGEXP, Pattern.CASE_INSENSITIVE).matcher(mail).matches()) {
            ViewUtils.alert(getString(R.string.emailInvalid));
            return null;
        }

        int sex;
        // A men-only app always sends man, even though its gender row is hidden and neither box is
        // checked.
        if (manager.isAppOnlyForMan() || checkBoxCreateAccountMan.isChecked()) {
            sex = Constants.USER_SEX_MAN;
        } else if (checkBoxCreateAccountWoman.isChecked()) {
            sex = Constants.USER_SEX_WOMAN;
        } else {
            ViewUtils.alert(getString(R.string.sexEmpty));
            return null;
        }

        // A zero in any part means the picker never set a date.
        if (birthDateDay == 0 || birthDateMonth == 0 || birthDateYear == 0) {
            ViewUtils.alert(getString(R.string.birthdateEmpty));
            return null;
        }
        // Returns the Date to send, or null when the date is refused.
        Date birthDate = DateUtils.isValidBirthDate(birthDateDay, birthDateMonth, birthDateYear);
        if (birthDate == null) {
            ViewUtils.alert(getString(R.string.birthdateInvalid));
            return null;
        }

        if (selectedCountry == null) {
            ViewUtils.alert(getString(R.string.countryInvalid));
            return null;
        }
        // A department is required only when its row is visible, which happens only when the
        // country has departments.
        if (linearLayoutCreateAccountDepartment.getVisibility() == View.VISIBLE && selectedDepartment == null) {
            ViewUtils.alert(getString(R.string.departmentInvalid));
            return null;
        }

        // A blank or non-numeric field gives -1 and is checked against the range like any other
        // number.
        int height = parseNumber(editTextCreateAccountHeight);
        if (height < Constants.ACCOUNT_HEIGHT_MIN || height > Constants.ACCOUNT_HEIGHT_MAX) {
            ViewUtils.alert(getString(R.string.heightInvalid, Constants.ACCOUNT_HEIGHT_MIN, Constants.ACCOUNT_HEIGHT_MAX));
            return null;
        }
        int weight = parseNumber(editTextCreateAccountWeight);
        if (weight < Constants.ACCOUNT_WEIGHT_MIN || weight > Constants.ACCOUNT_WEIGHT_MAX) {
            ViewUtils.alert(getString(R.string.weightInvalid, Constants.ACCOUNT_WEIGHT_MIN, Constants.ACCOUNT_WEIGHT_MAX));
            return null;
        }

        // An empty string goes as the department when the country has none.
        return new Account(pseudo, password, mail, sex, birthDate, selectedCountry.getIsoApha3Code(),
                selectedDepartment != null ? selectedDepartment.getIdentifier() : "", height, weight,
                checkBoxCreateAccountSendMail.isChecked(), checkBoxCreateAccountOptinPartner.isChecked());
    }

    /**
     * @return the number typed, or -1 when the field is empty or not a number
     */
    private int parseNumber(EditText editText) {
        // A number outside the int range also gives -1, because parseInt throws
        // NumberFormatException for it.
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * An address whose DNS or domain is refused gets code 2004 (e-mail invalid). Once the profile
     * is created, the account signs in with its new identifiers.
     */
    private void createAccount(final Account account) {
        // Both server calls run on the io scheduler. The DNS and domain check returns 2004 before
        // any profile is created.
        Single.fromCallable(new Callable<CallResult>() {
                    @Override
                    public CallResult call() {
                        if (!manager.checkDnsAndDomainEmailValid(account.mail)) {
                            return CallResult.withResult(2004);
                        }
                        // The form asks no role: the whole service (chat and dating) is asked for.
                        int errorCode = manager.createProfile(account.pseudo, account.password, account.mail, account.sex, account.birthDate,
                                account.country, account.department, account.sendMailWSite, account.height, account.weight,
                                Constants.SERVICE_TYPE_ALL, account.optinPartner).getErrorCode();
                        return CallResult.withResult(errorCode);
                    }
                })
                .flatMap(new Function<CallResult, SingleSource<CallResult>>() {
                    @Override
                    public SingleSource<CallResult> apply(CallResult callResult) {
                        // The sign-up is tracked only after the profile is created, and before the
                        // sign-in is attempted.
                        if (callResult.isSuccess()) {
                            AnalyticsUtils.trackSignupEvent(firebaseAnalytics, getSignupMethod());
                            // Signs in with the nickname and password just validated. Its
                            // CallResult replaces the creation result downstream.
                            return manager.signInUser(new UserIdentifiers(account.pseudo, account.password), null);
                        }
                        // A failed creation result passes through unchanged, so its code reaches
                        // updateErrorMessage.
                        return Single.just(callResult);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CreateAccountActivity.this)))
                .subscribe(new BiConsumer<CallResult, Throwable>() {
                    @Override
                    public void accept(CallResult result, Throwable throwable) {
                        // onAccountSignedIn runs before signInComplete, so a subclass hook takes
                        // effect before the menu opens.
                        if (throwable == null && result.isSuccess()) {
                            onAccountSignedIn();
                            signInComplete();
                        } else {
                            // An exception is reported as code 1, which signInErrorText turns into
                            // the HTTP failure text.
                            updateErrorMessage(throwable == null ? result.getResponseCode() : 1);
                            messageEnd();
                        }
                    }
                });
    }

    /**
     * Creation codes first, then the sign-in codes with the sign-in screens' texts. Code 0 shows
     * nothing.
     */
    private void updateErrorMessage(int responseCode) {
        // Maps a code to a toast. For example, 2003 shows loginAlreadyExist, 2098 falls through to
        // signInErrorText and shows activationAccountNotActivated, and an unlisted code such as
        // 9999 shows httpFailure.
        String errorMessage;
        switch (responseCode) {
            case 2001:
            case 2015:
                errorMessage = getString(R.string.minorsNotAllowed);
                break;
            case 2002:
            case 2014:
                errorMessage = getString(R.string.birthdateInvalid);
                break;
            case 2003:
                errorMessage = getString(R.string.loginAlreadyExist);
                break;
            case 2004:
                errorMessage = getString(R.string.emailInvalid);
                break;
            case 2005:
                errorMessage = getString(R.string.emailAlreadyExist);
                break;
            case 2008:
                errorMessage = getString(R.string.sexEmpty);
                break;
            default:
                errorMessage = VipEntranceActivity.signInErrorText(this, responseCode, getString(R.string.httpFailure));
                break;
        }
        // Code 0 gives an empty text, so no toast is posted.
        if (!TextUtils.isEmpty(errorMessage)) {
            Message msg = new Message();
            msg.arg1 = MSG_TYPE_TOAST;
            msg.obj = errorMessage;
            sendMessage(msg);
        }
    }

    @Override
    void signInComplete() {
        goToMenuActivity();
    }

    /**
     * Turns the loader messages into spinner setup on the UI thread. Codes not listed here do
     * nothing in this screen.
     */
    @Override
    protected void updateView(Message msg) {
        if (msg != null) {
            switch (msg.arg1) {
                // Sent after a failed creation, and it makes the form usable again.
                case MSG_TYPE_END:
                    buttonCreateAccount.setEnabled(true);
                    break;
                case MSG_TYPE_END_LOAD_COUNTRIES:
                    loadSpinnerCountry();
                    break;
                case MSG_TYPE_END_LOAD_DEPARTMENTS:
                    loadSpinnerDepartment();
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

    /**
     * Validated form values, handed to the worker thread.
     */
    private static class Account {
        /**
         * Values copied from the form once validation has passed, so the worker thread does not
         * read the views.
         */
        private final String pseudo;
        private final String password;
        private final String mail;
        private final int sex;
        private final Date birthDate;
        private final String country;
        /**
         * An empty string when the country has no departments.
         */
        private final String department;
        private final int height;
        private final int weight;
        /**
         * Taken from the send-mail box. It is passed to createProfile in a different position from
         * the field order here.
         */
        private final boolean sendMailWSite;
        private final boolean optinPartner;

        Account(String pseudo, String password, String mail, int sex, Date birthDate, String country, String department,
                int height, int weight, boolean sendMailWSite, boolean optinPartner) {
            this.pseudo = pseudo;
            this.password = password;
            this.mail = mail;
            this.sex = sex;
            this.birthDate = birthDate;
            this.country = country;
            this.department = department;
            this.height = height;
            this.weight = weight;
            this.sendMailWSite = sendMailWSite;
            this.optinPartner = optinPartner;
        }
    }
}
