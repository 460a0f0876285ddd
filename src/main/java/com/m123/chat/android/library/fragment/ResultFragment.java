/*
 * Displays a two-column grid of users, loaded off the main thread and appended as results arrive.
 * loadUsers starts a worker thread that calls the manager and posts a Message to WeakRefHandler,
 * which runs updateView on the main thread to append users, update the paging flags and show or
 * hide the empty text. For the search type, the scroll listener asks for the next page when the
 * end of the list comes into view, guarded by isLoading and isMaxResult so that only one request
 * is pending and none are made after the last page. A tap builds the list of dialogs for the
 * listed users and adds the chat pager over this fragment with showOver; addDialogs and showOver
 * are shared with another fragment.
 */
package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.UserAdapter;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.listener.ItemClickListener;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Result fragment class: a two-column grid of users. resultType 0 (default) is the search result,
 * paged, for the criteria SearchFragment saved; resultType 1 to 3 are the last registered women,
 * the last registered men and the new followers (UserListFragment's codes). A tap opens the
 * chat pager on the user.
 */
public class ResultFragment extends Fragment {

    /**
     * Values carried in Message.arg1 from the worker thread to updateView.
     */
    private static final int MSG_TYPE_USERS_LOADED = 1;
    private static final int MSG_TYPE_ERROR = 2;

    /** Page size of the search (CriteriaUser's default max) */
    private static final int PAGE_SIZE = 40;

    /**
     * Selected menu, passed on to the chat pager and used for the default title.
     */
    private int rootFragment;
    private int resultType;

    private Manager manager;
    private PictureLoader pictureLoader;
    /**
     * Created in onCreate, before onCreateView first calls loadUsers, because the worker thread
     * posts its result through it.
     */
    private WeakRefHandler weakRefHandler;

    private RecyclerView recyclerViewUsers;
    private ProgressBar progressBarWait;
    private TextView textViewNoResult;

    /**
     * The same list instance is given to the adapter, so appending here and calling
     * notifyDataSetChanged is how the grid updates.
     */
    private final ArrayList<Object> objects = new ArrayList<>();
    private CriteriaUser criteriaUser;
    /**
     * Zero-based page of the search, incremented by the scroll listener before each further
     * request.
     */
    private int page = 0;
    /**
     * True from the start of loadUsers until updateView; it blocks further page requests and item
     * taps.
     */
    private boolean isLoading = false;
    /**
     * Once true, scrolling asks for nothing more; it is set after a short page, any error, or any
     * non-search type.
     */
    private boolean isMaxResult = false;
    /**
     * Furthest position seen since the last tap, sent with the click analytics event and then
     * reset.
     */
    private int maxLastPositionVisible = 0;

    //------------------------
    // FACTORY
    //------------------------

    /**
     * ResultFragment factory: the search result
     *
     * @param rootFragment Selected menu
     * @return ResultFragment instance
     */
    public static ResultFragment newInstance(int rootFragment) {
        // Type 0 selects the paged search result.
        return newInstance(rootFragment, 0);
    }

    /**
     * ResultFragment factory
     *
     * @param rootFragment Selected menu
     * @param resultType   0 search result, 1 last registered women, 2 last registered men, 3 new followers
     * @return ResultFragment instance
     */
    public static ResultFragment newInstance(int rootFragment, int resultType) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putInt("ROOT_FRAGMENT", rootFragment);
        args.putInt("RESULT_TYPE", resultType);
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
        // The handler must exist before any load, since the worker thread sends to it
        // unconditionally.
        weakRefHandler = new WeakRefHandler(this);
        if (getArguments() != null) {
            rootFragment = getArguments().getInt("ROOT_FRAGMENT");
            resultType = getArguments().getInt("RESULT_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_result, container, false);
        // Lets this fragment take part in the options menu, so onPrepareOptionsMenu and
        // onOptionsItemSelected are called.
        setHasOptionsMenu(true);

        recyclerViewUsers = rootView.findViewById(R.id.recyclerViewResult);
        progressBarWait = rootView.findViewById(R.id.progressBarResultWait);
        textViewNoResult = rootView.findViewById(R.id.textViewNoResult);
        pictureLoader = PictureLoader.getInstance(getActivity());

        // Two columns, scrolling vertically, not reversed.
        recyclerViewUsers.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        recyclerViewUsers.setAdapter(new UserAdapter(objects, getActivity(), manager, pictureLoader, itemClickListener));
        recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // The next request fires when the last visible position is within 5 of the end:
                // with 40 items loaded, reaching position 35 asks for page 1. It applies only to
                // the search and never while a request is pending or after the last page.
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                maxLastPositionVisible = Math.max(maxLastPositionVisible, lastVisible);
                // Next page when the last 5 items come into view
                if (!isLoading && !isMaxResult && resultType == 0 && lastVisible >= layoutManager.getItemCount() - 5) {
                    page++;
                    loadUsers();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Each drag counts as a user action for the activity.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getActivity() != null) {
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        });

        // A new view starts the list again from its first page
        objects.clear();
        // Resetting the paging flags with the list means a recreated view starts again from page 0
        // instead of appending to stale state.
        page = 0;
        isMaxResult = false;
        if (resultType == 0) {
            // The criteria are reread each time the view is built, so edits saved by the search
            // form apply to the new list.
            criteriaUser = SearchFragment.getCriteriaFromPreferences(new AppPreferences(ChatApplication.getContext()));
        }
        loadUsers();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is fetched again on every resume rather than relying on the one stored in
        // onCreate.
        manager = ChatApplication.getInstance().getManager();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), resultType == 0 ? AnalyticsUtils.FIREBASE_SCREEN_NAME_SEARCHED_USERS : AnalyticsUtils.FIREBASE_SCREEN_NAME_USERS, getClass().getSimpleName());
            // The title string is parsed as HTML before being set on the activity.
            getActivity().setTitle(Html.fromHtml(getTitle()));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The search item is hidden while this fragment is paused so it does not stay in the menu
        // for the next screen.
        showSearchMenu(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden under the chat pager
        showSearchMenu(!hidden);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        // Shown only while this fragment is visible; once the chat pager is added over it, it is
        // hidden.
        showSearchMenu(!isHidden());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The search item goes back to the criteria form
        if (item.getItemId() == R.id.menu_search && getActivity() != null) {
            ((MenuActivity) getActivity()).setSearchLaunched(false);
            // The criteria form replaces this fragment without a back stack entry, so Back does
            // not return to this result.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            try {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left)
                        .replace(R.id.content_frame, SearchFragment.newInstance(4))
                        .commit();
            } catch (IllegalStateException e) {
                // commit throws IllegalStateException once the activity state is saved; the same
                // replacement is then committed allowing state loss.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, SearchFragment.newInstance(4))
                        .commitAllowingStateLoss();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //------------------------
    // METHODS
    //------------------------

    private void showSearchMenu(boolean isShown) {
        // Only the search result has a search item; the other list types leave the menu alone.
        if (getActivity() != null && resultType == 0) {
            ((MenuActivity) getActivity()).showHideMenu(R.id.menu_search, isShown);
        }
    }

    private String getTitle() {
        switch (resultType) {
            case 1:
                return getString(R.string.usersFragmentTitleLrw);
            case 2:
                return getString(R.string.usersFragmentTitleLrm);
            case 3:
                return getString(R.string.usersFragmentTitleNewFol);
            default:
                // Types 1 to 3 have their own titles; the search type and any other value take the
                // navigation title for the menu.
                return NavigationUtils.getTitle(3, rootFragment);
        }
    }

    /**
     * Loads the current page (search) or the whole list (other types) on a worker thread
     */
    private void loadUsers() {
        // Set before the thread starts so a scroll event during the request cannot start a second
        // one.
        isLoading = true;
        ViewUtils.activeProgressBar(progressBarWait, true);
        // Fixes the page number at request time for use inside the thread.
        final int requestedPage = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is always sent, even after an exception, so updateView always clears
                // isLoading and the progress bar.
                Message message = new Message();
                try {
                    ArrayList<User> users = null;
                    // Only the search branch sets an error code, so types 1 to 3 reach the success
                    // branch unless an exception is thrown.
                    int errorCode = 0;
                    switch (resultType) {
                        case 1:
                        case 2:
                            // 1 asks women, 0 men
                            users = manager.getLastRegisteredProfiles(resultType == 1 ? 1 : 0);
                            break;
                        case 3:
                            users = manager.getWomanFollowers();
                            break;
                        default:
                            // The search result is read from the manager after the call, and
                            // copied into a new list before being posted to the main thread.
                            errorCode = manager.getProfiles(requestedPage, criteriaUser);
                            if (errorCode == 0 && manager.getProfilesByCriteria() != null) {
                                users = new ArrayList<>(manager.getProfilesByCriteria());
                            }
                            break;
                    }
                    // A session or connection error starts a reconnection and reports an error
                    // with no text, so updateView shows no alert for it.
                    if (errorCode == Constants.HTTP_RESPONSE_CODE_ERROR_SESSION_INVALID || errorCode == Constants.HTTP_RESPONSE_CODE_ERROR_USER_NOT_CONNECTED) {
                        manager.reconnectUser(getActivity(), pictureLoader);
                        message.arg1 = MSG_TYPE_ERROR;
                    } else if (errorCode != 0) {
                        message.arg1 = MSG_TYPE_ERROR;
                        message.obj = ChatApplication.getInstance().getString(R.string.httpFailure);
                    } else {
                        message.arg1 = MSG_TYPE_USERS_LOADED;
                        message.obj = users;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = MSG_TYPE_ERROR;
                }
                // Handed to the main-thread handler because the views may only be touched from
                // that thread.
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    private void updateView(Message message) {
        // Cleared first, whatever the outcome, so paging and taps work again.
        isLoading = false;
        ViewUtils.activeProgressBar(progressBarWait, false);
        switch (message.arg1) {
            case MSG_TYPE_USERS_LOADED:
                // The worker only puts an ArrayList of users or null in obj for this type, so the
                // cast holds.
                ArrayList<User> users = (ArrayList<User>) message.obj;
                // Only the search is paged; a page shorter than the page size is the last one.
                isMaxResult = resultType != 0 || users == null || users.size() < PAGE_SIZE;
                if (users != null) {
                    objects.addAll(users);
                }
                if (recyclerViewUsers != null && recyclerViewUsers.getAdapter() != null) {
                    recyclerViewUsers.getAdapter().notifyDataSetChanged();
                }
                break;
            case MSG_TYPE_ERROR:
                // Any error stops paging, so a failed page is not retried automatically by
                // scrolling.
                isMaxResult = true;
                if (message.obj != null) {
                    ViewUtils.alert((String) message.obj);
                }
                break;
            default:
                break;
        }
        if (textViewNoResult != null) {
            // The empty text depends on the whole list, so it also appears after an error when
            // nothing was loaded before.
            textViewNoResult.setVisibility(objects.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A tap opens the chat pager (profile first) on the tapped user, with the listed users
     */
    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, int position) {
            // Taps are ignored during a load and for positions outside the current list.
            if (isLoading || getActivity() == null || position < 0 || position >= objects.size()) {
                return;
            }
            ArrayList<Dialog> listDialogs = new ArrayList<>();
            // For example, listed users A, B and C where B has no dialog and C is tapped: the
            // pager gets [A, C] and opens at index 1.
            int selectedPosition = addDialogs(manager, objects, position, listDialogs);
            // If no listed user has a dialog there is nothing to page through, so nothing opens.
            if (listDialogs.isEmpty()) {
                return;
            }
            AnalyticsUtils.trackUsersEvent(((MenuActivity) getActivity()).getFirebaseAnalytics(),
                    resultType == 0 ? AnalyticsUtils.FIREBASE_EVENT_SEARCHED_USERS_CLICK : AnalyticsUtils.FIREBASE_EVENT_USERS_CLICK, maxLastPositionVisible);
            // The analytics counter restarts for the next tap.
            maxLastPositionVisible = 0;
            // The pager opens on its PROFILE tab.
            ChatPagerFragment fragment = ChatPagerFragment.newInstance(listDialogs, selectedPosition, rootFragment, "PROFILE");
            showOver(ResultFragment.this, fragment);
        }
    };

    /**
     * Adds the dialogs of the users that have one to listDialogs, in the list's order. Also used
     * by ContactTabBarFragment.
     *
     * @return the index in listDialogs of the dialog of the user at position, 0 when he has none
     */
    static int addDialogs(Manager manager, List<Object> users, int position, ArrayList<Dialog> listDialogs) {
        // Stays 0 when the tapped user has no dialog, so the pager opens on the first available
        // one.
        int selectedPosition = 0;
        for (int i = 0; i < users.size(); i++) {
            Dialog dialog = manager.getDialog((User) users.get(i));
            if (dialog != null) {
                // The index is taken before the add, so it is the position the tapped user's
                // dialog will occupy.
                if (i == position) {
                    selectedPosition = listDialogs.size();
                }
                listDialogs.add(dialog);
            }
        }
        return selectedPosition;
    }

    /**
     * Adds the fragment over the shown one, which is hidden, on the back stack. Also used by
     * ContactTabBarFragment.
     */
    static void showOver(Fragment shown, Fragment fragment) {
        // requireActivity throws if the fragment is not attached to an activity.
        FragmentManager fragmentManager = shown.requireActivity().getSupportFragmentManager();
        try {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                    .hide(shown)
                    .add(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (IllegalStateException e) {
            // Same transaction committed allowing state loss, for when commit is refused after the
            // state is saved.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                    .hide(shown)
                    .add(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Delivers worker results on the main thread while holding the fragment only weakly.
     */
    private static class WeakRefHandler extends Handler {
        /**
         * If the fragment is collected before the message arrives, the result is dropped.
         */
        private final WeakReference<ResultFragment> weakReference;

        private WeakRefHandler(ResultFragment fragment) {
            // The main looper makes handleMessage, and so updateView, run on the main thread.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            ResultFragment fragment = weakReference.get();
            // No view work is done when the fragment is gone.
            if (fragment != null) {
                fragment.updateView(message);
            }
        }
    }
}
