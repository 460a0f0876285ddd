/*
 * Shows the profile search form, saves every change to the application preferences, and keeps a
 * count of matching profiles up to date as the user edits. The preferences are the shared state:
 * getCriteriaFromPreferences turns them into a CriteriaUser, both to fill the form and to ask for
 * the live count. The count, the countries and the departments are fetched on plain threads. Each
 * thread posts a Message whose arg1 names the job to a main-looper handler, and that handler calls
 * updateView on the UI thread. The country list loads once the view exists, and each country
 * chosen loads its departments. The search button checks the ages and distance, saves, and
 * replaces the content frame with the results fragment.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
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
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.Department;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Search fragment class: the criteria form (drawer entry 2 before a search is launched). The
 * criteria are kept in the PREFERENCES_CRITERIA_* preferences, the number of matching profiles is
 * shown as they change, and the search opens ResultFragment.
 */
public class SearchFragment extends Fragment {

    /**
     * Values put in Message.arg1 by the background threads; updateView switches on them to know
     * which job has finished.
     */
    private static final int MSG_TYPE_COUNT = 1;
    private static final int MSG_TYPE_END_LOAD_COUNTRIES = 2;
    private static final int MSG_TYPE_END_LOAD_DEPARTMENTS = 3;

    /** Values of the service type spinner items (-1: any; 1 chat, 2 dating, 3 both) */
    private static final int[] SERVICE_TYPES = {-1, 1, 2, 3};
    /** Values of the dating type spinner items (-1: any; 1 fun, 2 serious, 3 both) */
    private static final int[] DATING_TYPES = {-1, 1, 2, 3};

    /** Selected menu */
    private int rootFragment;
    /**
     * Number of the last count asked; an older count that arrives later is not shown.
     */
    private int countRequest;

    /**
     * Read again in onResume, so the fragment always uses the application's current manager.
     */
    private Manager manager;
    private AppPreferences appPreferences;
    /**
     * Created in onCreate, before onCreateView starts any thread that posts to it.
     */
    private WeakRefHandler weakRefHandler;

    private RadioGroup radioGroupSex;
    private EditText editTextAgeMin;
    private EditText editTextAgeMax;
    private Spinner spinnerServiceType;
    private Spinner spinnerDatingType;
    private RadioGroup radioGroupPlace;
    private LinearLayout linearLayoutDistance;
    private EditText editTextDistanceMax;
    private LinearLayout linearLayoutCountry;
    private Spinner spinnerCountry;
    private Spinner spinnerDepartment;
    private CheckBox checkBoxOnlyOnline;
    private CheckBox checkBoxProfilePicture;
    private CheckBox checkBoxPublicAlbum;
    private TextView textViewCount;
    private Button buttonSearch;
    private ProgressBar progressBarWait;

    /** Countries listed in the country spinner, after its first item "all countries" */
    private List<Country> countries = new ArrayList<>();
    /** Departments listed in the department spinner, after its first item "all regions" */
    private List<Department> departments = new ArrayList<>();
    /** Country whose departments are listed */
    private String departmentsCountryIso3;
    /** True while the form is being filled from the preferences: no save, no count */
    private boolean isLoadingForm;

    //------------------------
    // FACTORY
    //------------------------

