/*
 * Shows the user's conversations in progress as a RecyclerView list, mixes in native ad slots, and
 * lets the user open a conversation, select several rows by long click for bulk deletion, or swipe
 * one row open to reveal its own cancel and delete buttons. The shared list objects is read by the
 * adapter, the click listener, the swipe detector and the delete callback, and each change to it
 * is followed by notifyDataSetChanged. actionInProgress works as a mode. Outside NO_ACTION the
 * broadcast receiver is unregistered, and onReceive ignores broadcasts anyway. Deletions go to
 * manager.deleteDialog with a main-looper handler, and updateView removes the row when the
 * confirmation arrives. onCreateView builds the view and the first list, onResume reloads it and
 * registers the receiver, and onPause unregisters it and stops the status thread.
 */
package com.m123.chat.android.library.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.MessageAdapter;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.business.thread.UsersStatusThread;
import com.m123.chat.android.library.listener.CustomItemClickListener;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class DialogFragment extends Fragment {
    private Button buttonCancel;
    private Button buttonDelete;
    /**
     * Built once per view in initItemClickListener and handed to each MessageAdapter, so row
     * clicks, per-row delete clicks and long clicks all come back into this fragment.
     */
    private CustomItemClickListener customItemClickListener;
    private MessageAdapter dialogAdapter;
    private LinearLayout linearLayoutItemSwipe;
    private Manager manager;
    /**
     * What the adapter renders: Dialog rows plus ad slots, each a NativeAd or a null placeholder.
     * loadMessages replaces the list and drops the adapter, while reloadMessages refills the same
     * instance in place so the existing adapter keeps working on it.
     */
    private ArrayList<Object> objects;
    private PictureLoader pictureProfileLoader;
    private ProgressBar progressBarWait;
    private ReceiverMessage receiverMessage;
    private RecyclerView recyclerViewDialog;
    private RelativeLayout relativeLayoutDelete;
    /**
     * Set in onCreate and passed unchanged to every ChatPagerFragment opened from this list.
     */
    private int rootFragment;
    private TextView textViewCount;
    private TextView textViewNoMessage;
    /**
     * Null means no thread is running, which lets startThread run from both onCreateView and
     * onResume without starting a second thread; onPause shuts it down.
     */
    private UsersStatusThread usersStatusThread;
    /**
     * Keeps registerReceiver from registering twice and unregisterReceiver from unregistering a
     * receiver that is not registered.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Adapter position of the row being dragged, or -1 when no swipe is in progress; set together
     * with linearLayoutItemSwipe in startSwipeAction and cleared in stopSwipeAction.
     */
    private int itemSwipePosition = -1;
    /**
     * Delete confirmations still expected in long-click mode. With 3 rows selected, the first two
     * confirmations take it from 3 to 1, and the third ends the mode and resets it to 0.
     */
    private int nbDialogToDelete = 0;
    private WeakRefHandler weakRefHandler;
    private SwipeDetector swipeDetector = null;
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Current interaction mode. Only one of long-click selection, row swipe or none is active at a
     * time, and the start methods switch modes only from NO_ACTION.
     */
    private Action actionInProgress = Action.NO_ACTION;

    public static DialogFragment newInstance() {
        return new DialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched from the application object; onResume fetches it again before it reloads the
        // list.
        manager = ChatApplication.getInstance().getManager();
        rootFragment = 7;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dialog, container, false);

        // The order matters: initComponents must run before loadMessages and onClickListener,
        // because loadView and the button listeners use the views it looks up.
        // initItemClickListener must run before loadMessages, because the adapter takes
        // customItemClickListener and swipeDetector. preLoadNativeAds only starts asynchronous
        // loads, so any slot whose ad has not arrived when loadMessages runs holds a null
        // placeholder.
        setHasOptionsMenu(true);
        initPictureLoader();
        initHandler();
        startThread();
        initComponents(rootView);
        preLoadNativeAds();
        initItemClickListener();
        loadMessages();
        onClickListener();

        return rootView;
    }

    private void initPictureLoader() {
        if (getActivity() != null) {
            pictureProfileLoader = PictureLoader.getInstance(getActivity());
        }
    }

    /**
     * Starts the status thread only if none is held, so repeated lifecycle calls do not stack
     * threads.
     */
    private void startThread() {
        if (usersStatusThread == null) {
            usersStatusThread = new UsersStatusThread();
            usersStatusThread.start();
        }
    }

    /**
     * Shuts the thread down and drops the reference, so the next startThread creates a fresh one.
     */
    private void stopThread() {
        if (usersStatusThread != null) {
            usersStatusThread.shutdown();
            usersStatusThread = null;
        }
    }

    private void initComponents(ViewGroup rootView) {
        relativeLayoutDelete = rootView.findViewById(R.id.relativeLayoutDelete);
        buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonCancel = rootView.findViewById(R.id.buttonCancel);

        textViewCount = rootView.findViewById(R.id.textViewCount);
        textViewNoMessage = rootView.findViewById(R.id.textViewNoMessage);
        progressBarWait = rootView.findViewById(R.id.progressBarWait);
        recyclerViewDialog = rootView.findViewById(R.id.recyclerViewDialog);

        if (getActivity() != null)
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.dialogsFragmentTitle)));

        // Buttons are TextView subclasses, so all four views fit one list for the typeface update.
        ArrayList<TextView> views = new ArrayList<>(Arrays.asList(textViewCount, textViewNoMessage, buttonCancel, buttonDelete));
        ViewUtils.updateTypeFace(views);
        views.clear();
    }

    private void initItemClickListener() {
        // One detector is created and kept across views, because every adapter this fragment
        // builds is handed the same instance.
        if (swipeDetector == null) {
            swipeDetector = new SwipeDetector();
        }

        customItemClickListener = new CustomItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                try {
                    // Drops clicks whose position no longer fits the list, for example when a row
                    // was removed between binding and the click.
                    if (objects != null && objects.size() > 0 && position < objects.size()) {
                        Object object = objects.get(position);

                        if (object instanceof Dialog) {
                            final Dialog dialog = (Dialog) object;

                            // A row that is selected for deletion, by long click or by swipe, does
                            // not open the chat.
                            if (dialog.getOtherUser() != null && !dialog.getOtherUser().isSelectedForDeletionByLongClick() && !dialog.getOtherUser().isSelectedForDeletionBySwipe()) {
                                ArrayList<Dialog> dialogs = new ArrayList<>();
                                int adNumber = 0;

                                // objects mixes Dialog rows with ad entries (a NativeAd or a null
                                // placeholder), but ChatPagerFragment gets a list of dialogs only.
                                // Every entry above the clicked row that the list leaves out (an ad
                                // entry, or a dialog without an other user) is counted so the
                                // adapter position can be turned into an index in that list.
                                // Example: [D0, D1, D2, ad, D3], click at 4 gives adNumber 1, so
                                // index 3, which is D3.
                                for (int i = 0; i < objects.size(); i++) {
                                    Object obj = objects.get(i);

                                    if (obj instanceof Dialog) {
                                        Dialog d = (Dialog) obj;

                                        if (d.getOtherUser() != null) {
                                            dialogs.add(d);
                                        } else if (position > i) {
                                            adNumber++;
                                        }
                                    } else {
                                        if (position > i) adNumber++;
                                    }
                                }

                                if (adNumber > 0) {
                                    position = position - adNumber;
                                }

                                // The adjusted position must index into dialogs, and the fragment
                                // must still be attached before it can reach the activity's
                                // fragment manager.
                                if (dialogs.size() > 0 && position < dialogs.size() && getActivity() != null && isAdded()) {
                                    Fragment chatFragment = ChatPagerFragment.newInstance(dialogs, position, rootFragment, "CHAT");
                                    FragmentManager fm = getActivity().getSupportFragmentManager();

                                    // If commit throws, for example once the activity state has
                                    // been saved, the transaction is retried with
                                    // commitAllowingStateLoss. That retry adds the chat fragment
                                    // without hiding this one.
                                    try {
                                        fm.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right).hide(DialogFragment.this).add(R.id.content_frame, chatFragment).addToBackStack(null).commit();
                                    } catch (Exception e) {
                                        fm.beginTransaction().setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right).add(R.id.content_frame, chatFragment).addToBackStack(null).commitAllowingStateLoss();
                                    }

                                    if (getActivity() != null)
                                        ((MenuActivity) getActivity()).incrCounterAction();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onDeleteItemClick(View v, int position) {
                // Acts only on a row that was swiped open (selectedForDeletionBySwipe). The row is
                // not removed here; it disappears when the manager posts the confirmation to the
                // handler and updateView handles it.
                if (position < objects.size()) {
                    Object object = objects.get(position);

                    if (object instanceof Dialog) {
                        final Dialog dialog = (Dialog) object;

                        if (dialog.getOtherUser() != null && dialog.getOtherUser().isSelectedForDeletionBySwipe()) {
                            manager.deleteDialog(dialog.getOtherUser(), getHandler());

                            if (getActivity() != null) {
                                ((MenuActivity) getActivity()).incrCounterAction();
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {

                // The long click is ignored when the current gesture was already detected as a
                // horizontal swipe, so dragging a row does not also select it; returning true
                // consumes the long click.
                if (swipeDetector.swipeNotDetected()) {
                    startLongClickAction();
                    updateSelectedItem(position);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        };
    }

    private void loadMessages() {
        // The manager supplies the dialogs already ordered by new messages, and each is added to
        // the list as a clone.
        ArrayList<Dialog> dialogs = manager.getDialogsInProgressOrderedByNewMessages();

        objects = new ArrayList<>();
        // A new view gets a new list, so an adapter left from an earlier view is built again in loadView.
        dialogAdapter = null;

        if (dialogs != null && dialogs.size() > 0) {
            for (Dialog dialog : dialogs) {
                objects.add(dialog.clone());
            }
        }

        loadView();
    }

    /**
     * Places up to two ad slots. Write F and S for the two constants. With a list of size F or
     * less, one slot is appended at the end. Otherwise a slot goes at F, and a second goes at S
     * only if the list, now grown by one, has at least S entries.
     */
    private void addNativeAds() {

        if (AdvertisingUtils.isAdVisible(manager))
        {
            if (objects.size() <= Constants.NATIVE_ITEM_FIRST_POSITION_CONVERSATIONS) {
                addNative(objects.size());
            } else {
                addNative(Constants.NATIVE_ITEM_FIRST_POSITION_CONVERSATIONS);
                if (objects.size() >= Constants.NATIVE_ITEM_SECOND_POSITION_CONVERSATIONS) {
                    addNative(Constants.NATIVE_ITEM_SECOND_POSITION_CONVERSATIONS);
                }
            }
        }
    }

    /**
     * Inserts only when the slot currently holds a Dialog, so a position already holding an ad
     * entry does not get a second one; a position at or past the end appends instead.
     */
    private void addNative(int position) {
        if (objects.size() > position) {
            if (objects.get(position) instanceof Dialog) {
                loadNativeAds(position);
            }
        } else {
            loadNativeAds(objects.size());
        }
    }

    /**
     * Destroys the ads from any earlier load, then requests one ad for each of the two slot
     * positions. Ads are appended to nativeAds when they arrive, and a failed load is only logged,
     * so its slot later shows a null placeholder.
     */
    private void preLoadNativeAds() {
        if (getActivity() != null && AdvertisingUtils.isAdVisible(manager))
        {
            for (NativeAd nativeAd : nativeAds) {
                nativeAd.destroy();
            }

            nativeAds.clear();

            for (int i = 0; i < 2; i++)
            {
                int pos;

                if (i == 0) pos = Constants.NATIVE_ITEM_FIRST_POSITION_CONVERSATIONS;
                else pos = Constants.NATIVE_ITEM_SECOND_POSITION_CONVERSATIONS;

                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AdvertisingUtils.getNativeAdUnitId(7, pos));
                builder.forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd ad) {
                                nativeAds.add(ad);
                            }
                        });

                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                builder.withNativeAdOptions(adOptions);

                AdLoader adLoader = builder
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.e("DialogFragment", "Admob Native onAdFailedToLoad: '" + loadAdError.getDomain() + "', '" + loadAdError.getCode() + "', '" + loadAdError.getMessage() + "', '" + loadAdError.getCause() + "'");
                            }
                        })
                        .build();

                adLoader.loadAd(AdvertisingUtils.getAdmobRequest(manager, 3));
            }
        }
    }

    /**
     * Chooses an ad for the slot and inserts it at position, which shifts every later row down by
     * one.
     */
    private void loadNativeAds(int position) {
        if (getActivity() != null)
        {
            NativeAd nad = null;

            // nativeAds fills in whatever order the two loads finish, so index 0 is the first ad
            // to arrive, not the ad requested for slot 3. If nothing has loaded yet, nad stays
            // null and the slot holds a null placeholder.
            if (position <= Constants.NATIVE_ITEM_FIRST_POSITION_CONVERSATIONS && nativeAds.size() > 0) {
                nad = nativeAds.get(0);
            } else if (nativeAds.size() > 1) {
                nad = nativeAds.get(1);
            }

            objects.add(position, null);
            objects.set(position, nad);

            recyclerViewDialog.invalidate();
            recyclerViewDialog.removeAllViews();
        }
    }

    /**
     * Marks the row at position for long-click deletion, refreshes the "selected" count and
     * redraws. Rows that are not dialogs stay unmarked but still trigger the recount.
     */
    private void updateSelectedItem(int position) {
        if (position < objects.size()) {
            if (objects.get(position) != null) {
                Object object = objects.get(position);

                if (object instanceof Dialog) {
                    Dialog dialog = (Dialog) object;

                    if (dialog.getOtherUser() != null)
                        dialog.getOtherUser().setSelectedForDeletionByLongClick(true);
                }
            }

            countNbUserToDelete();

            if (dialogAdapter != null) dialogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the manager without losing selection state. For each fresh dialog
     * whose other user equals one in the current list, the current User object is carried over, so
     * its deletion flags survive. The list is then cleared and refilled in place, and loadView
     * adds the ad slots again. If the manager returns nothing, the list is just emptied.
     */
    private void reloadMessages() {
        ArrayList<Dialog> dialogs = manager.getDialogsInProgressOrderedByNewMessages();
        ArrayList<Dialog> newDialogsList = new ArrayList<>();

        if (dialogs != null && dialogs.size() > 0) {
            if (objects == null) {
                objects = new ArrayList<>();
            }

            for (Dialog dialog : dialogs) {
                // We check in previous adapter objects list if the dialog was already selected or not
                for (Object object : objects) {
                    if (object instanceof Dialog) {
                        Dialog localDialog = (Dialog) object;

                        if (localDialog.getOtherUser() != null && localDialog.getOtherUser().equals(dialog.getOtherUser())) {
                            dialog.setOtherUser(localDialog.getOtherUser());
                        }
                    }
                }

                newDialogsList.add(dialog.clone());
            }

            objects.clear();
            objects.addAll(newDialogsList);
        } else if (objects != null && objects.size() > 0) {
            objects.clear();
        }

        loadView();
    }

    /**
     * Adds ad slots, preloads profile pictures and binds or refreshes the adapter, then sets list
     * and empty-message visibility. An adapter is created only when none exists, and a new one
     * scrolls to the top. When the list is empty but ads are visible, addNativeAds appends a
     * single slot at index 0, so the list can show just an ad.
     */
    private void loadView() {
        if (objects != null && objects.size() > 0) {
            addNativeAds();

            PictureUtils.preLoadProfilePicture(pictureProfileLoader, objects, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP));

            if (getActivity() != null && isAdded() && dialogAdapter == null) {
                dialogAdapter = new MessageAdapter(objects, getActivity(), manager, pictureProfileLoader, customItemClickListener, null, swipeDetector, 2);

                if (recyclerViewDialog != null) {
                    recyclerViewDialog.setAdapter(dialogAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerViewDialog.setLayoutManager(layoutManager);

                    if (recyclerViewDialog.getLayoutManager() != null) {
                        recyclerViewDialog.getLayoutManager().scrollToPosition(0);
                    }
                }
            } else {
                // An adapter already bound to this list only needs a refresh.
                dialogAdapter.notifyDataSetChanged();
            }
        } else if (AdvertisingUtils.isAdVisible(manager)) {
            addNativeAds();

            if (getActivity() != null && isAdded() && dialogAdapter == null) {
                dialogAdapter = new MessageAdapter(objects, getActivity(), manager, pictureProfileLoader, customItemClickListener, null, swipeDetector, 2);

                if (recyclerViewDialog != null) {
                    recyclerViewDialog.setVisibility(View.VISIBLE);
                    recyclerViewDialog.setAdapter(dialogAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerViewDialog.setLayoutManager(layoutManager);
                }
            } else {
                dialogAdapter.notifyDataSetChanged();
            }
        }

        // The list is shown only when it has entries; otherwise it is hidden and the empty message
        // below takes its place.
        if (objects != null && objects.size() > 0) {
            if (recyclerViewDialog != null) {
                recyclerViewDialog.setVisibility(View.VISIBLE);
            }
        } else {
            if (recyclerViewDialog != null) {
                recyclerViewDialog.setVisibility(View.GONE);
            }
        }

        if (objects == null || objects.size() == 0) {
            textViewNoMessage.setVisibility(View.VISIBLE);
        } else {
            textViewNoMessage.setVisibility(View.GONE);

            // A lone entry that is a null ad placeholder or a dialog with no other user counts as
            // empty, so the no-message text stays visible.
            if (objects.size() == 1 && (objects.get(0) == null || (objects.get(0) instanceof Dialog && ((Dialog) objects.get(0)).getOtherUser() == null))) {
                textViewNoMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fragments are added on top of content_frame rather than replacing it, so findFragmentById
     * returns the one most recently added. This is therefore false while a chat opened from this
     * list is on top, which keeps broadcasts from reloading a hidden list.
     */
    private boolean isCurrentFragment() {
        boolean currentFragment = false;

        FragmentActivity activity = getActivity();

        if (activity != null) {
            Fragment currentFragmentOnStack = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (currentFragmentOnStack instanceof DialogFragment) {
                currentFragment = currentFragmentOnStack.isAdded();
            }
        }

        return currentFragment;
    }

    /**
     * Counts rows marked by long click and shows the total in the selection bar through the
     * "selected" format string.
     */
    private void countNbUserToDelete() {
        int count = 0;

        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);

            if (object instanceof Dialog) {
                Dialog dialog = (Dialog) object;

                if (dialog.getOtherUser() != null && dialog.getOtherUser().isSelectedForDeletionByLongClick())
                    count++;
            }
        }

        textViewCount.setText(ChatApplication.getInstance().getString(R.string.selected, count));
    }

    /**
     * These are the selection bar's buttons from the fragment layout, not the per-row buttons with
     * the same ids that SwipeDetector looks up inside each row.
     */
    private void onClickListener() {
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLongClickAction(true);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLongClickAction(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "Conversations", getClass().getSimpleName());
        }

        // onPause stops the status thread, so it is restarted here, and the manager is fetched
        // again first.
        manager = ChatApplication.getInstance().getManager();
        startThread();

        if (getActivity() != null) {
            setHasOptionsMenu(true);
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.dialogsFragmentTitle)));
        }

        // A selection or swipe still active from before the pause keeps the receiver off until
        // that mode ends.
        if (actionInProgress == Action.NO_ACTION) {
            registerReceiver();
        }

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // The listener returns false for every key, so key events such as back pass on
            // unhandled.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }

        // Reloading last picks up conversations that changed while the fragment was paused, and
        // keeps the current selection flags.
        reloadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is unregistered on every pause, whatever the mode, and onResume registers
        // it again only in NO_ACTION.
        unregisterReceiver();
        stopThread();
    }

    /**
     * Keeps one handler across views: a new one is made only the first time, and later calls point
     * the existing one at this fragment.
     */
    private void initHandler() {
        if (weakRefHandler == null) {
            weakRefHandler = new WeakRefHandler(this);
        }
        else
        {
            weakRefHandler.setTarget(this);
        }
    }

    private void updateView(Message msg)
    {
        // 999009: a dialog deletion has been confirmed
        if (msg != null && msg.what == Constants.NOTIFICATION_DIALOG_DELETED)
        {
            // Removes every Dialog row whose other user equals the confirmed dialog's other user;
            // ad entries are left untouched.
            Dialog dialog = (Dialog) msg.obj;

            Iterator<Object> it = objects.iterator();

            while (it.hasNext())
            {
                Object object = it.next();

                if (object instanceof Dialog) {
                    Dialog dialogToRemove = (Dialog) object;

                    if (dialogToRemove.getOtherUser() != null && dialogToRemove.getOtherUser().equals(dialog.getOtherUser())) {
                        it.remove();
                    }
                }
            }

            dialogAdapter.notifyDataSetChanged();

            // In long-click mode the bar, progress bar and mode are reset only when the last
            // expected confirmation arrives, counted down through nbDialogToDelete.
            if (actionInProgress == Action.LONG_CLICK)
            {
                if (nbDialogToDelete > 1)
                {
                    nbDialogToDelete--;
                }
                else
                {
                    relativeLayoutDelete.setVisibility(View.GONE);

                    // The receiver was unregistered when the mode started. unregisterReceiver does
                    // nothing when nothing is registered, so this pair leaves exactly one
                    // registration whatever the earlier state.
                    unregisterReceiver();
                    registerReceiver();

                    actionInProgress = Action.NO_ACTION;

                    ViewUtils.activeProgressBar(progressBarWait, false);
                    nbDialogToDelete = 0;
                }
            }
            else
            {
                // After a swipe deletion the receiver comes back only when no other row is still
                // swiped open; while any row remains open it stays off.
                boolean isItemSelectedForDeletion = false;

                for (Object object : objects) {
                    if (object instanceof Dialog) {
                        Dialog obj = (Dialog) object;

                        if (obj.getOtherUser() != null && obj.getOtherUser().isSelectedForDeletionBySwipe()) {
                            isItemSelectedForDeletion = true;
                            break;
                        }
                    }
                }

                if (!isItemSelectedForDeletion)
                {
                    unregisterReceiver();
                    registerReceiver();
                }

                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).forceUpdateNewMsgThread();
                }
            }
        }
    }

    /**
     * Runs on the main looper, so updateView always touches views on the UI thread. The fragment
     * is held weakly so a pending delete callback does not keep it alive, and a callback that
     * arrives after it was collected is dropped.
     */
    private static class WeakRefHandler extends Handler
    {
        private WeakReference<DialogFragment> weakReference;

        private WeakRefHandler(DialogFragment fragment) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        /**
         * Replaces the weak reference so later delete confirmations reach the given fragment.
         */
        private void setTarget(DialogFragment fragment) {
            weakReference.clear();
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogFragment dialogFragment = weakReference.get();

            if (dialogFragment != null) {
                dialogFragment.updateView(msg);
            }
        }
    }

    /**
     * Transitions: NO_ACTION to LONG_CLICK in startLongClickAction, NO_ACTION to SWIPE_ITEM in
     * startSwipeAction; back to NO_ACTION through stopLongClickAction(false), updateView after the
     * last confirmation, or stopSwipeAction.
     */
    private enum Action {
        LONG_CLICK,
        SWIPE_ITEM,
        NO_ACTION
    }

    /**
     * Enters long-click mode only from NO_ACTION, so a long click during a swipe does not switch
     * modes; it pauses the receiver and shows the selection bar.
     */
    private void startLongClickAction()
    {
        if (actionInProgress == Action.NO_ACTION) {
            unregisterReceiver();

            actionInProgress = Action.LONG_CLICK;
            relativeLayoutDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With true, deletion is requested for every marked row and the mode stays LONG_CLICK until
     * updateView has counted all confirmations. With false, every mark is cleared, the bar is
     * hidden, the receiver is re-registered and the mode returns to NO_ACTION.
     */
    private void stopLongClickAction(Boolean deleteInList)
    {
        if (actionInProgress == Action.LONG_CLICK)
        {
            if (deleteInList)
            {
                ViewUtils.activeProgressBar(progressBarWait, true);

                ArrayList<Dialog> dialogs = new ArrayList<>();

                for (int i = 0; i < objects.size(); i++) {
                    Object object = objects.get(i);

                    if (object instanceof Dialog) {
                        Dialog dialog = (Dialog) object;

                        if (dialog.getOtherUser() != null && dialog.getOtherUser().isSelectedForDeletionByLongClick()) {
                            dialogs.add(dialog);
                        }
                    }
                }

                // Must be set before the delete requests go out, because updateView counts
                // confirmations against it.
                nbDialogToDelete = dialogs.size();

                for (Dialog dialog : dialogs) {
                    if (dialog != null && dialog.getOtherUser() != null) {

                            manager.deleteDialog(dialog.getOtherUser(), getHandler());
                    }
                }

                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).incrCounterAction();
                }
            }
            else
            {
                for (int i = 0; i < objects.size(); i++)
                {
                    Object object = objects.get(i);

                    if (object instanceof Dialog)
                    {
                        Dialog dialog = (Dialog) object;

                        if (dialog.getOtherUser() != null)
                        {
                            dialog.getOtherUser().setSelectedForDeletionByLongClick(false);
                        }
                    }
                }


                dialogAdapter.notifyDataSetChanged();
                relativeLayoutDelete.setVisibility(View.GONE);

                unregisterReceiver();
                registerReceiver();

                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).forceUpdateNewMsgThread();
                }

                actionInProgress = Action.NO_ACTION;
            }
        }
    }

    /**
     * Records the row being dragged and the inner layout that will be moved, but only from
     * NO_ACTION, so one row at a time follows the finger.
     */
    private void startSwipeAction(int position, LinearLayout linearLayoutItem)
    {
        if (actionInProgress == Action.NO_ACTION) {
            // The receiver is paused during a swipe for the same reason as long-click mode. It is
            // turned back on when the row snaps back, or in updateView once no row is left swiped
            // open.
            unregisterReceiver();

            actionInProgress = Action.SWIPE_ITEM;
            itemSwipePosition = position;
            linearLayoutItemSwipe = linearLayoutItem;
        }
    }

    /**
     * Leaves swipe mode and forgets the dragged row; the receiver is not touched here, and callers
     * re-register it where needed.
     */
    private void stopSwipeAction()
    {
        if (actionInProgress == Action.SWIPE_ITEM)
        {
            actionInProgress = Action.NO_ACTION;
            itemSwipePosition = -1;
            linearLayoutItemSwipe = null;
        }
    }

    /**
     * LR is a drag to the right (deltaX below zero) and RL a drag to the left, because deltaX is
     * measured as down minus current.
     */
    public enum SwipeAction
    {
        LR,
        RL,
        None
    }

    /**
     * One instance is shared by every row through the adapter, so its fields describe only the
     * gesture currently in progress.
     */
    public class SwipeDetector implements View.OnTouchListener
    {
        float downX;
        float downY;
        float upX;
        float upY;
        /**
         * Pixels of horizontal movement a drag needs, with vertical movement under the same
         * amount, before it counts as a swipe.
         */
        int MIN_MOVE = 30;
        /**
         * Horizontal distance in pixels a release needs to leave the row swiped open for deletion;
         * anything shorter snaps back.
         */
        int MIN_SWIPE = 200;
        /**
         * Distance a row slides to leave the screen; computed from the display width on the first
         * touch and kept after that.
         */
        private int MAX_SWIPE = 0;
        private SwipeAction mSwipeDetected = SwipeAction.None;
        float deltaX = 0;
        float deltaY = 0;

        /**
         * Read by onItemLongClick; it resets to None on each ACTION_DOWN.
         */
        boolean swipeNotDetected()
        {
            return mSwipeDetected == SwipeAction.None;
        }

        /**
         * Shifts the row by moving both margins in opposite directions, so its width stays the
         * same. A drag 50 px to the left gives margin -50: leftMargin -50 and rightMargin 50 slide
         * the row 50 px left.
         */
        private void swipe(View view, int margin)
        {
            if (view != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                if (params != null) {
                    params.rightMargin = -margin;
                    params.leftMargin = margin;
                }

                view.setLayoutParams(params);
            }
        }

        /**
         * Animates both margins together from their current values to the target over 300 ms.
         * Target 0 returns the row to rest, and plus or minus MAX_SWIPE slides it off screen. The
         * adapter is refreshed at the end, so rows rebind with their new selection state.
         */
        private void swipeAnimation(final View view, int margin)
        {
            if (view != null) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                ValueAnimator animatorRightMargin = ValueAnimator.ofInt(params.rightMargin, -margin);
                animatorRightMargin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int offsetValue = (Integer) valueAnimator.getAnimatedValue();
                        params.rightMargin = offsetValue;
                        view.requestLayout();
                    }
                });
                animatorRightMargin.setDuration(300);

                ValueAnimator animatorLeftMargin = ValueAnimator.ofInt(params.leftMargin, margin);
                animatorLeftMargin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int offsetValue = (Integer) valueAnimator.getAnimatedValue();
                        params.leftMargin = offsetValue;
                        view.requestLayout();
                    }
                });
                animatorLeftMargin.setDuration(300);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animatorRightMargin).with(animatorLeftMargin);

                animatorSet.start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        dialogAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Falls back to 1500 when the display reports a width of zero.
            if (MAX_SWIPE == 0 && getActivity() != null) {
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();

                    Point outPoint = new Point();

                    display.getSize(outPoint);

                    MAX_SWIPE = outPoint.x > 0?outPoint.x:1500;
                }
            }

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewDialog.getLayoutManager();
            // getChildAt takes an index among attached children, not an adapter position, so the
            // first visible position is subtracted. Adapter position 7 with position 5 first
            // visible gives child 2.
            int pos = recyclerViewDialog.getChildAdapterPosition(v);
            final View viewItem;

            if (recyclerViewDialog.getLayoutManager() != null) {
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                viewItem = recyclerViewDialog.getChildAt(pos - firstItem);
            }
            else
            {
                viewItem = null;
            }

            if (viewItem == null) return false;

             // Ad entries and null placeholders are not swipeable.
             if (pos >= objects.size() || objects.get(pos) == null) return false;
             Object object = objects.get(pos);

             if (!(object instanceof Dialog)) return false;
             final Dialog dialog = (Dialog) object;

            User otherUser = dialog.getOtherUser();

            if (otherUser == null) return false;
            // A row already selected for deletion ignores touches, so an open row stays where it
            // is.
            if (otherUser.isSelectedForDeletionByLongClick() || otherUser.isSelectedForDeletionBySwipe()) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    mSwipeDetected = SwipeAction.None;
                    // Returning false lets the touch go on to the row's click and long-click
                    // handling.
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    upX = event.getX();
                    upY = event.getY();

                    deltaX = downX - upX;
                    deltaY = downY - upY;

                    // Rows do not drag while long-click selection is active.
                    if (actionInProgress == Action.LONG_CLICK) {
                        return false;
                    }

                    // Decides whether the drag is horizontal. deltaX 40 with deltaY 10 starts a
                    // swipe and consumes the event. deltaX 40 with deltaY 35 is not consumed, so
                    // the list can scroll.
                    if (Math.abs(deltaX) >= MIN_MOVE && Math.abs(deltaY) < MIN_MOVE) {

                        int position = pos;
                        LinearLayout linearLayoutItem = viewItem.findViewById(R.id.linearLayoutItem);

                        // Takes effect only on the first qualifying move; later moves in the same
                        // gesture find the mode already SWIPE_ITEM.
                        startSwipeAction(position, linearLayoutItem);

                        if (deltaX > 0) {
                            mSwipeDetected = SwipeAction.RL;
                        } else if (deltaX < 0) {
                            mSwipeDetected = SwipeAction.LR;
                        } else {
                            return false;
                        }

                        // Only the row that started the swipe follows the finger. Passing -deltaX
                        // makes it track the finger: moving 80 px right gives deltaX -80 and
                        // margin 80.
                        if (actionInProgress == Action.SWIPE_ITEM && itemSwipePosition == position)
                        {
                            swipe(linearLayoutItemSwipe, -(int) deltaX);
                        }

                        return true;
                    }
                    return false;
                }
                // A cancel, sent when the list takes the gesture over, ends the swipe as a release.
                case MotionEvent.ACTION_CANCEL:
                // A release of at least MIN_SWIPE marks the row for swipe deletion, slides it off
                // screen in the drag direction and fades in its own cancel and delete buttons,
                // with the receiver left off. A release of 250 px to the left gives deltaX 250,
                // margin -MAX_SWIPE, and the row leaves to the left. Outside swipe mode the event
                // is not consumed.
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    deltaX = downX - upX;

                    if (actionInProgress == Action.SWIPE_ITEM) {
                        if (Math.abs(deltaX) >= MIN_SWIPE) {

                            if (dialog.getOtherUser() != null) {
                                dialog.getOtherUser().setSelectedForDeletionBySwipe(true);
                            }

                            if (deltaX < 0 || deltaX > 0) {
                                mSwipeDetected = deltaX < 0 ? SwipeAction.LR : SwipeAction.RL;

                                int margin = deltaX < 0 ? MAX_SWIPE : -MAX_SWIPE;

                                swipeAnimation(linearLayoutItemSwipe, margin);

                                stopSwipeAction();

                                Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

                                Button buttonItemCancel = viewItem.findViewById(R.id.buttonCancel);
                                buttonItemCancel.setAnimation(anim);
                                buttonItemCancel.setVisibility(View.VISIBLE);

                                Button buttonItemDelete = viewItem.findViewById(R.id.buttonDelete);
                                buttonItemDelete.setAnimation(anim);
                                buttonItemDelete.setVisibility(View.VISIBLE);

                                return true;
                            } else {
                                swipeAnimation(linearLayoutItemSwipe, 0);

                                final Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

                                stopSwipeAction();

                                Button buttonItemCancel = viewItem.findViewById(R.id.buttonCancel);
                                buttonItemCancel.setAnimation(anim);
                                buttonItemCancel.setVisibility(View.GONE);

                                Button buttonItemDelete = viewItem.findViewById(R.id.buttonDelete);
                                buttonItemDelete.setAnimation(anim);
                                buttonItemDelete.setVisibility(View.GONE);

                                return true;
                            }
                        } else {
                            // A short release snaps the row back and hides its buttons again.
                            swipeAnimation(linearLayoutItemSwipe, 0);

                            final Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

                            stopSwipeAction();
                            // The row snaps back, so the receiver paused when the swipe started comes back.
                            registerReceiver();

                            Button buttonItemCancel = viewItem.findViewById(R.id.buttonCancel);
                            buttonItemCancel.setAnimation(anim);
                            buttonItemCancel.setVisibility(View.GONE);

                            Button buttonItemDelete = viewItem.findViewById(R.id.buttonDelete);
                            buttonItemDelete.setAnimation(anim);
                            buttonItemDelete.setVisibility(View.GONE);

                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            }

            return false;
        }
    }

    /**
     * One new receiver instance is registered for the three actions, and a single
     * unregisterReceiver call removes it from all of them.
     */
    private void registerReceiver() {
        if (getActivity() != null && !isReceiverRegistered) {
            receiverMessage = new ReceiverMessage();
            getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.NewMessageEvent"));
            getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.AddContactEvent"));
            getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.RemoveContactEvent"));

            isReceiverRegistered = true;
        }
    }

    /**
     * The flag is cleared only when an activity was available to unregister from. An
     * IllegalArgumentException, which is thrown for a receiver that is not registered, is printed
     * and not passed on.
     */
    private void unregisterReceiver() {
        if (isReceiverRegistered && receiverMessage != null) {
            try {
                if (getActivity() != null) {
                    getActivity().unregisterReceiver(receiverMessage);
                    isReceiverRegistered = false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only in NO_ACTION. A contact add or remove with CONTACT_TYPE 0 just redraws the list
     * when one of its rows belongs to the user with that persistent id; Bundle.getInt returns 0
     * for a missing key, so a broadcast without CONTACT_TYPE takes this path too. Every other
     * broadcast reloads the list, but only while this fragment is on top of content_frame.
     */
    public class ReceiverMessage extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (actionInProgress == Action.NO_ACTION) {
                if (intent != null && !TextUtils.isEmpty(intent.getAction()) && (intent.getAction().equals("com.m123.chat.android.library.AddContactEvent") || intent.getAction().equals("com.m123.chat.android.library.RemoveContactEvent"))) {
                    if (intent.getExtras() != null && intent.getExtras().getInt("CONTACT_TYPE") == 0) {
                        String persistentId = intent.getExtras().getString("USER_PERSISTENT_ID");

                        if (objects != null && objects.size() > 0) {
                            for (Object object : objects) {
                                if (object instanceof Dialog) {
                                    Dialog dialog = (Dialog) object;
                                    User otherUser = dialog.getOtherUser();

                                    if (otherUser != null && !TextUtils.isEmpty(otherUser.getPersistentId()) && otherUser.getPersistentId().equals(persistentId)) {
                                        dialogAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (isCurrentFragment()) {
                        reloadMessages();
                    }
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The activity's overflow menu item is disabled while this list is shown.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The handler passed to manager.deleteDialog; delete confirmations come back through it to
     * updateView.
     */
    private Handler getHandler()
    {
        return weakRefHandler;
    }
}
