/*
 * Shows one conversation with another user and that user's profile, switching between a chat mode
 * (message list and composer) and a profile mode (scroll view with a child ProfileDetailFragment).
 * newInstance packs the dialog, positions and display modes into arguments that onCreate reads
 * back. onCreateView then builds the handler, picture loader, views and listeners, fills the
 * profile header, attaches the message adapter and applies both display modes, in that order.
 * Contact changes and user-data loads run on worker threads and post their results to a
 * main-looper handler holding a weak reference, whose updateView refreshes the screen. A broadcast
 * receiver registered in onResume and unregistered in onPause handles album picks, uploaded voice
 * clips, adapter refreshes and abuse reports. The parent is cast to ChatPagerFragment to keep
 * display modes, the auto-next choice and a contact-change flag in step.
 */
package com.m123.chat.android.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.ChatMessagesAdapter;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.AdvantagesDialogFragment;
import com.m123.chat.android.library.fragment.dialog.AlbumContentSelectDialogFragment;
import com.m123.chat.android.library.fragment.dialog.AlbumDialogFragment;
import com.m123.chat.android.library.fragment.dialog.RecordMessageDialogFragment;
import com.m123.chat.android.library.fragment.dialog.ReportAbuseDialogFragment;
import com.m123.chat.android.library.handler.SendMessageHandler;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.view.RoundedImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;

/**
 * Views are looked up once per onCreateView, and worker threads reach them only through
 * weakRefHandler, whose messages run on the main thread.
 */
public class ChatFragment extends Fragment {

    // Layout
    private RelativeLayout relativeLayoutFullProfile;
    private ImageView backgroundFullProfileImageView;
    private RoundedImageView imageViewPhotoFullProfile;
    private ImageView imageViewStatusFullProfile;
    private TextView textViewSexAge;
    private ImageView imageViewSearch;
    private ImageView imageViewVip;
    private TextView textViewCountry;
    private Button buttonMap;
    private Button buttonBuddyFullProfile;
    private Button buttonBlockedFullProfile;
    private Button buttonAbuseFullProfile;
    private Button buttonArrowUp;
    private RelativeLayout relativeLayoutShortProfile;
    private ImageView backgroundShortProfileImageView;
    private Button buttonBuddyShortProfile;
    private Button buttonBlockedShortProfile;
    private Button buttonAbuseShortProfile;
    private Button buttonArrowDown;
    private RelativeLayout relativeLayoutMessage;
    private ImageView imageViewButtonChat;
    private ImageView imageViewButtonProfile;
    private TextView textViewSend;
    private TextView textViewAutoNext;
    private TextView textViewButtonChat;
    private TextView textViewButtonProfile;
    private EditText editTextMessage;
    private CheckBox checkBoxAutoNext;
    private Button buttonSend;
    private ImageView buttonEditAlbum;
    private Button buttonRecord;
    private LinearLayout linearLayoutButtons;
    private LinearLayout linearLayoutSend;
    private LinearLayout linearLayoutButtonChat;
    private LinearLayout linearLayoutButtonProfile;
    private ListView listViewChat;
    private ScrollView scrollViewProfile;
    private ProgressBar progressBar;

    /**
     * Either "CHAT" or "PROFILE", compared case-insensitively; only "PROFILE" is tested, so any
     * other value lays the screen out as chat.
     */
    private String displayMode = "CHAT";
    // 0 : full profile header / 1 : short profile header
    private int displayProfileDescriptionMode = 0;

    /**
     * The other party of selectedDialog; getSelectedUserData replaces it on a worker thread with
     * the detailed user returned by the manager.
     */
    private User selectedUser;

    /**
     * Set to an empty Dialog by the constructor, then replaced by the "DIALOG" argument in
     * onCreate and by the manager's current dialog in reloadMessage.
     */
    private Dialog selectedDialog;

    /**
     * Handed to ChatMessagesAdapter when it is created; visibleDialogPosition is later updated by
     * refreshUserAndMessage and pushed to the adapter in reloadMessage.
     */
    private int currentDialogPosition;
    private int visibleDialogPosition;

    /**
     * Shared business object from ChatApplication; fetched again in onResume, so it reflects the
     * application's current manager after the fragment returns.
     */
    private Manager manager;
    /**
     * Album or voice content attached to the next message; null means a text-only message.
     * setDefaultButtonAlbum clears it, and each mode switch does so too.
     */
    private Content contentToSend;

    private PictureLoader pictureProfileLoader;

    /**
     * Only values 6 and 7 are tested, in initComponents, where they make the auto-next checkbox
     * and its label visible.
     */
    private int rootFragment;

    private ChatMessagesAdapter chatMessagesAdapter;

    /**
     * One receiver instance serves all four broadcast actions; the flag and the null check
     * together stop onResume from registering a second one.
     */
    private ReceiverMessage receiver;
    private boolean isReceiverRegistered = false;

    /**
     * Survives view recreation: initHandler reuses it and only retargets its weak reference to
     * this fragment.
     */
    private WeakRefHandler weakRefHandler;

    // Constants
    private static final int MSG_CHANGE_BUDDY_STATE = 1;
    /**
     * Values carried in Message.arg1 by worker threads; updateView ignores arg1 of 0, and these
     * codes must differ from Constants.NOTIFICATION_CAPTCHA_REPORTABUSE_PROFILE, which the same
     * if-else chain tests.
     */
    private static final int MSG_CHANGE_BLOCKED_STATE = 2;
    private static final int MSG_LOAD_DATA_USER = 3;
    private static final int MSG_CHANGE_BLOCKED_STATE_AFTER_MESSAGE = 4;

    /**
     * The empty Dialog keeps selectedDialog non-null when the fragment is created without
     * arguments.
     */
    public ChatFragment() {
        selectedDialog = new Dialog();
    }

