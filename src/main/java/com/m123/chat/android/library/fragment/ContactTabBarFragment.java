/*
 * Shows the Manager's buddies or blocked users in a two-column grid, one tab at a time. selectTab
 * records the tab, disables its own button and calls loadContacts. loadContacts fetches on a new
 * thread and posts the result, tagged with the tab type in arg2, to a main-looper handler.
 * updateView then refills the objects list in place, which the adapter reads directly, and
 * notifies the adapter. A tap turns the tab's users into dialogs through ResultFragment.addDialogs
 * and shows a ChatPagerFragment over this screen, with root fragment 10.
 */
package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.UserAdapter;
import com.m123.chat.android.library.application.ChatApplication;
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

/**
 * Contacts fragment class: two tabs, the buddies and the blocked users (drawer entry 6). A tap on
 * a contact opens the chat with that user.
 */
public class ContactTabBarFragment extends Fragment {

    /** Message code: a contact list has been loaded, obj holds it (null when empty) */
    private static final int MSG_TYPE_CONTACTS_LOADED = 1;

    /** Root fragment handed to the chat pager */
    private static final int ROOT_FRAGMENT = 10;

    private Manager manager;
    private PictureLoader pictureLoader;
    /**
     * Used from the loading thread to return results to the main thread.
     */
    private WeakRefHandler weakRefHandler;

    private Button buttonBuddies;
    private Button buttonBlocked;
    private ProgressBar progressBarWait;
    private TextView textViewNoContact;
    private RecyclerView recyclerViewContacts;

    /** Selected tab: 0 buddies, 1 blocked users (the Manager's contact types) */
    private int contactType = 0;
    /** Users shown by the adapter */
    private ArrayList<Object> objects = new ArrayList<>();

    //------------------------
    // FACTORY
    //------------------------

    /**
     * ContactTabBarFragment factory
     *
     * @return ContactTabBarFragment instance
     */
    public static ContactTabBarFragment newInstance() {
        return new ContactTabBarFragment();
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ChatApplication.getInstance().getManager();
        weakRefHandler = new WeakRefHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_contact_tab_bar, container, false);
        setHasOptionsMenu(true);

        buttonBuddies = rootView.findViewById(R.id.buttonContactBuddies);
        buttonBlocked = rootView.findViewById(R.id.buttonContactBlocked);
        progressBarWait = rootView.findViewById(R.id.progressBarContactWait);
        textViewNoContact = rootView.findViewById(R.id.textViewNoContact);
        recyclerViewContacts = rootView.findViewById(R.id.recyclerViewContacts);
        pictureLoader = PictureLoader.getInstance(getActivity());

        // Two columns, scrolling vertically, not reversed.
        recyclerViewContacts.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        recyclerViewContacts.setAdapter(new UserAdapter(objects, getActivity(), manager, pictureLoader, itemClickListener));

        buttonBuddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buddies button is enabled only while the blocked tab is shown, so this
                // always switches tabs.
                selectTab(0);
            }
        });
        buttonBlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        manager = ChatApplication.getInstance().getManager();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), AnalyticsUtils.FIREBASE_SCREEN_NAME_CONTACTS, getClass().getSimpleName());
            // The title string is parsed as HTML before it is set in the top bar.
            getActivity().setTitle(Html.fromHtml(NavigationUtils.getTitle(3, ROOT_FRAGMENT)));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }
        // Reloaded on each resume: a buddy may have been added or removed in the chat meanwhile.
        selectTab(contactType);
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
     * Shows a tab and loads its contacts
     *
     * @param type 0 buddies, 1 blocked users
     */
    private void selectTab(int type) {
        contactType = type;
        // The current tab's button is disabled and the other's enabled; for example, type 1
        // disables Blocked and enables Buddies.
        buttonBuddies.setEnabled(type != 0);
        buttonBlocked.setEnabled(type != 1);
        loadContacts(type);
    }

    private void loadContacts(final int type) {
        // Hidden again when a load answer arrives, even an answer that is then dropped.
        ViewUtils.activeProgressBar(progressBarWait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If getContacts throws, users stays null. updateView treats null as an empty list
                // and shows the no-contact text.
                ArrayList<User> users = null;
                try {
                    users = manager.getContacts(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                // arg1 carries the message code and arg2 the requested tab, so updateView can
                // match the answer to the tab still selected.
                message.arg1 = MSG_TYPE_CONTACTS_LOADED;
                message.arg2 = type;
                message.obj = users;
                weakRefHandler.sendMessage(message);
            }
        }).start();
    }

    private void updateView(Message message) {
        if (message.arg1 == MSG_TYPE_CONTACTS_LOADED) {
            ViewUtils.activeProgressBar(progressBarWait, false);
            // A late answer for the other tab is dropped.
            if (message.arg2 != contactType || !isAdded()) {
                return;
            }
            objects.clear();
            if (message.obj != null) {
                // The cast holds because loadContacts is the only sender of this message code and
                // it puts an ArrayList of User or null.
                objects.addAll((ArrayList<User>) message.obj);
            }
            textViewNoContact.setVisibility(objects.isEmpty() ? View.VISIBLE : View.GONE);
            if (recyclerViewContacts.getAdapter() != null) {
                recyclerViewContacts.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * A tap opens the chat pager on the tapped contact, with the other contacts of the tab
     */
    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, int position) {
            // The bounds check covers a position that no longer exists after the list was refilled
            // between layout and tap.
            if (getActivity() == null || position < 0 || position >= objects.size()) {
                return;
            }
            ArrayList<Dialog> listDialogs = new ArrayList<>();
            // listDialogs is filled by the call, and the returned index becomes the pager's
            // selected page.
            int selectedPosition = ResultFragment.addDialogs(manager, objects, position, listDialogs);
            // If no dialog could be built, nothing is opened.
            if (listDialogs.isEmpty()) {
                return;
            }
            ChatPagerFragment fragment = ChatPagerFragment.newInstance(listDialogs, selectedPosition, ROOT_FRAGMENT, "CHAT");
            ResultFragment.showOver(ContactTabBarFragment.this, fragment);
            ((MenuActivity) getActivity()).incrCounterAction();
        }
    };

    private static class WeakRefHandler extends Handler {
        private final WeakReference<ContactTabBarFragment> weakReference;

        private WeakRefHandler(ContactTabBarFragment fragment) {
            // Main looper, so updateView runs on the UI thread.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Null after the fragment has been collected; the late contact list is then ignored.
            ContactTabBarFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.updateView(message);
            }
        }
    }
}
