/*
 * Lists users that have a position, each with place text, and opens a popup for the tapped one.
 * The users list is filled in one of two ways. For the map of given users, onCreate reads the
 * arguments once; null users are dropped in newInstance, and users without latitude or longitude
 * are dropped in addLocatedUsers. For the general map, loadUsers fetches online profiles on a new
 * thread and posts them to a main-looper handler, whose updateView replaces the list. The same
 * list backs the adapter, the item click lookup and the count text, so it is only changed on the
 * main thread and each change is followed by notifyDataSetChanged. At most one popup is kept in
 * popupWindow; it is dismissed on pause and before a new one opens.
 */
package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.GPSUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Map fragment class: where the users it is given are. No map is drawn: each user is listed with
 * the place known for him (country and department), his distance from the connected user and his
 * coordinates. A tap shows the user in a popup window. The general map (drawer entry 5) lists the
 * connected users who have a position, and its popup opens their profile; the map of one user
 * (from the chat) only shows him.
 */
public class CustomMapFragment extends Fragment {

    /**
     * Only message code handled by updateView; arg1 carries it and obj the loaded users.
     */
    private static final int MSG_TYPE_USERS_LOADED = 1;

    private Manager manager;
    private WeakRefHandler weakRefHandler;

    /** True for the general map, false for the users given by the caller */
    private boolean isGeneralMap;
    /** Selected menu */
    private int rootFragment;
    /** Users shown, all with a position */
    private final ArrayList<User> users = new ArrayList<>();

    private ListView listViewUsers;
    private TextView textViewInfo;
    private ProgressBar progressBarWait;
    private UsersAdapter usersAdapter;
    /**
     * Null whenever no popup is shown; hidePopupWindow resets it.
     */
    private PopupWindow popupWindow;

    //------------------------
    // FACTORY
    //------------------------