    /**
     * The keys written here must match the ones read back in onCreate; the map flag is stored
     * under "FORCE_LOAD_MAP" but onCreate does not read it.
     */
    public static ChatFragment newInstance(Dialog dialog, int currentDialogPosition, int visibleDialogPosition, int rootFragment, boolean forceLoadMap, String modeDisplay, int displayProfileDescriptionMode) {
        ChatFragment fragment = new ChatFragment();

        Bundle args = new Bundle();
        args.putParcelable("DIALOG", dialog);
        args.putInt("DIALOG_POSITION", currentDialogPosition);
        args.putInt("VISIBLE_DIALOG_POSITION", visibleDialogPosition);
        args.putInt("ROOT_FRAGMENT", rootFragment);
        args.putBoolean("FORCE_LOAD_MAP", forceLoadMap);
        args.putString("MODE_DISPLAY", modeDisplay);
        args.putInt("MODE_PROFILE_DESCRIPTION_DISPLAY", displayProfileDescriptionMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager must be set before onCreateView, because initComponents and loadUser query
        // it.
        manager = ChatApplication.getInstance().getManager();

        if (getArguments() != null) {
            selectedDialog = getArguments().getParcelable("DIALOG");
            currentDialogPosition = getArguments().getInt("DIALOG_POSITION");
            visibleDialogPosition = getArguments().getInt("VISIBLE_DIALOG_POSITION");
            rootFragment = getArguments().getInt("ROOT_FRAGMENT");

            // The selected user is always derived from the dialog argument, so the dialog must
            // carry its other user.
            selectedUser = selectedDialog.getOtherUser();
            displayMode = getArguments().getString("MODE_DISPLAY");
            displayProfileDescriptionMode = getArguments().getInt("MODE_PROFILE_DESCRIPTION_DISPLAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.fragment_chat, container, false);

        // The handler must exist before loadUser: when offline chat is not allowed and the user is
        // disconnected, loadUser switches to profile mode, which starts getSelectedUserData, and
        // that posts to weakRefHandler.
        initHandler();

        // loadUser and loadMessage both hand pictureProfileLoader to image helpers and the
        // adapter, so it is created before them.
        initPictureLoader();

        initComponents(layoutView);

        onClickListener();

        // Fills the header first; it may already switch the fragment to profile mode and tell the
        // parent about it.
        loadUser();

        loadMessage();

        // Applies the stored mode to the tabs, panels and child detail fragment; loadUser may have
        // already changed the mode value used here.
        displayMode(displayMode);

        // Called with the stored value, so no parent notification happens here and only the header
        // visibilities are set.
        displayProfileDescriptionMode(displayProfileDescriptionMode);

        return layoutView;
    }

    /**
     * Without an attached activity the loader stays null, and every image helper called later
     * receives null.
     */
    private void initPictureLoader() {
        if (getActivity() != null) {
            pictureProfileLoader = PictureLoader.getInstance(getActivity());
        }
    }

    private void initComponents(ViewGroup layoutView) {
        relativeLayoutFullProfile = layoutView.findViewById(R.id.relativeLayoutFullProfile);
        backgroundFullProfileImageView = layoutView.findViewById(R.id.backgroundFullProfileImageView);
        imageViewPhotoFullProfile = layoutView.findViewById(R.id.imageViewPhotoFullProfile);
        imageViewStatusFullProfile = layoutView.findViewById(R.id.imageViewStatusFullProfile);
        textViewSexAge = layoutView.findViewById(R.id.textViewSexAge);
        imageViewSearch = layoutView.findViewById(R.id.imageViewSearch);
        imageViewVip = layoutView.findViewById(R.id.imageViewVip);
        textViewCountry = layoutView.findViewById(R.id.textViewCountry);
        buttonMap = layoutView.findViewById(R.id.buttonMap);
        buttonBuddyFullProfile = layoutView.findViewById(R.id.buttonBuddyFullProfile);
        buttonBlockedFullProfile = layoutView.findViewById(R.id.buttonBlockedFullProfile);
        buttonAbuseFullProfile = layoutView.findViewById(R.id.buttonAbuseFullProfile);
        buttonArrowUp = layoutView.findViewById(R.id.buttonArrowUp);
        relativeLayoutShortProfile = layoutView.findViewById(R.id.relativeLayoutShortProfile);
        backgroundShortProfileImageView = layoutView.findViewById(R.id.backgroundShortProfileImageView);
        buttonBuddyShortProfile = layoutView.findViewById(R.id.buttonBuddyShortProfile);
        buttonBlockedShortProfile = layoutView.findViewById(R.id.buttonBlockedShortProfile);
        buttonAbuseShortProfile = layoutView.findViewById(R.id.buttonAbuseShortProfile);
        buttonArrowDown = layoutView.findViewById(R.id.buttonArrowDown);
        imageViewButtonChat = layoutView.findViewById(R.id.imageViewButtonChat);
        imageViewButtonProfile = layoutView.findViewById(R.id.imageViewButtonProfile);
        textViewSend = layoutView.findViewById(R.id.textViewSend);
        textViewAutoNext = layoutView.findViewById(R.id.textViewAutoNext);
        textViewButtonChat = layoutView.findViewById(R.id.textViewButtonChat);
        textViewButtonProfile = layoutView.findViewById(R.id.textViewButtonProfile);
        editTextMessage = layoutView.findViewById(R.id.editTextMessage);
        checkBoxAutoNext = layoutView.findViewById(R.id.checkBoxAutoNext);
        buttonSend = layoutView.findViewById(R.id.buttonSend);
        buttonEditAlbum = layoutView.findViewById(R.id.buttonEditAlbum);
        buttonRecord = layoutView.findViewById(R.id.buttonRecord);
        linearLayoutButtons = layoutView.findViewById(R.id.linearLayoutButtons);
        relativeLayoutMessage = layoutView.findViewById(R.id.relativeLayoutMessage);
        linearLayoutSend = layoutView.findViewById(R.id.linearLayoutSend);
        linearLayoutButtonChat = layoutView.findViewById(R.id.linearLayoutButtonChat);
        linearLayoutButtonProfile = layoutView.findViewById(R.id.linearLayoutButtonProfile);
        scrollViewProfile = layoutView.findViewById(R.id.scrollViewProfile);
        progressBar = layoutView.findViewById(R.id.progressBar);
        listViewChat = layoutView.findViewById(R.id.listViewChat);

        // Removes the separator between chat rows; both the height and the drawable are cleared.
        listViewChat.setDividerHeight(0);
        listViewChat.setDivider(null);

        // Auto-next is offered only when the root fragment code is 6 or 7; for every other value
        // the checkbox and its label are GONE.
        boolean isVisibleAutoNext = (rootFragment == 6 || rootFragment == 7);

        checkBoxAutoNext.setVisibility(isVisibleAutoNext ? View.VISIBLE : View.GONE);
        textViewAutoNext.setVisibility(isVisibleAutoNext ? View.VISIBLE : View.GONE);

        // The contact and map buttons act only while progressBar is INVISIBLE, so the bar doubles
        // as the busy flag for those actions.
        ViewUtils.activeProgressBar(progressBar, false);

        if (manager.isAppOnlyForMan()) {
            imageViewSearch.setVisibility(View.GONE);
        }

        // EditText, CheckBox and Button all extend TextView, so one list carries every widget that
        // takes the custom typeface; it is cleared once applied.
        ArrayList<TextView> textViewArrayList = new ArrayList<>(
                Arrays.asList(
                        textViewSexAge,
                        textViewCountry,
                        textViewSend,
                        textViewAutoNext,
                        textViewButtonChat,
                        textViewButtonProfile,
                        editTextMessage,
                        checkBoxAutoNext,
                        buttonSend)
        );
        ViewUtils.updateTypeFace(textViewArrayList);
        textViewArrayList.clear();

        // Tab title
        String buttonChatText = ChatApplication.getInstance().getString(R.string.onlineProfileButtonChat);

        // The online label is the default; the offline label is used only when the configuration
        // allows offline chat and the selected user is missing or not connected.
        if (manager.getConfiguration() != null && manager.getConfiguration().isAllowOffline()) {
            if (selectedUser != null && selectedUser.getConnected().booleanValue()) {
                buttonChatText = ChatApplication.getInstance().getString(R.string.onlineProfileButtonChat);
            } else {
                buttonChatText = ChatApplication.getInstance().getString(R.string.offlineProfileButtonChat);
            }
        }

        // The strings are parsed with Html.fromHtml so markup inside them is rendered rather than
        // shown literally.
        textViewButtonChat.setText(Html.fromHtml(buttonChatText));
        textViewButtonProfile.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.chatButtonProfil)));

        checkBoxAutoNext.setButtonDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.selector_checkbox_chat_msg_auto_vip, ChatApplication.getInstance().getTheme()));

        // Edit album button initialization
        setDefaultButtonAlbum();

        // Disable copy and paste text
        editTextMessage.setTextIsSelectable(false);
        // Together with the callback below, long presses cannot start text selection:
        // onCreateActionMode returns false, so the selection action mode with copy and paste is
        // never created.
        editTextMessage.setLongClickable(false);
        editTextMessage.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * onCreateView can run again on the same instance when its view is rebuilt; the handler is
     * then kept, so messages already queued by worker threads still arrive.
     */
    private void initHandler() {
        if (weakRefHandler == null) {
            weakRefHandler = new WeakRefHandler(this);
        } else {
            weakRefHandler.setTarget(this);
        }
    }

    /**
     * Bound to the main looper, so handleMessage, and through it updateView, runs on the UI thread
     * even when a worker thread posts the message. The weak reference keeps pending messages from
     * holding the fragment in memory; once the fragment is collected, its messages are dropped.
     */
    private static class WeakRefHandler extends Handler {

        private WeakReference<ChatFragment> chatFragmentWeakReference;

        private WeakRefHandler(ChatFragment chatFragment) {
            super(Looper.getMainLooper());
            chatFragmentWeakReference = new WeakReference<>(chatFragment);
        }

        private void setTarget(ChatFragment chatFragmentInstance) {
            // The old reference is cleared before it is replaced, so a stale instance is no longer
            // reachable through the handler.
            chatFragmentWeakReference.clear();
            chatFragmentWeakReference = new WeakReference<>(chatFragmentInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFragment chatFragment = chatFragmentWeakReference.get();
            if (chatFragment != null) {
                chatFragment.updateView(msg);
            }
        }
    }

    /**
     * Reads two independent channels: arg1 carries this fragment's own result codes and arg2 a
     * drawable resource id, while what carries Constants notification codes. Both are checked, so
     * one message may act on each.
     */
    private void updateView(Message msg) {
        if (msg.arg1 > 0) {
            // Results of addOrRemoveContact; they are applied only while attached, since the
            // buttons and the progress bar belong to this fragment's view.
            if (msg.arg1 == MSG_CHANGE_BUDDY_STATE || msg.arg1 == MSG_CHANGE_BLOCKED_STATE || msg.arg1 == MSG_CHANGE_BLOCKED_STATE_AFTER_MESSAGE) {
                if (isAdded()) {
                    ViewUtils.activeProgressBar(progressBar, false);
                    ViewUtils.setEnabled(new ArrayList<>(
                                                    Arrays.asList(
                                                            buttonBuddyFullProfile,
                                                            buttonBlockedFullProfile,
                                                            buttonBuddyShortProfile,
                                                            buttonBlockedShortProfile
                                                    )
                                            ),
                            true);

                    // An arg2 of 0 comes from the failure path of addOrRemoveContact; it matches
                    // no icon below, so only the buttons are enabled again and the progress bar
                    // hidden, with no alert.
                    Drawable drawable = msg.arg2 == 0 ? null : ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), msg.arg2, ChatApplication.getInstance().getTheme());
                    String messageError = "";

                    // contact_no_buddy means the buddy was removed; contact_buddy means the user
                    // was added, and because the worker first unblocks, the blocked icons are
                    // reset too.
                    if (msg.arg2 == R.drawable.contact_no_buddy || msg.arg2 == R.drawable.contact_buddy) {
                        buttonBuddyFullProfile.setBackground(drawable);
                        buttonBuddyShortProfile.setBackground(drawable);
                        messageError = ChatApplication.getInstance().getString(R.string.profileBuddyRemove);
                        if (msg.arg2 == R.drawable.contact_buddy) {
                            Drawable drawableBlocked = ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.contact_no_blocked, ChatApplication.getInstance().getTheme());
                            buttonBlockedFullProfile.setBackground(drawableBlocked);
                            buttonBlockedShortProfile.setBackground(drawableBlocked);
                            messageError = ChatApplication.getInstance().getString(R.string.profileBuddyAdd);
                        }
                    } else if (msg.arg2 == R.drawable.contact_no_blocked || msg.arg2 == R.drawable.contact_blocked) {
                        buttonBlockedFullProfile.setBackground(drawable);
                        buttonBlockedShortProfile.setBackground(drawable);
                        // The removal text depends on the trigger: MSG_CHANGE_BLOCKED_STATE comes
                        // from the blocked button, while MSG_CHANGE_BLOCKED_STATE_AFTER_MESSAGE
                        // comes from sendMessage unblocking a user before messaging them.
                        messageError = msg.arg1 == MSG_CHANGE_BLOCKED_STATE ? ChatApplication.getInstance().getString(R.string.profileBlockedRemove) : ChatApplication.getInstance().getString(R.string.profileBlockedRemoveAfterMessage);
                        // Blocking removes any buddy state first in the worker, so the buddy icons
                        // are reset to match.
                        if (msg.arg2 == R.drawable.contact_blocked) {
                            Drawable drawableBuddy = ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.contact_no_buddy, ChatApplication.getInstance().getTheme());
                            buttonBuddyFullProfile.setBackground(drawableBuddy);
                            buttonBuddyShortProfile.setBackground(drawableBuddy);
                            messageError = ChatApplication.getInstance().getString(R.string.profileBlockedAdd);
                        }
                    }
                    if (!TextUtils.isEmpty(messageError)) {
                        ViewUtils.alert(messageError);
                    }
                }
            } else if (msg.arg1 == MSG_LOAD_DATA_USER) {
                // Sets INVISIBLE directly, which re-enables the contact and map buttons and allows
                // tab switches again.
                progressBar.setVisibility(View.INVISIBLE);
                loadUserDataDetail();
            } else if (msg.arg1 == Constants.NOTIFICATION_CAPTCHA_REPORTABUSE_PROFILE && getActivity() != null) {
                // Verification done, open the report abuse dialog
                try {
                    // show can throw once the activity state has been saved; the report dialog is
                    // then skipped without a message.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    DialogFragment dialogFragment = ReportAbuseDialogFragment.newInstance(selectedUser, null);
                    dialogFragment.show(fragmentManager, "fragment_reportabuse_profile");
                } catch (Exception e) {
                    // Nothing
                }
            }
        }

        if (msg.what > 0) {
            // Removal of a buddy (999011) or blocked (999012) contact completed
            if (msg.what == Constants.NOTIFICATION_BUDDY_DELETED_FROM_LIST || msg.what == Constants.NOTIFICATION_BLOCKED_USER_DELETED_FROM_LIST) {
                // Clears the flag set on the parent in addOrRemoveContact just before
                // removeContact was called.
                if (isAdded() && getParentFragment() != null) {
                    ((ChatPagerFragment) getParentFragment()).setAddingOrRemovingBuddyBlocked(false);
                }
                // Once an unblock finishes, the unblocked user, carried in msg.obj, receives a
                // notice: {pseudo} is replaced by this account's display nickname and {app_name}
                // by the application name.
                if (msg.what == Constants.NOTIFICATION_BLOCKED_USER_DELETED_FROM_LIST) {
                    User userToSend = (User) msg.obj;
                    if (userToSend != null) {
                        SendMessageHandler sendMessageHandler = new SendMessageHandler(manager, this, chatMessagesAdapter);
                        String text = ChatApplication.getInstance().getString(R.string.messageChatRemovedBlocked)
                                .replace("{pseudo}", UserUtils.getPseudoToDisplay(manager.getUser().getNickname()))
                                .replace("{app_name}", getString(R.string.app_name));
                        manager.sendMessage(sendMessageHandler, text, userToSend);
                    }
                }
            }
        }
    }

    /**
     * Each click handler reaches the parent or host activity only after checking it is present,
     * and casts it to ChatPagerFragment or MenuActivity.
     */
    private void onClickListener() {
        // Change profile picture on fullscreen
        imageViewPhotoFullProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album viewer with a one-item list holding only the profile picture;
                // nothing happens when the user has no picture.
                if (selectedUser != null && selectedUser.getContent() != null) {
                    if (getActivity() == null) {
                        return;
                    }

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    DialogFragment dialogFragment;
                    ArrayList<Content> contentArrayList = new ArrayList<>();
                    // Interlocutor picture profile
                    contentArrayList.add(selectedUser.getContent());
                    // Any failure while building or showing the dialog is swallowed, so a tap late
                    // in the lifecycle does nothing.
                    try {
                        dialogFragment = AlbumDialogFragment.newInstance(selectedUser, contentArrayList, 0, 1);
                        dialogFragment.show(fragmentManager, "fragment_album");
                    } catch (Exception e) {
                        // Nothing
                    }
                }
            }
        });

        // Sends only when connectivity is available, and the host's action counter is incremented
        // only in that case.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityUtils.isConnectedAndAvailable()) {
                    sendMessage(v);
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            }
        });

        // Same behavior as buttonSend, so tapping the label sends the message too.
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityUtils.isConnectedAndAvailable()) {
                    sendMessage(v);
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            }
        });

        // Every change, whether by the user or by setChecked in refreshUserAndMessage, is saved to
        // the parent so the choice carries across dialogs.
        checkBoxAutoNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (getParentFragment() != null) {
                    ((ChatPagerFragment) getParentFragment()).saveCheckBoxAutoNextState(isChecked);
                }
            }
        });

        textViewAutoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label toggles the box; setChecked fires the listener above, and the state is
                // then saved once more here.
                checkBoxAutoNext.setChecked(!checkBoxAutoNext.isChecked());
                if (getParentFragment() != null)
                    ((ChatPagerFragment) getParentFragment()).saveCheckBoxAutoNextState(checkBoxAutoNext.isChecked());
            }
        });

        // The full and short headers each have their own buddy and blocked buttons running the
        // same action; taps are ignored while an operation shows the progress bar or while
        // offline.
        buttonBuddyFullProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.INVISIBLE && ConnectivityUtils.isConnectedAndAvailable()) {
                    addOrRemoveContact(MSG_CHANGE_BUDDY_STATE);
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            }
        });

        buttonBuddyShortProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.INVISIBLE && ConnectivityUtils.isConnectedAndAvailable()) {
                    addOrRemoveContact(MSG_CHANGE_BUDDY_STATE);
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            }
        });

        buttonBlockedFullProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.INVISIBLE && ConnectivityUtils.isConnectedAndAvailable()) {

                    addOrRemoveContact(MSG_CHANGE_BLOCKED_STATE);
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            }
        });

        buttonBlockedShortProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.INVISIBLE && ConnectivityUtils.isConnectedAndAvailable()) {
                    addOrRemoveContact(MSG_CHANGE_BLOCKED_STATE);
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            }
        });

        // The tapped button is passed on so the verification step knows which control started the
        // report.
        buttonAbuseFullProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToReportAbuseProfile(buttonAbuseFullProfile);
            }
        });

        buttonAbuseShortProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToReportAbuseProfile(buttonAbuseShortProfile);
            }
        });

        // Also gated on the progress bar, so the map cannot open while profile data is loading.
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    goToMapFragment();
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            }
        });

        // changeDisplayViewMode ignores a tap on the current tab or while loading, but the screen
        // view and the action counter are recorded on every tap.
        linearLayoutButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDisplayViewMode("CHAT");
                if (getActivity() != null) {
                    AnalyticsUtils.trackScreenView(
                            ((MenuActivity) getActivity()).getFirebaseAnalytics(),
                            "Chat",
                            "ChatPagerFragment"
                    );
                }
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        });

        linearLayoutButtonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDisplayViewMode("PROFILE");
                if (getActivity() != null) {
                    AnalyticsUtils.trackScreenView(
                            ((MenuActivity) getActivity()).getFirebaseAnalytics(),
                            "Profile",
                            "ChatPagerFragment"
                    );
                }
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        });

        // The tag records whether the button shows the default media icon: with the media tag a
        // tap opens the album picker; with any other tag the tap drops the attachment and restores
        // the default icon.
        buttonEditAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((String) buttonEditAlbum.getTag()).equalsIgnoreCase("tag_btn_chat_msg_media") && getActivity() != null) {
                    try {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        DialogFragment dialogFragment = AlbumContentSelectDialogFragment.newInstance();
                        dialogFragment.show(fragmentManager, "fragment_albumContentSelect");
                    } catch (Exception e) {
                        // Nothing
                    }
                } else {
                    setDefaultButtonAlbum();
                }
            }
        });

        // The up arrow switches to the short header (1) and the down arrow back to the full header
        // (0).
        buttonArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayProfileDescriptionMode(1);
            }
        });

        buttonArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayProfileDescriptionMode(0);
            }
        });

        buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRecordMessage();
            }
        });
    }

    /**
     * go to Record Message Fragment
     */
    private void goToRecordMessage() {
        // The keyboard is closed first so it does not stay over the recording screen.
        KeyboardUtils.close(editTextMessage);
        boolean hasPPSubscription = manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID));
        boolean hasVoiceSubscription = manager.isSubscribed(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID));

        // Recording needs either subscription; without both, the advantages dialog is shown for
        // the voice subscription instead.
        if (!hasPPSubscription && !hasVoiceSubscription) {
            if (getActivity() != null) {
                // Open the advantageDialogFragment fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                try {
                    AdvantagesDialogFragment advantageDialogFragment = AdvantagesDialogFragment.newInstance(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID));
                    advantageDialogFragment.show(fragmentManager, "advantages_dialog");
                } catch (Exception e) {
                    // Nothing
                }
            }
        } else {
            // Open the recordMessageDialogFragment fragment
            if (getActivity() != null) {
                // The recorder is added as a regular fragment over content_frame, with slide
                // animations, and goes on the back stack so Back returns to the chat.
                RecordMessageDialogFragment fragment = RecordMessageDialogFragment.newInstance(selectedUser);
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (!fragment.isAdded()) {
                    try {
                        // commit throws IllegalStateException after the activity has saved its
                        // state; the retry commits anyway, accepting that the transaction may be
                        // lost if the state is restored.
                        fragmentManager
                                .beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                                .add(R.id.content_frame, fragment)
                                .addToBackStack(null)
                                .commit();
                    } catch (IllegalStateException e) {
                        fragmentManager
                                .beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                                .add(R.id.content_frame, fragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                }
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
        }
    }

    /**
     * Toggles buddy or blocked state for selectedUser on a worker thread and posts the outcome to
     * updateView. handlerType is MSG_CHANGE_BUDDY_STATE, MSG_CHANGE_BLOCKED_STATE or
     * MSG_CHANGE_BLOCKED_STATE_AFTER_MESSAGE. Because the first clause requires a non-VIP user,
     * the check reduces to: refused when the user is neither a VIP user nor a VIP bot and
     * handlerType is not MSG_CHANGE_BLOCKED_STATE, or when detached. Example: handlerType 1 for
     * such a user alerts; handlerType 2 proceeds.
     */
    private void addOrRemoveContact(int handlerType) {
        if (!manager.isVIPUser(selectedUser) && !manager.isVIPBot(selectedUser)
                && (manager.isVIPUser(selectedUser) || handlerType != MSG_CHANGE_BLOCKED_STATE) || getActivity() == null || !isAdded()) {
            // The refusal shows no alert when the user is a VIP user, which happens only when the
            // fragment is detached or has no activity.
            if (!manager.isVIPUser(selectedUser)) {
                // Only VIP
                ViewUtils.alert(ChatApplication.getInstance().getString(R.string.buddyBlockedNotVip));
            }
        } else {
            // All four contact buttons are disabled and the progress bar shown until updateView
            // handles the posted result, which blocks double taps.
            ViewUtils.setEnabled(new ArrayList<>(
                                            Arrays.asList(
                                                    buttonBuddyFullProfile,
                                                    buttonBlockedFullProfile,
                                                    buttonBuddyShortProfile,
                                                    buttonBlockedShortProfile
                                            )
                                    ),
                    false);
            ViewUtils.activeProgressBar(progressBar, true);
            // Manager calls run off the main thread; the thread touches no view and reports back
            // only through weakRefHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The default icon is the cleared state, which is what updateView shows
                        // when the action only removed a contact.
                        int icon = handlerType == MSG_CHANGE_BUDDY_STATE ? R.drawable.contact_no_buddy : R.drawable.contact_no_blocked;

                        // Already buddy, remove
                        if (handlerType == MSG_CHANGE_BUDDY_STATE) {
                            // Buddy button on a blocked user: isBuddy is false and isBlocked is
                            // true, so the block is removed (type 1) and, unless the user is a VIP
                            // bot, the user is added as buddy and the icon becomes contact_buddy.
                            // updateView then sets the buddy icons, clears the blocked ones and
                            // alerts profileBuddyAdd.
                            if (manager.isBuddy(selectedUser.getPersistentId())) {
                                // The parent flag is set only for removals; updateView clears it
                                // when the removal notification arrives through weakRefHandler.
                                if (getParentFragment() != null) {
                                    ((ChatPagerFragment) getParentFragment()).setAddingOrRemovingBuddyBlocked(true);
                                }
                                // Remove contact
                                manager.removeContact(0, // Buddy
                                        selectedUser, weakRefHandler, Constants.NOTIFICATION_BUDDY_DELETED_FROM_LIST);
                                // Broadcast messages
                                Intent intent = new Intent("com.m123.chat.android.library.RemoveContactEvent");
                                // CONTACT_TYPE uses the same codes as the first argument of
                                // removeContact and addContact: 0 for buddies, 1 for blocked
                                // users.
                                intent.putExtra("CONTACT_TYPE", 0); // Buddy
                                intent.putExtra("USER_PERSISTENT_ID", selectedUser.getPersistentId());
                                if (getActivity() != null) {
                                    // The activity may be gone by the time the worker reaches this
                                    // point, so the broadcast is skipped then.
                                    getActivity().sendBroadcast(intent);
                                }
                            } else {
                                // Already blocked, remove
                                if (manager.isBlocked(selectedUser.getPersistentId())) {
                                    if (getParentFragment() != null) {
                                        ((ChatPagerFragment) getParentFragment()).setAddingOrRemovingBuddyBlocked(true);
                                    }
                                    // Remove contact
                                    manager.removeContact(1, // Blocked
                                            selectedUser, weakRefHandler, Constants.NOTIFICATION_BLOCKED_USER_DELETED_FROM_LIST);
                                    // Broadcast Messages
                                    Intent intent = new Intent("com.m123.chat.android.library.RemoveContactEvent");
                                    intent.putExtra("CONTACT_TYPE", 1); // Blocked
                                    intent.putExtra("USER_PERSISTENT_ID", selectedUser.getPersistentId());
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(intent);
                                    }
                                }
                                // Don't add bot
                                if (!manager.isVIPBot(selectedUser)) {
                                    // Add
                                    manager.addContact(0, selectedUser); // Buddies
                                    icon = R.drawable.contact_buddy;
                                    // Broadcast
                                    Intent intent = new Intent("com.m123.chat.android.library.AddContactEvent");
                                    intent.putExtra("CONTACT_TYPE", 0); // Buddies
                                    intent.putExtra("USER_PERSISTENT_ID", selectedUser.getPersistentId());
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(intent);
                                    }
                                }
                            }
                        } else if (handlerType == MSG_CHANGE_BLOCKED_STATE || handlerType == MSG_CHANGE_BLOCKED_STATE_AFTER_MESSAGE) {
                            // Already blocked, remove
                            if (manager.isBlocked(selectedUser.getPersistentId())) {
                                if (getParentFragment() != null) {
                                    ((ChatPagerFragment) getParentFragment()).setAddingOrRemovingBuddyBlocked(true);
                                }
                                // Remove blocked contact
                                manager.removeContact(1, // Blocked
                                        selectedUser, weakRefHandler, Constants.NOTIFICATION_BLOCKED_USER_DELETED_FROM_LIST);
                                // Broadcast messages
                                Intent intent = new Intent("com.m123.chat.android.library.RemoveContactEvent");
                                intent.putExtra("CONTACT_TYPE", 1); // Blocked
                                intent.putExtra("USER_PERSISTENT_ID", selectedUser.getPersistentId());
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(intent);
                                }
                            } else { // Not blocked
                                // Already buddy, remove
                                if (manager.isBuddy(selectedUser.getPersistentId())) {
                                    if (getParentFragment() != null) {
                                        ((ChatPagerFragment) getParentFragment()).setAddingOrRemovingBuddyBlocked(true);
                                    }
                                    // Remove buddy contact
                                    manager.removeContact(0, // Buddy
                                            selectedUser, weakRefHandler, Constants.NOTIFICATION_BUDDY_DELETED_FROM_LIST);
                                    // Broadcast messages
                                    Intent intent = new Intent("com.m123.chat.android.library.RemoveContactEvent");
                                    intent.putExtra("CONTACT_TYPE", 0); // Buddy
                                    intent.putExtra("USER_PERSISTENT_ID", selectedUser.getPersistentId());
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(intent);
                                    }
                                }
                                // Don't add bot
                                if (!manager.isVIPBot(selectedUser)) {
                                    // Add blocked
                                    manager.addContact(1, selectedUser); // Blocked
                                    icon = R.drawable.contact_blocked;
                                    // Broadcast
                                    Intent intent = new Intent("com.m123.chat.android.library.AddContactEvent");
                                    intent.putExtra("CONTACT_TYPE", 1); // Blocked
                                    intent.putExtra("USER_PERSISTENT_ID", selectedUser.getPersistentId());
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                        // Get Message handler
                        Message msg = new Message();
                        msg.arg1 = handlerType;
                        msg.arg2 = icon;
                        weakRefHandler.sendMessage(msg);

                    } catch (Exception e) {
                        // After the trace, a failure message with arg2 0 is posted so the buttons
                        // are usable again.
                        e.printStackTrace();
                        // No drawable (arg2 0): updateView only hides the progress bar and enables
                        // the contact buttons again.
                        weakRefHandler.obtainMessage(0, handlerType, 0).sendToTarget();
                    }
                }
            }).start();
        }
    }

    /**
     * The handler passed along is the one whose updateView opens the report dialog when a message
     * with arg1 NOTIFICATION_CAPTCHA_REPORTABUSE_PROFILE arrives.
     */
    private void goToReportAbuseProfile(Button buttonAbuse) {
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).recaptchaVerification(buttonAbuse, weakRefHandler, true, false, false, null, null);
        }
    }

    private void goToMapFragment() {
        // Show selected user on the map
        ArrayList<User> users = new ArrayList<>();
        // The map gets a one-element list holding only the selected user.
        users.add(selectedUser);
        if (getActivity() != null) {
            CustomMapFragment fragment = CustomMapFragment.newInstance(users, false, 8);
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            try {
                // Added on top of content_frame with a back-stack entry, using the same commit
                // fallback as the recorder screen.
                fragmentManager
                        .beginTransaction()
                        .add(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            } catch (IllegalStateException e) {
                fragmentManager
                        .beginTransaction()
                        .add(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * The parent is notified only when the mode actually changes, while the visibilities are set
     * on every call, so onCreateView can pass the stored value just to lay out the header. Any
     * nonzero value counts as the short header: for 1 the full header is GONE and the short one
     * VISIBLE.
     */
    public void displayProfileDescriptionMode(int displayProfileDescriptionMode) {
        if (this.displayProfileDescriptionMode != displayProfileDescriptionMode) {
            this.displayProfileDescriptionMode = displayProfileDescriptionMode;
            if (getParentFragment() != null) {
                ((ChatPagerFragment) getParentFragment()).changeDisplayProfileDescriptionMode(this.displayProfileDescriptionMode);
            }
        }
        relativeLayoutFullProfile.setVisibility(this.displayProfileDescriptionMode == 0 ? View.VISIBLE : View.GONE);
        relativeLayoutShortProfile.setVisibility(this.displayProfileDescriptionMode == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Loading personal information user
     */
    private void loadUser() {

        // Get the other user picture profile
        Content content = selectedUser.getContent();
        // With a picture, the photo and both header backgrounds are loaded at the thumbnail size
        // in pixels; without one only the photo shows an avatar, and the backgrounds keep the
        // layout default.
        if (content != null) {
            int sizePx = PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP);
            UserUtils.updateProfilePictureImageView(selectedUser, sizePx, pictureProfileLoader, imageViewPhotoFullProfile);
            UserUtils.updateProfilePictureImageView(selectedUser, sizePx, pictureProfileLoader, backgroundFullProfileImageView, true);
            UserUtils.updateProfilePictureImageView(selectedUser, sizePx, pictureProfileLoader, backgroundShortProfileImageView, true);
        } else {
            // No profile picture
            UserUtils.updateProfileWithAvatarImageView(selectedUser, imageViewPhotoFullProfile);
        }

        UserUtils.updateStatusImageView(selectedUser, imageViewStatusFullProfile);

        // A disconnected user cannot be chatted with when offline chat is disabled, so the profile
        // tab is forced, which also starts the detailed data load.
        boolean isAllowOffline = manager.getConfiguration() != null && manager.getConfiguration().isAllowOffline();
        if (!isAllowOffline && !selectedUser.getConnected().booleanValue()) {
            changeDisplayViewMode("PROFILE");
        }

        UserUtils.updateGenderAndAgeTextView(manager, selectedUser, textViewSexAge);
        UserUtils.updateLocationInformationsTextView(selectedUser, manager.getUser(), textViewCountry);

        UserUtils.updateVipImageView(selectedUser, imageViewVip);
        UserUtils.updateDatingSexImageView(selectedUser, imageViewSearch);


        // Icons are set only for an existing buddy or blocked state; otherwise the buttons keep
        // their layout backgrounds.
        if (manager.isBuddy(selectedUser.getPersistentId())) {
            Drawable drawable = ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.contact_buddy, ChatApplication.getInstance().getTheme());
            buttonBuddyFullProfile.setBackground(drawable);
            buttonBuddyShortProfile.setBackground(drawable);
        }

        if (manager.isBlocked(selectedUser.getPersistentId())) {
            Drawable drawable = ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.contact_blocked, ChatApplication.getInstance().getTheme());
            buttonBlockedFullProfile.setBackground(drawable);
            buttonBlockedShortProfile.setBackground(drawable);
        }

        // The map button is hidden only when both coordinates are null; a single known coordinate
        // keeps it visible.
        buttonMap.setVisibility(selectedUser.getLatitude() == null && selectedUser.getLongitude() == null ? View.GONE : View.VISIBLE);

        // Can't ban myself
        buttonAbuseFullProfile.setVisibility(selectedUser.equals(manager.getUser()) ? View.GONE : View.VISIBLE);
        buttonAbuseShortProfile.setVisibility(selectedUser.equals(manager.getUser()) ? View.GONE : View.VISIBLE);
    }

    private void loadMessage() {
        // Without an activity the adapter stays null; reloadMessage, updateDisconnectedStatus and
        // the receiver test for null before using it.
        if (getActivity() != null) {
            chatMessagesAdapter = new ChatMessagesAdapter(
                    getActivity(),
                    selectedDialog,
                    manager,
                    currentDialogPosition,
                    visibleDialogPosition,
                    pictureProfileLoader
            );

            listViewChat.setAdapter(chatMessagesAdapter);
            chatMessagesAdapter.notifyDataSetChanged();

            // Scrolls to the newest row, the last index of the dialog's message list.
            if (selectedDialog != null && selectedDialog.getMessages() != null) {
                listViewChat.smoothScrollToPosition(selectedDialog.getMessages().size() - 1);
            }
        }
    }

    /**
     * Public so the parent can switch modes; also run from onCreateView and changeDisplayViewMode.
     * Each call drops any pending attachment, applies tab colors and panel visibilities, and
     * replaces the child detail fragment. In profile mode it also starts the user data load.
     */
    public void displayMode(String displayMode) {

        this.displayMode = displayMode;

        // While a thumbnail ad is being displayed the banner is forced GONE, overriding the
        // visibility just computed for this mode.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).manageBannerAdVisibility(displayMode);
            if (ChatApplication.getInstance().isThumbnailAdDisplayInProgress()) {
                ((MenuActivity) getActivity()).forceBannerAdVisibility(View.GONE);
            } else {
                ((MenuActivity) getActivity()).manageBannerAdVisibility(displayMode);
            }
        }

        // Switching mode discards any attachment picked for the next message.
        if (contentToSend != null || !((String) buttonEditAlbum.getTag()).equalsIgnoreCase("tag_btn_chat_msg_media")) {
            setDefaultButtonAlbum();
        }

        // Each entry into profile mode reloads the user details on a worker thread.
        if (displayMode.equalsIgnoreCase("PROFILE")) {
            // Load from local or Webservice detail user data
            getSelectedUserData();
        }

        // The selected tab gets the contact_bar_background fill with white text, and the other tab
        // a white fill with contact_bar_background text. Example: in PROFILE, the profile tab is
        // filled and the chat tab white.
        if (isAdded()) {
            linearLayoutButtonChat.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(displayMode.equalsIgnoreCase("PROFILE") ? android.R.color.white : R.color.contact_bar_background));
            textViewButtonProfile.setTextColor(ChatApplication.getInstance().getResources().getColor(displayMode.equalsIgnoreCase("PROFILE") ? android.R.color.white : R.color.contact_bar_background));
            linearLayoutButtonProfile.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(displayMode.equalsIgnoreCase("PROFILE") ? R.color.contact_bar_background : android.R.color.white));
            textViewButtonChat.setTextColor(ChatApplication.getInstance().getResources().getColor(displayMode.equalsIgnoreCase("PROFILE") ? R.color.contact_bar_background : android.R.color.white));

            int buttonTabChatDrawableId = displayMode.equalsIgnoreCase("PROFILE") ? R.drawable.btn_chat_not_selected : R.drawable.btn_chat_selected;
            imageViewButtonChat.setImageDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), buttonTabChatDrawableId, ChatApplication.getInstance().getTheme()));
            int buttonTabProfileId = displayMode.equalsIgnoreCase("PROFILE") ? R.drawable.btn_profile_selected : R.drawable.btn_profile_not_selected;
            imageViewButtonProfile.setImageDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), buttonTabProfileId, ChatApplication.getInstance().getTheme()));
        }

        // The message list, composer and send bar are hidden in profile mode, and the profile
        // scroll view is shown only there.
        int visibility = displayMode.equalsIgnoreCase("PROFILE") ? View.GONE : View.VISIBLE;
        relativeLayoutMessage.setVisibility(visibility);
        linearLayoutSend.setVisibility(visibility);
        listViewChat.setVisibility(visibility);
        scrollViewProfile.setVisibility(displayMode.equalsIgnoreCase("PROFILE") ? View.VISIBLE : View.GONE);

        if (selectedUser != null && manager.getUser() != null) {
            // On one's own profile the bottom buttons and all contact buttons are hidden.
            if (manager.getUser().compareTo(selectedUser) == 0) {
                linearLayoutButtons.setVisibility(View.GONE);
                buttonBuddyFullProfile.setVisibility(View.GONE);
                buttonBlockedFullProfile.setVisibility(View.GONE);
                buttonBuddyShortProfile.setVisibility(View.GONE);
                buttonBlockedShortProfile.setVisibility(View.GONE);
            } else if (selectedUser.getPersistentId().equalsIgnoreCase("surveillance-reseau")) {
                buttonBlockedFullProfile.setVisibility(View.GONE);
                buttonBlockedShortProfile.setVisibility(View.GONE);
                buttonBuddyFullProfile.setVisibility(View.GONE);
                buttonBuddyShortProfile.setVisibility(View.GONE);
                buttonAbuseFullProfile.setVisibility(View.GONE);
                buttonAbuseShortProfile.setVisibility(View.GONE);
                // disableWritingToVIPNetWork
                relativeLayoutMessage.setVisibility(View.INVISIBLE);
                linearLayoutSend.setVisibility(View.INVISIBLE);
            } else if ((manager.getConfiguration() == null || !manager.getConfiguration().isAllowOffline()) && !selectedUser.getConnected().booleanValue()) {
                linearLayoutButtons.setVisibility(View.GONE);
            }
        }
        // Only the both-null case reaches the inner expression, so it always resolves to GONE
        // here.
        if (selectedUser != null && selectedUser.getLatitude() == null && selectedUser.getLongitude() == null) {
            buttonMap.setVisibility(selectedUser.getLatitude() == null && selectedUser.getLongitude() == null ? View.GONE : View.VISIBLE);
        }

        // Runs in both modes, so the detail fragment always describes the current selectedUser
        // value.
        addFragmentDetail();
    }

    /**
     * Restores the media icon and the tag that the album listener, displayMode and sendMessage
     * test to tell the default state from a picked attachment.
     */
    private void setDefaultButtonAlbum() {
        contentToSend = null;
        buttonEditAlbum.setImageResource(R.drawable.btn_chat_msg_media);
        buttonEditAlbum.setTag("tag_btn_chat_msg_media");
    }

    /**
     * Load data user
     */
    private void getSelectedUserData() {
        // While the bar is visible, tab switches, contact buttons and the map button are all
        // ignored.
        ViewUtils.activeProgressBar(progressBar, true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The detailed user replaces the field from this thread; the view learns of it
                    // when the MSG_LOAD_DATA_USER message arrives.
                    selectedUser = manager.getUserData(selectedUser);

                    Message msg = new Message();
                    msg.arg1 = MSG_LOAD_DATA_USER;
                    // Only arg1 is set, so updateView takes the MSG_LOAD_DATA_USER branch and
                    // skips the notification branch.
                    weakRefHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The progress bar is hidden all the same, and the detail keeps the user as known.
                    weakRefHandler.obtainMessage(0, MSG_LOAD_DATA_USER, 0).sendToTarget();
                }
            }
        }).start();
    }

    private void loadUserDataDetail() {
        if (isAdded()) {
            // The detail fragment is found by container id; it exists because addFragmentDetail
            // commits synchronously. Nothing happens if it is missing.
            ProfileDetailFragment currentFragment = (ProfileDetailFragment) getChildFragmentManager().findFragmentById(R.id.detail_frame);
            if (currentFragment != null) {
                currentFragment.lazyLoadUserData(selectedUser);
            }
        }
    }

    private void changeDisplayViewMode(String displayMode) {
        // A switch to the current mode, compared case-insensitively, or during a load is ignored.
        // Example: in CHAT, an idle tap on Profile runs displayMode("PROFILE") and then tells the
        // parent.
        if (!this.displayMode.equalsIgnoreCase(displayMode) && progressBar.getVisibility() != View.VISIBLE) {
            displayMode(displayMode);
            if (getParentFragment() != null) {
                ((ChatPagerFragment) getParentFragment()).changeDisplayMode(displayMode);
            }
        }
    }

    public void reloadMessage() {
        // The dialog is taken from the manager's current dialog, not from the fragment arguments.
        this.selectedDialog = manager.getCurrentDialog();
        if (chatMessagesAdapter != null) {
            chatMessagesAdapter.updateVisibleDialogPosition(visibleDialogPosition);
            chatMessagesAdapter.notifyDataSetChanged();
        }
        if (selectedDialog != null) {
            // Messages are sorted by date before scrolling, so the last index is the newest
            // message; the dialog's message list must not be null here.
            selectedDialog.orderbyMessageDate();
            listViewChat.smoothScrollToPosition(selectedDialog.getMessages().size() - 1);
        }
    }

    public void updateDisconnectedStatus() {
        // Shows the offline status icon and an alert naming the user; the adapter is refreshed so
        // the rows reflect the new state.
        imageViewStatusFullProfile.setImageDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.user_status_offline, ChatApplication.getInstance().getTheme()));

        if (chatMessagesAdapter != null) {
            chatMessagesAdapter.notifyDataSetChanged();
        }

        if (selectedUser != null) {
            ViewUtils.alert(ChatApplication.getInstance().getString(R.string.userDisconnected).replace("{pseudo}", UserUtils.getPseudoToDisplay(selectedUser.getNickname())));
        }
    }

    public void refreshUserAndMessage(int visibleDialogPosition, Boolean autoNext) {
        this.visibleDialogPosition = visibleDialogPosition;

        // autoNext is unboxed, so it must not be null; setChecked also fires the checkbox
        // listener, which saves the state to the parent.
        checkBoxAutoNext.setChecked(autoNext);

        reloadMessage();
    }

    public void loadMap() {
        // Delegates to the detail fragment in detail_frame and does nothing if it is absent.
        ProfileDetailFragment currentFragment = (ProfileDetailFragment) getChildFragmentManager().findFragmentById(R.id.detail_frame);
        if (currentFragment != null) {
            currentFragment.loadMap();
        }
    }

    public void setMapLoaded(boolean viewMapLoaded) {
        // Forwards the flag to the parent only while this fragment is attached.
        if (isAdded() && getParentFragment() != null) {
            ((ChatPagerFragment) getParentFragment()).setMapLoaded(viewMapLoaded);
        }
    }

    /**
     * Replace the profile detail fragment
     */
    private void addFragmentDetail() {
        // The fragment instance is built even when it is not attached; it is only discarded in
        // that case.
        Fragment fragment = ProfileDetailFragment.newInstance(
                selectedUser, 0, manager.isVIPUser(selectedUser));

        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // commitNow runs the replacement at once, so loadUserDataDetail and loadMap can find
            // the fragment right away; after state is saved the call falls back to
            // commitNowAllowingStateLoss.
            try {
                // add fragment
                fragmentManager.beginTransaction()
                        .replace(R.id.detail_frame, fragment)
                        .commitNow();
            } catch (IllegalStateException exception) {
                fragmentManager.beginTransaction()
                        .replace(R.id.detail_frame, fragment)
                        .commitNowAllowingStateLoss();
            }
        }

    }

    /**
     * Send message in chat
     */
    private void sendMessage(View v) {
        // The text is trimmed, so "   " with no attachment sends nothing; an attachment alone is
        // enough to send.
        String messageText = editTextMessage.getText().toString().trim();
        SendMessageHandler sendMessageHandler;
        if (!TextUtils.isEmpty(messageText) || contentToSend != null) {
            // Disable for auto next mode
            if (checkBoxAutoNext.isChecked()) {
                // In auto-next mode the receiver is unregistered before sending, since the parent
                // moves to another position at the end of this method.
                unregisterReceiver();
            }
            // Format and send message
            sendMessageHandler = new SendMessageHandler(manager, this, chatMessagesAdapter);
            manager.sendMessage(sendMessageHandler, messageText, contentToSend);

            // Reset button to show media content
            if (contentToSend != null || !((String) buttonEditAlbum.getTag()).equalsIgnoreCase("tag_btn_chat_msg_media")) {
                setDefaultButtonAlbum();
            }
            // New message
            editTextMessage.setText("");
            if (getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // v is null when the send comes from an uploaded voice clip, and the keyboard is
                // then left as it is.
                if (inputManager != null && v != null) {
                    inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            }
            // Remove contact
            if (selectedUser != null && manager.isBlocked(selectedUser.getPersistentId())) {
                addOrRemoveContact(MSG_CHANGE_BLOCKED_STATE_AFTER_MESSAGE);
            }
            // Check for auto next message
            if (checkBoxAutoNext.isChecked()) {
                if (getParentFragment() != null) {
                    ((ChatPagerFragment) getParentFragment()).changePosition();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on each resume, so the fragment uses the application's current manager after
        // returning.
        manager = ChatApplication.getInstance().getManager();

        // One receiver is registered for four actions, each not exported, so only broadcasts from
        // this app reach it; the flag stops duplicate registrations.
        if (getActivity() != null && receiver == null && !isReceiverRegistered) {
            receiver = new ReceiverMessage();
            ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("com.m123.chat.android.library.AlbumContentSelectedEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("com.m123.chat.android.library.UpdateChatMessageAdapterEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("com.m123.chat.android.library.ReportAbuseMessageEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter("com.m123.chat.android.library.SoundUploadedEvent"), ContextCompat.RECEIVER_NOT_EXPORTED);
            isReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering once removes all four filters registered for this receiver, so no
        // broadcast is handled while paused.
        unregisterReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Evicts this user's images from the loader cache, using the sizes they were requested at:
        // the thumbnail size for the profile picture and the album grid size for album contents.
        if (selectedUser != null) {
            if (selectedUser.getContent() != null) {
                // Free memory cache
                PictureUtils.removeContents(
                        pictureProfileLoader,
                        Collections.singletonList(selectedUser.getContent()),
                        PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP),
                        PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP));
            }
            if (selectedUser.getContentsAlbums() != null) {
                // Free memory cache
                PictureUtils.removeContents(
                        pictureProfileLoader,
                        selectedUser.getContentsAlbums(),
                        -1,
                        getSizePxForImageView());
            }
        }
    }

    /**
     * Width of one album cell: screen width minus 100 pixels, split in four. Example: 1080 px
     * gives (1080 - 100) / 4 = 245. Without an activity the metrics stay empty and the result is
     * (0 - 100) / 4 = -25.
     */
    private int getSizePxForImageView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        return (displayMetrics.widthPixels - 100) / 4;
    }

    private void unregisterReceiver() {
        // Clearing receiver and the flag lets onResume register a fresh instance; if the system
        // reports the receiver as not registered, both are left unchanged.
        if (isReceiverRegistered && receiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(receiver);
                receiver = null;
                isReceiverRegistered = false;
            } catch (IllegalArgumentException illegalArgument) {
                illegalArgument.printStackTrace();
            }
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may update views
     * directly.
     */
    public class ReceiverMessage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an action matches no case, so it is dropped early.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            Bundle b = intent.getExtras();
            // Get intentForService by the action
            switch (Objects.requireNonNull(intent.getAction())) {
                // The "message" extra carries a persistent id; when it is the selected user, the
                // buttons show no buddy and blocked.
                case "com.m123.chat.android.library.ReportAbuseMessageEvent":
                    // No contact when you've been reported abuse
                    if (b != null) {
                        String message = b.getString("message");
                        // buddy/blocked
                        if (selectedUser != null && message != null && message.equals(selectedUser.getPersistentId())) {
                            Drawable drawableBuddy = ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.contact_no_buddy, ChatApplication.getInstance().getTheme());
                            buttonBuddyFullProfile.setBackground(drawableBuddy);
                            buttonBuddyShortProfile.setBackground(drawableBuddy);
                            Drawable drawableBlocked = ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.contact_blocked, ChatApplication.getInstance().getTheme());
                            buttonBlockedFullProfile.setBackground(drawableBlocked);
                            buttonBlockedShortProfile.setBackground(drawableBlocked);
                        }
                    }
                    break;
                case "com.m123.chat.android.library.SoundUploadedEvent":
                    // Only the first uploaded content is sent; the manager's list is cleared first
                    // so the same clip is not sent again.
                    if (manager.getContentsUploaded() != null && manager.getContentsUploaded().size() > 0) {
                        Content content = manager.getContentsUploaded().get(0);
                        manager.setContentsUploaded(null);
                        // The text is the voice-message label plus the local time in HH:mm; at
                        // 14:05 it ends with " 14:05".
                        String sendingTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
                        String messageText = ChatApplication.getInstance().getString(R.string.voiceMessage) + " " + sendingTime;
                        editTextMessage.setText(messageText);
                        contentToSend = content;
                        // Passing null as the view means no keyboard hiding; the rest of
                        // sendMessage runs as for a tap.
                        sendMessage(null);
                        AnalyticsUtils.trackVoiceMessageSentEvent(FirebaseAnalytics.getInstance(getContext()));
                    }
                    break;
                case "com.m123.chat.android.library.AlbumContentSelectedEvent":
                    if (b != null) {
                        // The picked content is kept as the pending attachment and drawn as a 27
                        // dp thumbnail on the album button.
                        int sizePx = PixelUtil.dpToPx(27);
                        contentToSend = (Content) b.get("ALBUMCONTENTSELECTED");
                        PictureUtils.displayContent(pictureProfileLoader, contentToSend, sizePx, sizePx, buttonEditAlbum, null);
                    }
                    break;
                case "com.m123.chat.android.library.UpdateChatMessageAdapterEvent":
                    // Refreshes the rows and scrolls to the newest message; without an adapter the
                    // broadcast is ignored.
                    if (chatMessagesAdapter != null) {
                        chatMessagesAdapter.notifyDataSetChanged();
                        listViewChat.smoothScrollToPosition(selectedDialog.getMessages().size() - 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