    /**
     * SearchFragment factory
     *
     * @param rootFragment Selected menu
     * @return SearchFragment instance
     */
    public static SearchFragment newInstance(int rootFragment) {
        // onCreate reads the ROOT_FRAGMENT argument back and uses 4 when it is absent.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt("ROOT_FRAGMENT", rootFragment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the search criteria from the saved preferences (the form's last state). Missing values
     * give a search of everybody aged 18 to 99, online only.
     *
     * @param appPreferences Application preferences
     * @return Search criteria
     */
    public static CriteriaUser getCriteriaFromPreferences(AppPreferences appPreferences) {
        CriteriaUser criteriaUser = new CriteriaUser();
        int sex = -1;
        try {
            // A saved value that does not parse as an int leaves -1, which loadForm shows as the
            // "all" radio button.
            sex = Integer.parseInt(appPreferences.getStringPrefs("PREFERENCES_CRITERIA_SEX"));
        } catch (NumberFormatException e) {
            // Not saved yet: both
        }
        // The men-only app forces 0 whatever was saved; its sex radio group is hidden in
        // initComponents.
        if (ChatApplication.getInstance().getManager().isAppOnlyForMan()) {
            sex = 0;
        }
        criteriaUser.setGender(sex);
        int ageMin = appPreferences.getIntPrefs("PREFERENCES_CRITERIA_MINAGE");
        int ageMax = appPreferences.getIntPrefs("PREFERENCES_CRITERIA_MAXAGE");
        // A stored value of zero or less falls back to the constant bound; for example a MINAGE of
        // 0 gives Constants.SEARCH_MIN_AGE.
        criteriaUser.setAgeMin(ageMin > 0 ? ageMin : Constants.SEARCH_MIN_AGE);
        criteriaUser.setAgeMax(ageMax > 0 ? ageMax : Constants.SEARCH_MAX_AGE);
        int serviceType = appPreferences.getIntPrefs("PREFERENCES_SERVICE_TYPE");
        int datingType = appPreferences.getIntPrefs("PREFERENCES_CRITERIA_TYPE");
        // Zero or a negative value becomes -1, the first item of SERVICE_TYPES and DATING_TYPES.
        criteriaUser.setServiceType(serviceType > 0 ? serviceType : -1);
        criteriaUser.setDatingType(datingType > 0 ? datingType : -1);
        // Distance takes priority when both place flags are true, and then no country or
        // department is sent. For example, 25 km saved becomes 25000.
        if (appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_BYDISTANCE")) {
            // Entered in km, sent in metres
            criteriaUser.setDistanceMax(appPreferences.getIntPrefs("PREFERENCES_CRITERIA_MAXDISTANCE") * 1000);
        } else if (appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_BYCOUNTRYANDDPT")) {
            // This key is spelled IOS3, and saveCriteria and loadSpinnerCountry must use exactly
            // the same spelling.
            String iso3 = appPreferences.getStringPrefs("PREFERENCES_CRITERIA_COUNTRY_IOS3");
            // An empty saved value is sent as null rather than as an empty string, and the same
            // holds for the department.
            criteriaUser.setCountryISO3(TextUtils.isEmpty(iso3) ? null : iso3);
            String department = appPreferences.getStringPrefs("PREFERENCES_CRITERIA_DEPARTMENT_IDENTIFIER");
            criteriaUser.setSubdivisions(TextUtils.isEmpty(department) ? null : department);
        }
        criteriaUser.setOnlyOnline(appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_ONLY_ONLINE", true));
        criteriaUser.setHasProfilePicture(appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_PROFIL_PICTURE"));
        // The key name is used exactly as written here, in saveCriteria and in
        // getCriteriaFromPreferences, so the three must stay identical.
        criteriaUser.setHasPublicAlbum(appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_NLY_WITH_ALBUMS"));
        return criteriaUser;
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ChatApplication.getInstance().getManager();
        appPreferences = new AppPreferences(ChatApplication.getContext());
        weakRefHandler = new WeakRefHandler(this);
        // The no-argument form (MenuActivity's default entry) is the search screen too.
        rootFragment = getArguments() != null ? getArguments().getInt("ROOT_FRAGMENT", 4) : 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
        // Without this call onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        // initComponents must come first because the other steps use its fields. loadForm runs
        // before onClickEvent, so filling the form cannot trigger the save-and-count listeners.
        // The first refreshCount uses the saved criteria.
        initComponents(rootView);
        loadForm();
        onClickEvent();
        loadCountries();
        refreshCount();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        manager = ChatApplication.getInstance().getManager();
        if (getActivity() != null) {
            // The host activity is cast to MenuActivity here and in several other methods, so the
            // fragment must be hosted by a MenuActivity.
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), AnalyticsUtils.FIREBASE_SCREEN_NAME_SEARCH, getClass().getSimpleName());
            // The title comes from NavigationUtils with the same 5 that search passes to
            // ResultFragment.newInstance, together with the menu stored in onCreate.
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(NavigationUtils.getTitle(5, rootFragment)));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The overflow menu item is disabled while this form is shown.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    //------------------------
    // METHODS
    //------------------------

    private void initComponents(ViewGroup rootView) {
        radioGroupSex = rootView.findViewById(R.id.radioGroupSearchSex);
        editTextAgeMin = rootView.findViewById(R.id.editTextSearchAgeMin);
        editTextAgeMax = rootView.findViewById(R.id.editTextSearchAgeMax);
        spinnerServiceType = rootView.findViewById(R.id.spinnerSearchServiceType);
        spinnerDatingType = rootView.findViewById(R.id.spinnerSearchDatingType);
        radioGroupPlace = rootView.findViewById(R.id.radioGroupSearchPlace);
        linearLayoutDistance = rootView.findViewById(R.id.linearLayoutSearchDistance);
        editTextDistanceMax = rootView.findViewById(R.id.editTextSearchDistanceMax);
        linearLayoutCountry = rootView.findViewById(R.id.linearLayoutSearchCountry);
        spinnerCountry = rootView.findViewById(R.id.spinnerSearchCountry);
        spinnerDepartment = rootView.findViewById(R.id.spinnerSearchDepartment);
        checkBoxOnlyOnline = rootView.findViewById(R.id.checkBoxSearchOnlyOnline);
        checkBoxProfilePicture = rootView.findViewById(R.id.checkBoxSearchProfilePicture);
        checkBoxPublicAlbum = rootView.findViewById(R.id.checkBoxSearchPublicAlbum);
        textViewCount = rootView.findViewById(R.id.textViewSearchCount);
        buttonSearch = rootView.findViewById(R.id.buttonSearch);
        progressBarWait = rootView.findViewById(R.id.progressBarSearchWait);

        // The men-only app searches men only.
        radioGroupSex.setVisibility(manager.isAppOnlyForMan() ? View.GONE : View.VISIBLE);

        // The item order must match SERVICE_TYPES and DATING_TYPES, because a spinner position is
        // used as an index into those arrays in loadForm and saveCriteria.
        spinnerServiceType.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new String[]{
                getString(R.string.searchAny), getString(R.string.searchServiceTypeChat), getString(R.string.searchServiceTypeDating), getString(R.string.searchServiceTypeAll)}));
        spinnerDatingType.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new String[]{
                getString(R.string.searchAny), getString(R.string.searchDatingTypeFun), getString(R.string.searchDatingTypeSerious), getString(R.string.searchDatingTypeAll)}));
    }

    /**
     * Fills the form from the saved criteria
     */
    private void loadForm() {
        // While this flag is true, onCriteriaChanged neither saves nor counts, so changes made by
        // the code are not taken for user edits.
        isLoadingForm = true;
        CriteriaUser criteriaUser = getCriteriaFromPreferences(appPreferences);
        // A gender of 0 is men and 1 is women; any other value, such as the -1 default, checks
        // "all".
        switch (criteriaUser.getGender()) {
            case 0:
                radioGroupSex.check(R.id.radioButtonSearchSexMan);
                break;
            case 1:
                radioGroupSex.check(R.id.radioButtonSearchSexWoman);
                break;
            default:
                radioGroupSex.check(R.id.radioButtonSearchSexAll);
                break;
        }
        editTextAgeMin.setText(String.valueOf(criteriaUser.getAgeMin()));
        editTextAgeMax.setText(String.valueOf(criteriaUser.getAgeMax()));
        // A saved value is turned into a spinner position: service type 2 selects item 2. A value
        // missing from the array gives -1, which Math.max turns into item 0, "any".
        spinnerServiceType.setSelection(Math.max(0, indexOf(SERVICE_TYPES, criteriaUser.getServiceType().intValue())));
        spinnerDatingType.setSelection(Math.max(0, indexOf(DATING_TYPES, criteriaUser.getDatingType().intValue())));
        // The place flags are read in the same order as getCriteriaFromPreferences, so distance
        // wins when both are true.
        if (appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_BYDISTANCE")) {
            radioGroupPlace.check(R.id.radioButtonSearchPlaceDistance);
        } else if (appPreferences.getBooleanPrefs("PREFERENCES_CRITERIA_BYCOUNTRYANDDPT")) {
            radioGroupPlace.check(R.id.radioButtonSearchPlaceCountry);
        } else {
            radioGroupPlace.check(R.id.radioButtonSearchPlaceAll);
        }
        int distanceMax = appPreferences.getIntPrefs("PREFERENCES_CRITERIA_MAXDISTANCE");
        // A saved distance of 0 shows an empty field rather than "0".
        editTextDistanceMax.setText(distanceMax > 0 ? String.valueOf(distanceMax) : "");
        // This runs after the place radio is checked, so only the matching distance or country
        // block is visible.
        updatePlaceVisibility();
        checkBoxOnlyOnline.setChecked(criteriaUser.isOnlyOnline());
        checkBoxProfilePicture.setChecked(criteriaUser.isHasProfilePicture());
        checkBoxPublicAlbum.setChecked(criteriaUser.isHasPublicAlbum());
        // The country and department spinners are not filled here; they are filled when their
        // lists arrive in loadSpinnerCountry and loadSpinnerDepartment.
        isLoadingForm = false;
    }

    /**
     * Linear search that returns the first index holding the value, or -1 if there is none;
     * callers clamp -1 to 0.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the block for the checked place option is shown; "all" hides both.
     */
    private void updatePlaceVisibility() {
        int placeId = radioGroupPlace.getCheckedRadioButtonId();
        linearLayoutDistance.setVisibility(placeId == R.id.radioButtonSearchPlaceDistance ? View.VISIBLE : View.GONE);
        linearLayoutCountry.setVisibility(placeId == R.id.radioButtonSearchPlaceCountry ? View.VISIBLE : View.GONE);
    }

    private void onClickEvent() {
        // One listener serves both radio groups. For the sex group the visibility update leaves
        // the place blocks as they were.
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePlaceVisibility();
                onCriteriaChanged();
            }
        };
        radioGroupSex.setOnCheckedChangeListener(radioListener);
        radioGroupPlace.setOnCheckedChangeListener(radioListener);

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onCriteriaChanged();
            }
        };
        checkBoxOnlyOnline.setOnCheckedChangeListener(checkListener);
        checkBoxProfilePicture.setOnCheckedChangeListener(checkListener);
        checkBoxPublicAlbum.setOnCheckedChangeListener(checkListener);

        // Numbers are taken when the field loses the focus
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Nothing happens when the field gains focus; the value is saved and counted once
                // it loses focus, not on every key.
                if (!hasFocus) {
                    onCriteriaChanged();
                }
            }
        };
        editTextAgeMin.setOnFocusChangeListener(focusListener);
        editTextAgeMax.setOnFocusChangeListener(focusListener);
        editTextDistanceMax.setOnFocusChangeListener(focusListener);

        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A country change first asks for that country's departments, then saves and
                // counts like any other spinner.
                if (parent == spinnerCountry) {
                    loadDepartments();
                }
                onCriteriaChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spinnerServiceType.setOnItemSelectedListener(spinnerListener);
        spinnerDatingType.setOnItemSelectedListener(spinnerListener);
        spinnerCountry.setOnItemSelectedListener(spinnerListener);
        spinnerDepartment.setOnItemSelectedListener(spinnerListener);

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    /**
     * This is the single entry point for user edits; each one saves every field and starts a new
     * count.
     */
    private void onCriteriaChanged() {
        if (!isLoadingForm) {
            saveCriteria();
            refreshCount();
        }
    }

    /**
     * Saves the form under the PREFERENCES_CRITERIA_* keys, with the types AnalyticsUtils reads
     */
    private void saveCriteria() {
        // Sex is stored as a string ("-1", "0" or "1") while the other numbers are stored as ints,
        // matching how getCriteriaFromPreferences reads them.
        String sex = "-1";
        if (radioGroupSex.getCheckedRadioButtonId() == R.id.radioButtonSearchSexMan) {
            sex = "0";
        } else if (radioGroupSex.getCheckedRadioButtonId() == R.id.radioButtonSearchSexWoman) {
            sex = "1";
        }
        appPreferences.setStringPrefs("PREFERENCES_CRITERIA_SEX", sex);
        // An empty or non-numeric age field saves the constant bound instead; for example "" saves
        // Constants.SEARCH_MIN_AGE.
        appPreferences.setIntPrefs("PREFERENCES_CRITERIA_MINAGE", parseInt(editTextAgeMin, Constants.SEARCH_MIN_AGE));
        appPreferences.setIntPrefs("PREFERENCES_CRITERIA_MAXAGE", parseInt(editTextAgeMax, Constants.SEARCH_MAX_AGE));
        // Math.max turns AdapterView.INVALID_POSITION (-1), meaning nothing is selected, into item
        // 0.
        appPreferences.setIntPrefs("PREFERENCES_SERVICE_TYPE", SERVICE_TYPES[Math.max(0, spinnerServiceType.getSelectedItemPosition())]);
        appPreferences.setIntPrefs("PREFERENCES_CRITERIA_TYPE", DATING_TYPES[Math.max(0, spinnerDatingType.getSelectedItemPosition())]);

        int placeId = radioGroupPlace.getCheckedRadioButtonId();
        // The two flags are exclusive; the "all" option saves both as false.
        appPreferences.setBooleanPrefs("PREFERENCES_CRITERIA_BYDISTANCE", placeId == R.id.radioButtonSearchPlaceDistance);
        appPreferences.setBooleanPrefs("PREFERENCES_CRITERIA_BYCOUNTRYANDDPT", placeId == R.id.radioButtonSearchPlaceCountry);
        // A blank distance field saves 0, which loadForm then shows as an empty field.
        appPreferences.setIntPrefs("PREFERENCES_CRITERIA_MAXDISTANCE", parseInt(editTextDistanceMax, 0));
        // Spinner item 0 is "all"
        int countryPosition = spinnerCountry.getSelectedItemPosition();
        // Spinner positions are one ahead of the list; for example position 3 saves
        // countries.get(2).
        if (countryPosition > 0 && countryPosition <= countries.size()) {
            appPreferences.setStringPrefs("PREFERENCES_CRITERIA_COUNTRY_IOS3", countries.get(countryPosition - 1).getIsoApha3Code());
        } else if (!countries.isEmpty()) {
            appPreferences.setStringPrefs("PREFERENCES_CRITERIA_COUNTRY_IOS3", "");
        }
        int departmentPosition = spinnerDepartment.getSelectedItemPosition();
        if (departmentPosition > 0 && departmentPosition <= departments.size()) {
            appPreferences.setStringPrefs("PREFERENCES_CRITERIA_DEPARTMENT_IDENTIFIER", departments.get(departmentPosition - 1).getIdentifier());
        } else if (spinnerDepartment.getAdapter() != null) {
            appPreferences.setStringPrefs("PREFERENCES_CRITERIA_DEPARTMENT_IDENTIFIER", "");
        }

        appPreferences.setBooleanPrefs("PREFERENCES_CRITERIA_ONLY_ONLINE", checkBoxOnlyOnline.isChecked());
        appPreferences.setBooleanPrefs("PREFERENCES_CRITERIA_PROFIL_PICTURE", checkBoxProfilePicture.isChecked());
        appPreferences.setBooleanPrefs("PREFERENCES_CRITERIA_NLY_WITH_ALBUMS", checkBoxPublicAlbum.isChecked());
    }

    /**
     * The text is trimmed before parsing, so " 25 " gives 25, while "" or "abc" gives
     * defaultValue.
     */
    private static int parseInt(EditText editText, int defaultValue) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Asks the number of profiles matching the saved criteria
     */
    private void refreshCount() {
        // The criteria are read back from the preferences, so the count matches what was just
        // saved and not the raw text in the fields.
        final CriteriaUser criteriaUser = getCriteriaFromPreferences(appPreferences);
        // The number is incremented on the UI thread before the thread starts; for example, if the
        // answer to request 3 arrives after request 4 was made, updateView drops it.
        final int request = ++countRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // It stays -1 if the call throws, and updateView then clears the count text.
                int count = -1;
                try {
                    count = manager.getProfilesCount(criteriaUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.arg1 = MSG_TYPE_COUNT;
                message.arg2 = count;
                // The request number is boxed into obj; updateView unboxes it to compare with
                // countRequest.
                message.obj = request;
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    private void loadCountries() {
        // The progress bar is hidden again when MSG_TYPE_END_LOAD_COUNTRIES is handled.
        ViewUtils.activeProgressBar(progressBarWait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The return value is not used; on the UI thread, loadSpinnerCountry reads
                    // manager.getCountryList() instead.
                    manager.getCountries();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent even when the call failed, so the progress bar is always
                // hidden and the spinner is filled with whatever list the manager holds.
                Message message = new Message();
                message.arg1 = MSG_TYPE_END_LOAD_COUNTRIES;
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    private void loadSpinnerCountry() {
        // A copy is kept, so the spinner positions stay tied to this list even if the manager's
        // list changes.
        countries = manager.getCountryList() != null ? new ArrayList<>(manager.getCountryList()) : new ArrayList<Country>();
        // The saved country, or else the user's own country, is preselected.
        String iso3 = appPreferences.getStringPrefs("PREFERENCES_CRITERIA_COUNTRY_IOS3");
        if (TextUtils.isEmpty(iso3) && manager.getUser() != null) {
            iso3 = manager.getUser().getCountry();
        }
        // Filling the spinner can select a country; the flag keeps that selection from being saved
        // as a user edit.
        isLoadingForm = true;
        ViewUtils.fillCountrySpinner(getActivity(), spinnerCountry, countries, iso3);
        isLoadingForm = false;
        // This lists the departments of whatever country the fill selected.
        loadDepartments();
    }

    private void loadDepartments() {
        int countryPosition = spinnerCountry.getSelectedItemPosition();
        // Position 0 ("all countries") or a position outside the list gives null; for example
        // position 2 gives the code of countries.get(1).
        final String iso3 = countryPosition > 0 && countryPosition <= countries.size() ? countries.get(countryPosition - 1).getIsoApha3Code() : null;
        // Nothing is fetched when the departments already listed belong to this country, for
        // example when the spinner listener fires again for the same selection.
        if (TextUtils.equals(iso3, departmentsCountryIso3) && spinnerDepartment.getAdapter() != null) {
            return;
        }
        departmentsCountryIso3 = iso3;
        // With no country chosen, the department spinner holds only its "all regions" item and no
        // thread is started.
        if (iso3 == null) {
            loadSpinnerDepartment(null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.getDepartments(iso3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.arg1 = MSG_TYPE_END_LOAD_DEPARTMENTS;
                // The country code travels with the message, so updateView can drop an answer for
                // a country that is no longer selected.
                message.obj = iso3;
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    private void loadSpinnerDepartment(List<Department> list) {
        // A null list gives an empty copy, so the spinner still gets its "all" item.
        departments = list != null ? new ArrayList<>(list) : new ArrayList<Department>();
        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.searchAllDepartments));
        String identifier = appPreferences.getStringPrefs("PREFERENCES_CRITERIA_DEPARTMENT_IDENTIFIER");
        int selection = 0;
        for (int i = 0; i < departments.size(); i++) {
            labels.add(departments.get(i).getLabel());
            // The comparison ignores case; a null saved identifier matches nothing
            // (equalsIgnoreCase returns false for null), so "all" stays selected.
            if (departments.get(i).getIdentifier().equalsIgnoreCase(identifier)) {
                // The shift is for the "all" item; a match at index 4 selects position 5.
                selection = i + 1;
            }
        }
        isLoadingForm = true;
        // Setting a new adapter and selection can fire the spinner listener; the flag keeps that
        // from being saved as a user edit.
        spinnerDepartment.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, labels));
        spinnerDepartment.setSelection(selection);
        isLoadingForm = false;
    }

    /**
     * Validates the form, then shows the profiles found
     */
    private void search() {
        // An empty or non-numeric field gives -1, which fails the minimum-age check below.
        int ageMin = parseInt(editTextAgeMin, -1);
        int ageMax = parseInt(editTextAgeMax, -1);
        // For example, ages 30 and 25 fail because the minimum is above the maximum; the bounds
        // are the same constants used as defaults.
        if (ageMin < Constants.SEARCH_MIN_AGE || ageMax > Constants.SEARCH_MAX_AGE || ageMin > ageMax) {
            ViewUtils.alert(getString(R.string.searchAgeInvalid));
            return;
        }
        if (radioGroupPlace.getCheckedRadioButtonId() == R.id.radioButtonSearchPlaceDistance) {
            int distance = parseInt(editTextDistanceMax, -1);
            // The value is entered in km and compared in metres; 0 or an empty field is rejected.
            if (distance <= 0 || distance * 1000 > Constants.DISTANCE_MAX) {
                ViewUtils.alert(getString(R.string.searchDistanceInvalid));
                return;
            }
        }
        // The form is saved again before leaving, because the last field edited may not have lost
        // focus and so may not have been saved yet.
        saveCriteria();
        if (getActivity() == null) {
            return;
        }
        MenuActivity menuActivity = (MenuActivity) getActivity();
        try {
            // A failure while logging the criteria does not stop the search.
            AnalyticsUtils.trackSearchCriteriaEvent(menuActivity.getFirebaseAnalytics(), appPreferences);
        } catch (Exception e) {
            // Analytics only
        }
        // The drawer's search entry now opens the results
        menuActivity.setSearchLaunched(true);
        // The results fragment is shown with the same 5 that onResume uses for the title.
        ResultFragment fragment = ResultFragment.newInstance(5);
        FragmentManager fragmentManager = menuActivity.getSupportFragmentManager();
        try {
            // The back stack entry lets Back return to this form, and the animations are reversed
            // on the way back.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (IllegalStateException e) {
            // commit throws IllegalStateException once the activity's state has been saved; the
            // same transaction is then committed allowing state loss.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        menuActivity.incrCounterAction();
    }

    private void updateView(Message message) {
        // Messages from threads can arrive after the fragment is detached, when its views and
        // getString can no longer be used.
        if (!isAdded()) {
            return;
        }
        switch (message.arg1) {
            case MSG_TYPE_COUNT:
                // Only the answer to the latest request is shown.
                if ((Integer) message.obj != countRequest) {
                    break;
                }
                // -1: the count failed, nothing is shown
                textViewCount.setText(message.arg2 >= 0 ? getString(R.string.searchCount, message.arg2) : "");
                break;
            case MSG_TYPE_END_LOAD_COUNTRIES:
                // This hides the bar shown by loadCountries, whether or not the load succeeded.
                ViewUtils.activeProgressBar(progressBarWait, false);
                loadSpinnerCountry();
                break;
            case MSG_TYPE_END_LOAD_DEPARTMENTS:
                // A late answer for another country is dropped.
                if (TextUtils.equals((String) message.obj, departmentsCountryIso3)) {
                    // The list is read from the manager, which the thread's getDepartments call
                    // was run to fill.
                    loadSpinnerDepartment(manager.getDepartmentList());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static, so queued messages do not keep the fragment alive through an implicit outer
     * reference.
     */
    private static class WeakRefHandler extends Handler {
        private final WeakReference<SearchFragment> weakReference;

        private WeakRefHandler(SearchFragment fragment) {
            // The main looper makes updateView run on the UI thread, whichever thread sent the
            // message.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Once the fragment has been garbage-collected, messages for it are dropped.
            SearchFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.updateView(message);
            }
        }
    }
}