    /**
     * CustomMapFragment factory
     *
     * @param users        Users to show (ignored for the general map, which loads its own)
     * @param isGeneralMap True for the map of the connected users
     * @param rootFragment Selected menu
     * @return CustomMapFragment instance
     */
    public static CustomMapFragment newInstance(ArrayList<User> users, boolean isGeneralMap, int rootFragment) {
        CustomMapFragment fragment = new CustomMapFragment();
        Bundle args = new Bundle();
        // The caller's list may hold null (a user whose refresh failed)
        ArrayList<User> listUsers = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                if (user != null) {
                    listUsers.add(user);
                }
            }
        }
        // Stored as parcelable arguments, so the list, flag and menu are read back by onCreate
        // when the fragment is recreated.
        args.putParcelableArrayList("LIST_USERS", listUsers);
        // Under this key the general-map flag decides both the loading path and whether the
        // popup's profile button shows.
        args.putBoolean("INFO_WINDOW_CLICKABLE", isGeneralMap);
        args.putInt("ROOT_FRAGMENT", rootFragment);
        fragment.setArguments(args);
        return fragment;
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ChatApplication.getInstance().getManager();
        weakRefHandler = new WeakRefHandler(this);
        // For a general map, any users passed are shown until loadUsers answers, since updateView
        // clears the list first.
        if (getArguments() != null) {
            isGeneralMap = getArguments().getBoolean("INFO_WINDOW_CLICKABLE");
            rootFragment = getArguments().getInt("ROOT_FRAGMENT");
            ArrayList<User> listUsers = getArguments().getParcelableArrayList("LIST_USERS");
            if (listUsers != null) {
                addLocatedUsers(listUsers);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_custom_map, container, false);
        setHasOptionsMenu(true);

        listViewUsers = rootView.findViewById(R.id.listViewMapUsers);
        textViewInfo = rootView.findViewById(R.id.textViewMapInfo);
        progressBarWait = rootView.findViewById(R.id.progressBarMapWait);
        usersAdapter = new UsersAdapter();
        listViewUsers.setAdapter(usersAdapter);
        listViewUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes users directly because the adapter reads that same list.
                showPopupWindow(users.get(position));
            }
        });

        // The general map reloads each time the view is created; the map of given users already
        // has its list from onCreate.
        if (isGeneralMap) {
            loadUsers();
        } else {
            refreshInfo();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        manager = ChatApplication.getInstance().getManager();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), AnalyticsUtils.FIREBASE_SCREEN_NAME_MAP, getClass().getSimpleName());
            // Only the general map sets the title; the map of one user leaves the title set by its
            // caller.
            if (isGeneralMap) {
                getActivity().setTitle(Html.fromHtml(NavigationUtils.getTitle(3, rootFragment)));
            }
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is closed so it does not stay over another screen once this one is paused.
        hidePopupWindow();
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

    /**
     * Hides the popup window of the user tapped, if shown
     */
    public void hidePopupWindow() {
        // Can be called any number of times: after the first call the field is null and nothing
        // more happens.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private void addLocatedUsers(ArrayList<User> listUsers) {
        for (User user : listUsers) {
            // TextUtils.isEmpty rejects null and empty strings, so every kept user has both
            // coordinates as non-empty text.
            if (user != null && !TextUtils.isEmpty(user.getLatitude()) && !TextUtils.isEmpty(user.getLongitude())) {
                users.add(user);
            }
        }
    }

    /**
     * General map: the connected users (first page of the connected list) who have a position
     */
    private void loadUsers() {
        ViewUtils.activeProgressBar(progressBarWait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts empty, so a failure before any request posts an empty list and the map
                // shows the no-user text.
                ArrayList<User> listUsers = new ArrayList<>();
                try {
                    CriteriaUser criteriaUser = new CriteriaUser();
                    criteriaUser.setOnlyOnline(true);
                    // As the users list does: men, then women (only men in the men-only app)
                    int[] genders = manager.isAppOnlyForMan() ? new int[]{0} : new int[]{0, 1};
                    for (int gender : genders) {
                        // One criteria object serves both requests; only the gender changes
                        // between them, and results are appended. For example, a men-only app
                        // makes a single request for gender 0.
                        criteriaUser.setGender(gender);
                        // Page 0 only. A return of 0 is taken as success, and the result list is
                        // read right after each request, before the next one.
                        if (manager.getProfiles(0, criteriaUser) == 0 && manager.getProfilesByCriteria() != null) {
                            listUsers.addAll(manager.getProfilesByCriteria());
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop; users already gathered are still posted.
                    e.printStackTrace();
                }
                Message message = new Message();
                message.arg1 = MSG_TYPE_USERS_LOADED;
                message.obj = listUsers;
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    private void updateView(Message message) {
        // Nothing is changed, not even the progress bar, when the fragment is no longer added.
        if (message.arg1 == MSG_TYPE_USERS_LOADED && isAdded()) {
            ViewUtils.activeProgressBar(progressBarWait, false);
            users.clear();
            // Filtered again here because the fetched profiles may lack coordinates.
            addLocatedUsers((ArrayList<User>) message.obj);
            usersAdapter.notifyDataSetChanged();
            refreshInfo();
        }
    }

    private void refreshInfo() {
        // For example, 3 located users give the mapUserCount string formatted with 3.
        textViewInfo.setText(users.isEmpty() ? getString(R.string.mapNoUser) : getString(R.string.mapUserCount, users.size()));
    }

    /**
     * @return "place · distance · latitude, longitude" of a user
     */
    private String getPlaceText(User user) {
        StringBuilder place = new StringBuilder();
        // The country label is preferred; the raw country value is used only when the label is
        // null.
        String country = user.getCountryLabel() != null ? user.getCountryLabel() : user.getCountry();
        if (!TextUtils.isEmpty(country)) {
            place.append(country);
            if (!TextUtils.isEmpty(user.getDepartment())) {
                place.append(", ").append(user.getDepartment());
            }
            // The separator is added only after a place, so a user with no country starts with the
            // distance or coordinates.
            place.append(" · ");
        }
        User connectedUser = manager.getUser();
        // A distance needs the connected user's own coordinates; without them it is left out.
        if (connectedUser != null && !TextUtils.isEmpty(connectedUser.getLatitude()) && !TextUtils.isEmpty(connectedUser.getLongitude())) {
            try {
                float distance = GPSUtils.getDistance(connectedUser.getLatitude(), connectedUser.getLongitude(), user.getLatitude(), user.getLongitude());
                // The distance is divided by 1000 and rounded; for example, 12400 gives 12.4, then
                // 12.
                place.append(getString(R.string.mapDistance, Math.round(distance / 1000))).append(" · ");
            } catch (Exception e) {
                // No distance for coordinates that do not parse
            }
        }
        // The raw coordinate strings always end the text, whether or not the distance parsed.
        place.append(user.getLatitude()).append(", ").append(user.getLongitude());
        return place.toString();
    }

    private void showPopupWindow(final User user) {
        // getView is required as the anchor of showAtLocation.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // The previous popup is closed first, so at most one is showing.
        hidePopupWindow();
        // Inflated without a parent because the popup window is its container.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_map_user, null);
        TextView textViewPseudo = popupView.findViewById(R.id.textViewMapPopupPseudo);
        TextView textViewAge = popupView.findViewById(R.id.textViewMapPopupAge);
        TextView textViewPlace = popupView.findViewById(R.id.textViewMapPopupPlace);
        Button buttonProfile = popupView.findViewById(R.id.buttonMapPopupProfile);

        UserUtils.updatePseudoTextView(user, textViewPseudo);
        UserUtils.updateGenderAndAgeTextView(manager, user, textViewAge);
        textViewPlace.setText(getPlaceText(user));
        // Only the general map opens the profile; the map of one user comes from his chat.
        buttonProfile.setVisibility(isGeneralMap ? View.VISIBLE : View.GONE);
        buttonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopupWindow();
                openProfile(user);
            }
        });

        // Focusable and outside-touchable, so a touch outside the popup closes it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    private void openProfile(User user) {
        // Without a dialog for the user, no profile is opened.
        Dialog dialog = manager.getDialog(user);
        if (getActivity() == null || dialog == null) {
            return;
        }
        ArrayList<Dialog> listDialogs = new ArrayList<>();
        listDialogs.add(dialog);
        // A single dialog, so the pager opens on page 0, in profile mode, under the same menu.
        ChatPagerFragment fragment = ChatPagerFragment.newInstance(listDialogs, 0, rootFragment, "PROFILE");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // hide keeps this fragment and its list alive under the profile, and the back stack entry
        // brings it back on Back.
        try {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                    .hide(CustomMapFragment.this)
                    .add(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (IllegalStateException e) {
            // commit throws IllegalStateException once the activity state is saved. The same
            // change is then committed without animations, accepting state loss.
            fragmentManager.beginTransaction()
                    .hide(CustomMapFragment.this)
                    .add(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        ((MenuActivity) getActivity()).incrCounterAction();
    }

    /**
     * Rows of the users list: nickname, then place
     */
    private class UsersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; both text views are set on every call, so no stale text
            // remains.
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_user, parent, false);
            User user = users.get(position);
            UserUtils.updatePseudoTextView(user, (TextView) row.findViewById(R.id.textViewMapUserPseudo));
            ((TextView) row.findViewById(R.id.textViewMapUserPlace)).setText(getPlaceText(user));
            return row;
        }
    }

    private static class WeakRefHandler extends Handler {
        private final WeakReference<CustomMapFragment> weakReference;

        private WeakRefHandler(CustomMapFragment fragment) {
            // Main looper, so updateView runs on the UI thread.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Null after the fragment has been collected; the loaded users are then dropped.
            CustomMapFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.updateView(message);
            }
        }
    }
}
