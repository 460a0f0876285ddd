/*
 * Shows the list of conversations that have new messages, lets the user open one in a pager, and
 * lets them delete conversations either by long-click multi-selection or by swiping a row. Dialogs
 * come from the Manager and are cloned into one shared `objects` list. `loadView` inserts native
 * ad slots into that list and hands it to a `MessageAdapter`. The click listener and the
 * `SwipeDetector` read rows back from `objects` by adapter position. The `actionInProgress` state
 * gates the broadcast receiver and the `messageRefreshAllowed` LiveData, so the list is not
 * rebuilt while a selection or swipe is under way. Deletions go through `manager.deleteDialog`
 * with a main-looper handler, whose replies reach `updateView` and finish the action.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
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
import com.m123.chat.android.library.application.AppPreferences;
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
import com.m123.chat.android.library.viewmodel.MessageViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A fragment that keeps list state across view recreations. `objects`, the adapter and the handler
 * are fields, and each `onCreateView` rebuilds the adapter from a fresh `objects` list.
 */
public class MessageFragment extends Fragment {
    private Manager manager;
    private MessageViewModel messageViewModel = null;

    private RecyclerView recyclerViewMessage;
    private TextView textViewCount;
    private TextView textViewNoMessage;
    private TextView textViewNumberFilteredMessages;
    private TextView textViewFilteredMessageViewLink;
    private Button buttonDelete;
    private Button buttonCancel;
    /**
     * Observed in `onCreate`, and each `setValue(true)` runs `reloadMessages`. LiveData dispatches
     * on every `setValue` to an active observer, even when the value is already true. The initial
     * true is delivered once the fragment reaches the started state.
     */
    private MutableLiveData<Boolean> messageRefreshAllowed = new MutableLiveData<>(true);
    /**
     * Set in `onCreate` and only passed on to `ChatPagerFragment.newInstance` when a conversation
     * is opened.
     */
    private int rootFragment;

    private ProgressBar progressBarWait;
    private RelativeLayout relativeLayoutDelete;
    private LinearLayout linearLayoutItemSwipe;

    private UsersStatusThread usersStatusThread;
    private PictureLoader pictureProfileLoader;

    private MessageAdapter messageAdapter;
    private ReceiverMessage receiverMessage;
    private CustomItemClickListener customItemClickListener;
    private WeakRefHandler weakRefHandler;
    private SwipeDetector swipeDetector = null;
    /**
     * Rows shown by the adapter, in display order. It mixes cloned `Dialog` entries with
     * `NativeAd` entries, and an ad slot is null when no ad had loaded yet. Click, long-click and
     * touch handlers use adapter positions as indexes into this list, so it must stay in step with
     * what the adapter shows.
     */
    private ArrayList<Object> objects;

    /**
     * Keeps `registerReceiver` and `unregisterReceiver` idempotent, since both are called from
     * several paths: resume, pause, the end of a swipe, and the end of a deletion.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Adapter position of the row being dragged, or -1 when no swipe is in progress. `onTouch`
     * moves a row only when its position matches this value.
     */
    private int itemSwipePosition = -1;
    /**
     * Number of deletion replies still expected in long-click mode. It is set in
     * `stopLongClickAction` and counted down by `updateView`; the last reply ends the mode.
     */
    private int nbDialogToDelete = 0;
    /**
     * The single action state. `LONG_CLICK` and `SWIPE_ITEM` can only be entered from `NO_ACTION`.
     * While either is active, the receiver ignores broadcasts and refreshes are blocked.
     */
    private Action actionInProgress = Action.NO_ACTION;

    // native ads
    private int firstCompletelyVisibleItemPosition = 0;
    /**
     * Ads appended as their loads complete. `loadNativeAds` takes index 0 for the early slot and
     * index 1 for the later slot, and leaves a null slot when the needed index does not exist yet.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();
        // Scoped to the activity, so the unfiltered message count read in `loadView` is the value
        // shared with other users of the same activity's `MessageViewModel`.
        messageViewModel = ViewModelProviders.of(getActivity()).get(MessageViewModel.class);

        // The fragment itself is the lifecycle owner, so this observer lives until the fragment is
        // destroyed, not just the view. It is only called while the fragment is at least started.
        messageRefreshAllowed.observe(MessageFragment.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean messageRefreshAllowed) {
                if (messageRefreshAllowed) {
                    reloadMessages();
                }
            }
        });

        // Stored for `ChatPagerFragment`; it is not read anywhere else in this class.
        rootFragment = 6;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container attaches the view itself when the
        // fragment is shown.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);

        // Needed so that `onPrepareOptionsMenu` below runs and disables the overflow item on this
        // screen.
        setHasOptionsMenu(true);

        // Order matters: the picture loader, listeners and swipe detector must exist before
        // loadMessages creates the adapter. The adapter is built once for each view, and it gets
        // whatever these fields hold at that moment.
        initPictureLoader();

        // Starts a status thread only when none is held; `onResume` calls this again after
        // `onPause` has stopped it.
        startThread();

        initComponents(view);

        // Ad loads started here finish asynchronously. The first `loadView` may therefore insert
        // null ad slots that only later loads can fill.
        preLoadNativeAds();

        // Must run before any deletion, because `getHandler` is what `manager.deleteDialog` posts
        // its replies to.
        initHandler();

        onItemClickListener();

        loadMessages();

        // Registers the button listeners and the scroll listener. It needs `recyclerViewMessage`
        // and the buttons found by `initComponents`.
        onClickListener();

        displayNewFeatureDialog();

        return view;
    }

    /**
     * Shows the message-filtering announcement once, to users without either subscription. The
     * preference flag is only written when the positive button is pressed, so the dialog keeps
     * reappearing on each view creation until the user presses it.
     */
    private void displayNewFeatureDialog() {
        //New feature previous messages filtering
        AppPreferences appPrefs = new AppPreferences(ChatApplication.getContext());
        boolean alreadyDisplayed = appPrefs.getBooleanPrefs("PREFERENCES_MESSAGES_FILTERING_FEATURE_DISPLAY");
        boolean isUserSubscribed = manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID)) ||
                manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID));
        // Both conditions must hold: the dialog was not already acknowledged, and
        // `manager.isSubscribed` is false for both subscription ids.
        if(!alreadyDisplayed && !isUserSubscribed) {
            // A local class, so it can capture `appPrefs`, which is effectively final, for use in
            // the button callback.
            class NewFeatureDialog extends com.m123.chat.android.library.view.alertDialog.Dialog {
                public NewFeatureDialog(Context context) {
                    super(context);
                }

                @Override
                public void display() {
                    super.build();
                }

                @Override
                public void onPositiveButtonListener() {
                    // The only place the flag is set, which stops future displays of the dialog.
                    appPrefs.setBooleanPrefs("PREFERENCES_MESSAGES_FILTERING_FEATURE_DISPLAY", true);
                }
            }
            NewFeatureDialog newFeatureDialog = new NewFeatureDialog(getActivity());
            newFeatureDialog.setDialogTitle(ChatApplication.getInstance().getString(R.string.newfeature_dialog_title));
            newFeatureDialog.setText(ChatApplication.getInstance().getString(R.string.newfeature_dialog_text));
            newFeatureDialog.setPositiveButtonText(ChatApplication.getInstance().getString(R.string.understand));
            newFeatureDialog.display();
        }
    }

    /**
     * When the fragment is detached, `getActivity()` is null and the field keeps its previous
     * value, or null on the first call.
     */
    private void initPictureLoader() {
        if (getActivity() != null) {
            pictureProfileLoader = PictureLoader.getInstance(getActivity());
        }
    }

    /**
     * A new thread object is created after each stop, because a Java `Thread` cannot be started
     * twice.
     */
    private void startThread() {
        if (usersStatusThread == null) {
            usersStatusThread = new UsersStatusThread();
            usersStatusThread.start();
        }
    }

    /**
     * Nulling the field after `shutdown` lets the next `startThread` create a fresh thread rather
     * than skip the start.
     */
    private void stopThread() {
        if (usersStatusThread != null) {
            usersStatusThread.shutdown();
            usersStatusThread = null;
        }
    }

    /**
     * Binds every view used later. `loadView`, the click listeners and `updateView` assume these
     * fields are non-null after the first `onCreateView`.
     */
    private void initComponents(ViewGroup view) {
        relativeLayoutDelete = view.findViewById(R.id.relativeLayoutDelete);

        buttonDelete = view.findViewById(R.id.buttonDelete);
        buttonCancel = view.findViewById(R.id.buttonCancel);

        textViewCount = view.findViewById(R.id.textViewCount);
        textViewNoMessage = view.findViewById(R.id.textViewNoMessage);
        progressBarWait = view.findViewById(R.id.progressBarWait);
        textViewNumberFilteredMessages = view.findViewById(R.id.textViewNumberFilteredMessages);
        textViewFilteredMessageViewLink = view.findViewById(R.id.textViewFilteredMessageViewLink);
        recyclerViewMessage = view.findViewById(R.id.recyclerViewMessage);

        // Changer le titre de l'appBar
        if (getActivity() != null) {
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.newMessagesFragmentTitle)));
        }

        // Buttons are included because `Button` extends `TextView`, so one list can carry all six
        // views to `ViewUtils.updateTypeFace`.
        ArrayList<TextView> arrayList = new ArrayList<>(Arrays.asList(textViewCount, textViewNoMessage, buttonCancel, buttonDelete, textViewNumberFilteredMessages, textViewFilteredMessageViewLink));
        ViewUtils.updateTypeFace(arrayList);
        // Only empties the temporary list; the views themselves keep the typeface just applied.
        arrayList.clear();
    }

    /**
     * The handler survives view recreation. On later calls it is re-pointed at this fragment
     * rather than replaced, so replies already queued on it still reach `updateView`.
     */
    private void initHandler() {
        if (weakRefHandler == null) {
            weakRefHandler = new WeakRefHandler(this);
        } else {
            weakRefHandler.setTarget(this);
        }
    }

    /**
     * Exposes the handler as a plain `Handler` for `manager.deleteDialog`, which posts deletion
     * replies that `WeakRefHandler.handleMessage` forwards to `updateView`.
     */
    private Handler getHandler() {
        return weakRefHandler;
    }

    /**
     * Builds the item listener and, only once, the swipe detector. Both are passed to the adapter
     * when `loadView` creates it.
     */
    private void onItemClickListener() {
        if (swipeDetector == null) {
            swipeDetector = new SwipeDetector();
        }

        customItemClickListener = new CustomItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Partie à execution par un click classique
                try {
                    if(MessageFragment.this.objects != null) {
                        // Guards against a stale position. An empty list or a position at or past
                        // the end yields null, and null fails the `Dialog` check below, so the
                        // click does nothing.
                        Object currentObject = (MessageFragment.this.objects.size() > 0 && position < MessageFragment.this.objects.size()) ? MessageFragment.this.objects.get(position) : null;
                        if (currentObject instanceof Dialog) {
                            Dialog dialog = (Dialog) currentObject;
                            User otherUser = dialog.getOtherUser();
                            // Rows flagged for deletion by long click or by swipe do not open a
                            // conversation.
                            if (otherUser != null && !otherUser.isSelectedForDeletionByLongClick() && !otherUser.isSelectedForDeletionBySwipe()) {
                                Dialog selectedDialog;
                                ArrayList<Dialog> dialogArray = new ArrayList<>();
                                // Collects every dialog that has an other user, skipping ad rows,
                                // and puts the tapped one first. For example, with `objects` =
                                // [D0, ad, D1, D2] and a tap on position 2, the result is [D1, D0,
                                // D2], and the pager opens at index 0.
                                for (int i = 0; i < MessageFragment.this.objects.size(); i++) {
                                    Object object = MessageFragment.this.objects.get(i);
                                    if (object instanceof Dialog) {
                                        selectedDialog = (Dialog) object;
                                        if (selectedDialog.getOtherUser() != null) {
                                            if (i == position) {
                                                dialogArray.add(0,selectedDialog);
                                            } else {
                                                dialogArray.add(selectedDialog);
                                            }
                                        }
                                    }
                                }

                                if (getActivity() != null && isAdded()) {
                                    // This fragment is hidden rather than replaced, so its state
                                    // and list stay in place underneath the pager and come back on
                                    // back navigation.
                                    ChatPagerFragment chatPagerFragment = ChatPagerFragment.newInstance(dialogArray, 0, rootFragment, "CHAT");
                                    FragmentTransaction fragmentTransaction;
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    // `commit` throws once the activity's state has been saved.
                                    // The fallback then adds the pager with
                                    // `commitAllowingStateLoss` and does not hide this fragment.
                                    try {
                                        fragmentTransaction = fragmentManager.beginTransaction()
                                                // Transition des fragments
                                                .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                                                .hide(MessageFragment.this)
                                                .add(R.id.content_frame, chatPagerFragment).addToBackStack(null);

                                        fragmentTransaction.commit();
                                    } catch (Exception e) {
                                        fragmentTransaction = fragmentManager.beginTransaction()
                                                // Transition des fragments
                                                .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                                                .add(R.id.content_frame, chatPagerFragment).addToBackStack(null);

                                        fragmentTransaction.commitAllowingStateLoss();
                                    }

                                    // Runs after either commit path, so the activity counts each
                                    // opened conversation.
                                    if (getActivity() != null) {
                                        ((MenuActivity) getActivity()).incrCounterAction();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onDeleteItemClick(View v, int position) {
                // Only rows already flagged by a completed swipe are deleted. The result arrives
                // later through the handler as a `NOTIFICATION_DIALOG_DELETED` message to
                // `updateView`.
                if (position < MessageFragment.this.objects.size()) {
                    Object object = MessageFragment.this.objects.get(position);
                    if (object instanceof Dialog) {
                        Dialog dialog = (Dialog) object;
                        User otherUser = dialog.getOtherUser();
                        if (otherUser != null && otherUser.isSelectedForDeletionBySwipe()) {
                            // The list is not changed here. The row is only removed when
                            // `updateView` handles the reply.
                            manager.deleteDialog(otherUser, getHandler());
                            if (getActivity() != null) {
                                ((MenuActivity) getActivity()).incrCounterAction();
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                // A long press counts only when the current touch gesture has not been recognised
                // as a horizontal swipe. Returning true marks the long press as handled.
                if (swipeDetector.swipeNotDetected()) {
                    startLongClickAction();
                    updateSelectedItem(position);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Builds a new list for a new view: each filtered dialog is cloned into `objects`, and nulling
     * the adapter makes `loadView` create one bound to this list and this view's `RecyclerView`.
     */
    private void loadMessages() {
        // Chargement des messages
        final ArrayList<Dialog> listDialogsFiltered = manager.getDialogsFilteredWithNewMessages();

        // Clonage de la liste en objet tmp
        objects = new ArrayList<>();
        // A new view gets a new list, so an adapter left from an earlier view is built again in loadView.
        messageAdapter = null;

        // Création de la liste des de dialogue tmp
        if (listDialogsFiltered != null && listDialogsFiltered.size() > 0) {
            for (Dialog dialog : listDialogsFiltered) {
                // The list holds clones rather than the Manager's own `Dialog` objects, and
                // selection flags are then set on the users these clones return.
                objects.add(dialog.clone());
            }
        }

        loadView();
    }

    private void addNativeAds() {
        // Ad slots are only added when `AdvertisingUtils` says ads are visible. With at most FIRST
        // dialogs, one ad goes at the end of the list. Otherwise one ad goes at index FIRST, and a
        // second at index SECOND if the list, already grown by the first ad, has at least SECOND
        // entries. FIRST and SECOND are the two `NATIVE_ITEM_*_POSITION_NEWMESSAGES` constants.
        if (AdvertisingUtils.isAdVisible(manager)) {
            // 0 à 3
            if (objects.size() <= Constants.NATIVE_ITEM_FIRST_POSITION_NEWMESSAGES) {
                addNative(objects.size());
            } else {
                // 4 à 9
                addNative(Constants.NATIVE_ITEM_FIRST_POSITION_NEWMESSAGES);

                // 9+
                if (objects.size() >= Constants.NATIVE_ITEM_SECOND_POSITION_NEWMESSAGES) {
                    // The size checked here already includes the ad inserted just above, which
                    // shifted every later row down by one.
                    addNative(Constants.NATIVE_ITEM_SECOND_POSITION_NEWMESSAGES);
                }
            }
        }
    }

    // display a fixed native ad in the list by it's position and if it's not already here
    private void addNative(int position) {
        // Inserts an ad only where a `Dialog` currently sits. If that index already holds an ad or
        // a null slot from an earlier pass, nothing is added, which keeps repeated `loadView`
        // calls from stacking ads.
        if (objects.size() > position) {
            // A null slot fails this `instanceof` check just as a `NativeAd` does, so an empty
            // slot also counts as an ad already present.
            if (objects.get(position) instanceof com.m123.chat.android.library.bean.Dialog) {
                loadNativeAds(position);
            }
        } else {
            // When the list is shorter than the target index, the ad is appended at the end
            // instead.
            loadNativeAds(objects.size());
        }
    }

    // pre load the native ads
    private void preLoadNativeAds() {
        // Destroys and clears the previously loaded ads and then requests two new ones, one per
        // slot, all without an activity or with ads hidden being skipped. The loads are
        // asynchronous; ads reach `nativeAds` through the loaded callback, and failures are only
        // logged.
        if (getActivity() != null
                && AdvertisingUtils.isAdVisible(manager)) {
            // Destroyed and cleared first so a recreated view does not pile up ads from earlier loads.
            for (NativeAd nativeAd : nativeAds) {
                nativeAd.destroy();
            }
            nativeAds.clear();

            // load an ad for 0 to 3 conversations and an other for 3+
            for (int i = 0; i < 2; i++) {
                // Loop pass 0 requests the ad unit for the first slot and pass 1 the unit for the
                // second slot; the constant is only passed to `getNativeAdUnitId`.
                int nbConvAd = Constants.NATIVE_ITEM_FIRST_POSITION_NEWMESSAGES;
                if (i != 0) {
                    nbConvAd = Constants.NATIVE_ITEM_SECOND_POSITION_NEWMESSAGES;
                }

                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AdvertisingUtils.getNativeAdUnitId(6, nbConvAd));

                // Each loaded ad is appended to `nativeAds`, so its index depends on the order in
                // which the two loads complete.
                builder.forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            // called when a native ad is loaded
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // put the ad in the list
                                nativeAds.add(nativeAd);
                            }
                        });

                // Create ad options to enable start muted custom controls option.
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                // Video ads are set to start muted; no other native ad option is set here.
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withNativeAdOptions(adOptions);

                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    // called when a native ad failed to be loaded
                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        Log.e("MessageFragment", "Admob Native onAdFailedToLoad: '" + e.getDomain() + "', '" + e.getCode() + "', '" + e.getMessage() + "', '" + e.getCause() + "'");
                    }
                }).build();

                // Starts the request. Nothing waits for it, so `loadView` may run before any ad
                // exists.
                adLoader.loadAd(AdvertisingUtils.getAdmobRequest(manager, 3));
            }
        }
    }

    // put the native ad in the list
    private void loadNativeAds(int position) {
        // Picks the ad for a slot. A slot at or before FIRST uses index 0 when at least one ad is
        // loaded. Any other case uses index 1 when two are loaded, and otherwise the slot is null.
        // For example, with one loaded ad and position FIRST+5, the slot is null.
        if (getActivity() != null) {
            // Ad not loaded yet
            NativeAd nativeAd = null;
            // ad 0 to 3 conversations
            if (position <= Constants.NATIVE_ITEM_FIRST_POSITION_NEWMESSAGES && nativeAds.size() > 0) {
                nativeAd = nativeAds.get(0);
            } else {
                // ad 3+ conversations
                // if an other ad is loaded, use it
                if (nativeAds.size() > 1) {
                    nativeAd = nativeAds.get(1);
                }
            }

            // put the ad in the list
            objects.add(position, null);
            // Together with the line above, this inserts `nativeAd`, possibly null, at `position`,
            // moving later rows down one place.
            objects.set(position, nativeAd);
            // Drops the current row views so the `RecyclerView` lays the shifted list out again.
            recyclerViewMessage.invalidate();
            recyclerViewMessage.removeAllViews();
        }
    }

    /**
     * Flags the long-pressed row's user for deletion, then refreshes the "selected" counter and
     * the rows. Ad rows and null slots are skipped, but the counter is still updated.
     */
    private void updateSelectedItem(int position) {
        if (objects.get(position) != null) {
            Object object = objects.get(position);
            if (object instanceof Dialog) {
                Dialog dialog = (Dialog) object;
                if (dialog.getOtherUser() != null) {
                    // The flag is set on the user held by this list's `Dialog`, which
                    // `reloadMessages` carries over to the next list.
                    dialog.getOtherUser().setSelectedForDeletionByLongClick(true);
                }
            }
        }

        // Recounts every flagged row rather than adding one, so a second long press on an already
        // selected row keeps the count correct.
        countNbUserToDelete();

        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recharge les messages:
     * L'état des utilisateurs déjà affichés est conservé et les messages prioritaires sont ajoutés en haut de la liste
     */
    private void reloadMessages() {
        // Chargement des messages
        final ArrayList<Dialog> listDialogsFiltered = manager.getDialogsFilteredWithNewMessages();

        // Rebuilds `objects` in place from the Manager's current filtered dialogs, keeping the
        // adapter bound to the same list. An empty or null result clears the list, and `loadView`
        // then adds ad slots again when ads are visible.
        if(listDialogsFiltered != null && listDialogsFiltered.size() > 0) {
            // Mise en cache des utilisateurs sélectionner pour suppression ( click + swipe )
            if (objects == null) {
                objects = new ArrayList<>();
            }

            // Built apart from `objects` because `objects` is still being searched for old users
            // while new entries are collected.
            ArrayList<Object> tmpObjects = new ArrayList<>();

            // Récupération des nouveau status d'utilisateur
            for (Dialog dialogFiltered : listDialogsFiltered) {
                // Reuses the `User` object of a matching row from the old list, so the deletion
                // flags and per-user state stay on the row across refreshes.
                for (Object object : objects) {
                    if (object instanceof Dialog) {
                        Dialog dialog = (Dialog) object;
                        if (dialog.getOtherUser() != null && dialog.getOtherUser().equals(dialogFiltered.getOtherUser())) {
                            dialogFiltered.setOtherUser(dialog.getOtherUser());
                        }
                    }
                }

                // Dialogs whose last message is a priority message go to the front, each one ahead
                // of earlier priority ones. For example, [A, Bp, C, Dp] becomes [Dp, Bp, A, C].
                if(dialogFiltered.isLastMessageIsPriority()) {
                    tmpObjects.add(0, dialogFiltered.clone());
                } else {
                    tmpObjects.add(dialogFiltered.clone());
                }

            }

            // Suppression des données
            objects.clear();

            // Ajout des données
            objects.addAll(tmpObjects);
        } else if (objects != null && objects.size() > 0) {
            // Suppression des données
            objects.clear();
        }

        // `messageAdapter` is not reset here, so `loadView` only notifies the existing adapter and
        // restores the last scroll position.
        loadView();
    }

    /**
     * Adds ad slots, then either creates the adapter once per view, scrolled to the top, or
     * notifies the existing one. After that it sets list visibility and the filtered-count texts.
     * With no dialogs but ads visible, `addNative(0)` appends a single ad slot, so the list ends
     * up with one entry and stays visible.
     */
    private void loadView() {
        // Chargement de la listView
        if (objects != null && objects.size() > 0) {
            // Ads are added before picture preloading and adapter binding, so both see the final
            // row positions.
            addNativeAds();

            // Pre load Pictures
            PictureUtils.preLoadProfilePicture(pictureProfileLoader, objects, PixelUtil.dpToPx(Constants.REQUIRED_SIZE_PROFILE_THUMB_DP));

            // Vérifie si adapteur est déjà crée
            if (getActivity() != null && isAdded() && messageAdapter == null) {
                // The adapter is created once for each view. Later calls only notify it and restore
                // the scroll to the last fully visible row.
                messageAdapter = new MessageAdapter(objects, getActivity(), manager, pictureProfileLoader, customItemClickListener, swipeDetector, null, 1);
                // The adapter is created even if the view is missing, but it is only bound to a
                // `RecyclerView` when one exists.
                if (recyclerViewMessage != null) {
                    recyclerViewMessage.setAdapter(messageAdapter);
                    LinearLayoutManager llm = new LinearLayoutManager(getContext());
                    recyclerViewMessage.setLayoutManager(llm);
                    if (recyclerViewMessage.getLayoutManager() != null) {
                        // A freshly built list always starts at the top; the saved scroll position
                        // is not used here.
                        recyclerViewMessage.getLayoutManager().scrollToPosition(0);
                    }
                }
            } else {
                // Later calls only notify the adapter, because it is already bound to this same
                // `objects` list.
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }

                // Restores the first fully visible row recorded by the scroll listener. Values of
                // 0 and -1, meaning no fully visible row, skip the scroll.
                if (firstCompletelyVisibleItemPosition > 0 && recyclerViewMessage.getLayoutManager() != null) {
                    recyclerViewMessage.getLayoutManager().scrollToPosition(firstCompletelyVisibleItemPosition);
                }
            }
        } else if(AdvertisingUtils.isAdVisible(manager)) {
            // Reached with an empty dialog list, which here can only be an empty list set up by
            // `loadMessages` or `reloadMessages`. `addNativeAds` then appends one ad slot at index
            // 0.
            addNativeAds();

            // Vérifie si adapteur est déjà crée
            if (getActivity() != null && isAdded() && messageAdapter == null) {
                // Built with the same arguments as in the non-empty branch, but without the
                // initial scroll to the top.
                messageAdapter = new MessageAdapter(objects, getActivity(), manager, pictureProfileLoader, customItemClickListener, swipeDetector, null, 1);
                if (recyclerViewMessage != null) {
                    recyclerViewMessage.setVisibility(View.VISIBLE);
                    recyclerViewMessage.setAdapter(messageAdapter);
                    LinearLayoutManager llm = new LinearLayoutManager(getContext());
                    recyclerViewMessage.setLayoutManager(llm);
                }
            } else {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }

        // Checked after ad insertion, so a list holding only an ad slot is shown and only a truly
        // empty list is hidden.
        if (objects != null && objects.size() > 0) {
            if (recyclerViewMessage != null) {
                recyclerViewMessage.setVisibility(View.VISIBLE);
            }
        } else {
            if (recyclerViewMessage != null) {
                recyclerViewMessage.setVisibility(View.GONE);
            }
        }

        // The total new-message count before filtering, read from the shared ViewModel, is
        // compared with the Manager's filtered count to choose the text and link.
        int nbUnfilteredNewMessages = messageViewModel.getMessageCountValue();
        // The separate "no message" view is always hidden; the empty state is shown through
        // `textViewNumberFilteredMessages` instead.
        textViewNoMessage.setVisibility(View.GONE);
        textViewNumberFilteredMessages.setVisibility(View.VISIBLE);
        // With no new messages at all, the no-new-message text and the update link are shown, and
        // the filtered count is not used.
        if(nbUnfilteredNewMessages == 0) {
            textViewNumberFilteredMessages.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.messageNoNewMessage)));
            textViewFilteredMessageViewLink.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.filteredmessageUpdateLink)));
        } else {
            String rawText;
            String link;
            // If filtering hid some messages, the "after filtering" texts and the more-messages
            // link are used. For example, unfiltered 5 and filtered 2 gives the plural
            // after-filtering text with {number} = 2.
            if(nbUnfilteredNewMessages > manager.getNbNewMessagesFiltered()) {
                link = getString(R.string.filteredmessageMoreMessagesLink);

                // A filtered count of 0 or 1 both take the singular template.
                if(manager.getNbNewMessagesFiltered() <= 1) {
                    rawText = getString(R.string.filteredMessageNumberAfterFilteringSingular);
                } else {
                    rawText = getString(R.string.filteredMessageNumberAfterFilteringPlurial);
                }
            } else {
                link = getString(R.string.filteredmessageUpdateLink);

                if(manager.getNbNewMessagesFiltered() <= 1) {
                    rawText = getString(R.string.filteredMessageNumberSingular);
                } else {
                    rawText = getString(R.string.filteredMessageNumberPlurial);
                }
            }

            // An empty template leaves the previous text in place, but the link below is still
            // updated.
            if (!TextUtils.isEmpty(rawText)) {
                // Only the {number} placeholder is replaced, with the filtered count; the
                // unfiltered count never appears in this text.
                String processedText = rawText.replace("{number}", Integer.toString(manager.getNbNewMessagesFiltered()));
                textViewNumberFilteredMessages.setText(processedText);
            }
            textViewFilteredMessageViewLink.setText(Html.fromHtml(link));
        }
    }

    // retourne TRUE si le fragment est le fragment courrant
    private boolean isCurrentFragment() {
        // True only while a `MessageFragment` is the fragment found in `content_frame` and is
        // added. The receiver uses it to skip reloads while another screen is added over this one.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.content_frame);

            // Checks the type, not this instance, so any added `MessageFragment` in that container
            // counts.
            return fragment instanceof MessageFragment && fragment.isAdded();
        } else {
            return false;
        }
    }

    /**
     * Counts only rows flagged by long click; swipe-flagged rows are not included. The result is
     * formatted into `R.string.selected` for the delete bar.
     */
    private void countNbUserToDelete() {
        int nbUserToDelete = 0;

        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);
            if (object instanceof Dialog) {
                Dialog dialog = (Dialog) object;
                if(dialog.getOtherUser() != null && dialog.getOtherUser().isSelectedForDeletionByLongClick()) {
                    nbUserToDelete++;
                }
            }
        }

        textViewCount.setText(ChatApplication.getInstance().getString(R.string.selected, nbUserToDelete));
    }

    private void onClickListener() {
        // Confirms the long-click selection and deletes every selected conversation.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLongClickAction(true);
            }
        });

        // Abandons the long-click selection, clearing all flags without deleting anything.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLongClickAction(false);
            }
        });

        // Opens the filtering screen on top of this fragment, which stays added and visible
        // underneath because it is not hidden.
        textViewFilteredMessageViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show filtering message fragment
                if(getActivity() != null) {
                    MessageFilteringFragment messageFilteringFragment = MessageFilteringFragment.newInstance();
                    FragmentTransaction fragmentTransaction;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // `commit` throws `IllegalStateException` after the state is saved. The
                    // fallback builds the same transaction again and commits it allowing state
                    // loss.
                    try {
                        fragmentTransaction = fragmentManager.beginTransaction()
                                //Transition des fragments
                                .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                                .add(R.id.content_frame, messageFilteringFragment).addToBackStack(null);
                        fragmentTransaction.commit();
                    } catch(IllegalStateException e) {
                        fragmentTransaction = fragmentManager.beginTransaction()
                                //Transition des fragments
                                .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                                .add(R.id.content_frame, messageFilteringFragment).addToBackStack(null);

                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        });

        // Keeps `firstCompletelyVisibleItemPosition` current, so that `loadView` can scroll back
        // to it after a refresh.
        recyclerViewMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reset first, so the value is 0 when the layout manager is missing.
                firstCompletelyVisibleItemPosition = 0;
                if (recyclerView.getLayoutManager() != null) {
                    // `findFirstCompletelyVisibleItemPosition` returns -1 when no row is fully
                    // visible, and `loadView`'s greater-than-zero check then skips the scroll.
                    firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "New Messages", getClass().getSimpleName());
        }

        // The Manager is fetched again from the application on every resume, replacing the
        // reference taken in `onCreate`.
        manager = ChatApplication.getInstance().getManager();

        // Restarts the status thread that `onPause` shut down.
        startThread();

        if (getActivity() != null) {
            setHasOptionsMenu(true);

            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();

            // Changer le titre de l'appBar
            getActivity().setTitle(Html.fromHtml(ChatApplication.getInstance().getString(R.string.newMessagesFragmentTitle)));
        }

        // With a long click or swipe still active, the receiver stays off and no observer-driven
        // reload is triggered.
        if (actionInProgress == Action.NO_ACTION) {
            registerReceiver();
            // This dispatches to the observer, which reloads. The explicit `reloadMessages` call
            // at the end then runs a second reload, and it runs regardless of the action state.
            messageRefreshAllowed.setValue(true);
        }

        // Gives the root view key focus. The listener returns false, so every key event, including
        // Back, continues to the default handling.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    return false;
                }
            });
        }

        // Always refreshes on resume, picking up dialogs that changed while another fragment was
        // on top or the app was paused.
        reloadMessages();
    }

    /**
     * Stops outside updates while the fragment is not in the foreground. `onResume` undoes each
     * step.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stops broadcasts from reloading the list while paused; `onResume` registers again only
        // when no action is in progress.
        unregisterReceiver();

        // Leaves the refresh flag true, so a long click or swipe interrupted by leaving the screen
        // does not keep `messageRefreshAllowed` false afterwards.
        messageRefreshAllowed.setValue(true);

        stopThread();
    }

    /**
     * Handles deletion replies posted by `manager.deleteDialog` on the main looper; other message
     * codes are ignored. It removes the matching rows, then ends the swipe or the long-click
     * action once no deletion is pending.
     */
    private void updateView(Message msg) {
        if(msg != null) {
            switch (msg.what) {
                // dialogue supprimé
                case Constants.NOTIFICATION_DIALOG_DELETED:
                    // The reply's `obj` is expected to be the deleted `Dialog`; its other user is
                    // the key for matching rows.
                    Dialog dialog = (Dialog) msg.obj;

                    // An `Iterator` is used so rows can be removed during the loop; removing from
                    // `objects` in a for-each loop would throw `ConcurrentModificationException`.
                    Iterator<Object> iter = objects.iterator();
                    while (iter.hasNext()) {
                        Object object = iter.next();
                        if (object instanceof Dialog) {
                            Dialog tmpDialog = (Dialog) object;
                            // Matches on `User.equals`, so every row for that user is removed, not
                            // just the one that was tapped.
                            if (tmpDialog.getOtherUser() != null && tmpDialog.getOtherUser().equals(dialog.getOtherUser())) {
                                iter.remove();
                            }
                        }
                    }

                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }

                    // This branch covers swipe deletions. Refreshes resume only when no remaining
                    // row is still swipe-flagged, so with two rows swiped, the first reply keeps
                    // refreshes off.
                    if (actionInProgress != Action.LONG_CLICK) {
                        // Est-ce que le swipe est terminé ?
                        boolean swipedFinished = true;
                        for (Object object : objects) {
                            if (object instanceof Dialog) {
                                Dialog selectedDialog = (Dialog) object;
                                if (selectedDialog.getOtherUser() != null && selectedDialog.getOtherUser().isSelectedForDeletionBySwipe()) {
                                    swipedFinished = false;
                                    break;
                                }
                            }
                        }

                        // The receiver, turned off when the swipe started, comes back only here or
                        // when a swipe is snapped back.
                        if (swipedFinished) {
                            registerReceiver();
                            messageRefreshAllowed.setValue(true);
                        }

                        // Asks the activity to update its new-message state after each swipe
                        // deletion, whether or not other swipes remain.
                        if (getActivity() != null) {
                            ((MenuActivity) getActivity()).forceUpdateNewMsgThread();
                        }
                    } else {
                        // Counts replies down. For example, three selected dialogs give replies at
                        // 3→2 and 2→1, and the third reply reaches the else branch below and ends
                        // the mode.
                        if (nbDialogToDelete > 1) {
                            nbDialogToDelete--;
                        } else {
                            // The last reply ends long-click mode: it hides the delete bar,
                            // resumes broadcasts and refreshes, resets the action state, hides the
                            // progress bar, and clears the counter.
                            relativeLayoutDelete.setVisibility(View.GONE);
                            registerReceiver();
                            messageRefreshAllowed.setValue(true);

                            if (getActivity() != null) {
                                ((MenuActivity) getActivity()).forceUpdateNewMsgThread();
                            }

                            // Reset only after the final reply, so broadcasts stay ignored while
                            // earlier deletions are still pending.
                            actionInProgress = Action.NO_ACTION;

                            ViewUtils.activeProgressBar(progressBarWait, false);

                            nbDialogToDelete = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Enters selection mode only from `NO_ACTION`. It turns off the receiver and refreshes so that
     * no reload rebuilds `objects` and shifts positions while rows are being selected.
     */
    private void startLongClickAction() {
        if (actionInProgress == Action.NO_ACTION) {
            unregisterReceiver();
            // With the flag false, later `setValue(true)` calls are what re-enable reloads; the
            // false value itself triggers nothing.
            messageRefreshAllowed.setValue(false);

            actionInProgress = Action.LONG_CLICK;
            relativeLayoutDelete.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Ends selection mode. With `deleteDialogs` true, it sends one deletion per selected row and
     * leaves the mode active until `updateView` has seen every reply. With false, it clears every
     * long-click flag and returns to `NO_ACTION` at once.
     */
    private void stopLongClickAction(Boolean deleteDialogs) {
        if (actionInProgress == Action.LONG_CLICK) {
            if (deleteDialogs) {
                // The progress bar stays visible until the last deletion reply arrives in
                // `updateView`.
                ViewUtils.activeProgressBar(progressBarWait, true);

                // Mise en cache des utilisateurs sélectionner pour suppression
                ArrayList<Dialog> dialogsToDelete = new ArrayList<>();
                // Selections are collected before any deletion call, because replies can remove
                // rows from `objects`.
                for (int i = 0; i < objects.size(); i++) {
                    Object object = objects.get(i);
                    if (object instanceof Dialog) {
                        Dialog dialog = (Dialog) object;
                        if (dialog.getOtherUser() != null && dialog.getOtherUser().isSelectedForDeletionByLongClick()) {
                            dialogsToDelete.add(dialog);
                        }
                    }
                }

                // Must be set before the deletions start, because `updateView` counts down from
                // this value.
                nbDialogToDelete = dialogsToDelete.size();

                // Suppression des usersToDelete
                for (Dialog dialog : dialogsToDelete) {
                    if (dialog != null && dialog.getOtherUser() != null) {
                        // Each call runs independently and answers through the handler. Their
                        // results are not awaited here.
                        manager.deleteDialog(dialog.getOtherUser(), getHandler());
                    }
                }

                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).incrCounterAction();
                }

            } else {
                // The cancel path clears the long-click flag on every row, selected or not, so no
                // selection survives into the next mode.
                for (int i = 0; i < objects.size(); i++) {
                    Object object = objects.get(i);
                    if (object instanceof Dialog) {
                        Dialog dialog = (Dialog) object;
                        if (dialog.getOtherUser() != null) {
                            dialog.getOtherUser().setSelectedForDeletionByLongClick(false);
                        }
                    }
                }

                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }

                // Cancelling restores the normal state right away: the delete bar is hidden,
                // broadcasts and refreshes resume, the activity is asked to update, and the state
                // goes back to `NO_ACTION`.
                relativeLayoutDelete.setVisibility(View.GONE);

                registerReceiver();
                messageRefreshAllowed.setValue(true);

                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).forceUpdateNewMsgThread();
                }

                actionInProgress = Action.NO_ACTION;
            }
        }
    }

    /**
     * Starts tracking a horizontal drag, but only from `NO_ACTION`. It turns off the receiver and
     * refreshes and records the dragged row's position and layout for `onTouch`.
     */
    private void startSwipeAction(int position, LinearLayout linearLayoutItem) {
        if (actionInProgress == Action.NO_ACTION) {
            unregisterReceiver();
            messageRefreshAllowed.setValue(false);

            actionInProgress = Action.SWIPE_ITEM;
            itemSwipePosition = position;
            linearLayoutItemSwipe = linearLayoutItem;
        }
    }

    /**
     * Returns to `NO_ACTION` but does not register the receiver or re-enable refreshes. Callers in
     * `onTouch` decide that, depending on whether the swipe was completed or snapped back.
     */
    private void stopSwipeAction() {
        if (actionInProgress == Action.SWIPE_ITEM) {
            actionInProgress = Action.NO_ACTION;
            itemSwipePosition = -1;
            linearLayoutItemSwipe = null;
        }
    }

    /**
     * Registers one new receiver for three actions, does nothing while already registered or
     * detached, and sets the flag that `unregisterReceiver` checks.
     */
    private void registerReceiver() {
        if (getActivity() != null && !isReceiverRegistered) {
            // A new receiver object is created on each registration; `unregisterReceiver` removes
            // every filter of the one held in this field.
            this.receiverMessage = new ReceiverMessage();
            // Three separate registrations of the same receiver, one per action. A single
            // `unregisterReceiver` call removes them all.
            getActivity().registerReceiver(this.receiverMessage, new IntentFilter("com.m123.chat.android.library.NewMessageEvent"));
            getActivity().registerReceiver(this.receiverMessage, new IntentFilter("com.m123.chat.android.library.AddContactEvent"));
            getActivity().registerReceiver(this.receiverMessage, new IntentFilter("com.m123.chat.android.library.RemoveContactEvent"));

            isReceiverRegistered = true;
        }
    }

    /**
     * Skipped when nothing is registered or the fragment is detached.
     */
    private void unregisterReceiver() {
        if (isReceiverRegistered && receiverMessage != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(receiverMessage);
                isReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Disables the overflow menu item each time the menu is prepared while this fragment is
        // shown.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refreshes the list on broadcast events, but only in `NO_ACTION`. For the add and remove
     * contact actions, it redraws rows when a row's user has the broadcast persistent id. Any
     * other registered action triggers a full reload, and only while this screen is the current
     * fragment.
     */
    public class ReceiverMessage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All broadcasts during a long click or swipe are dropped, not queued, so changes in
            // that period show up only at the next reload.
            if (actionInProgress == Action.NO_ACTION) {
                if (intent != null && !TextUtils.isEmpty(intent.getAction())
                        && (intent.getAction().equals("com.m123.chat.android.library.AddContactEvent") || intent.getAction().equals("com.m123.chat.android.library.RemoveContactEvent"))) {
                    // `getInt` returns 0 when the extra is missing, so a contact event without
                    // `CONTACT_TYPE` also takes this branch.
                    if(intent.getExtras() != null && intent.getExtras().getInt("CONTACT_TYPE") == 0) {
                        String persistentId = intent.getExtras().getString("USER_PERSISTENT_ID");
                        //Rafraichissement de la vue
                        if (objects != null && objects.size() > 0) {
                            for (Object object : objects) {
                                if (object instanceof Dialog) {
                                    Dialog obj = (Dialog) object;
                                    User user = obj.getOtherUser();
                                    // Compares persistent ids as strings; users with an empty id
                                    // never match.
                                    if (user != null && !TextUtils.isEmpty(user.getPersistentId()) && user.getPersistentId().equals(persistentId)) {
                                        // One matching row is enough, because a single full notify
                                        // redraws every row; the loop then stops.
                                        messageAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A new-message event is handled only while no other fragment is added above
                    // this one in `content_frame`.
                    if (isCurrentFragment()) {
                        reloadMessages();
                    }
                }
            }
        }
    }

    /**
     * Posts deletion replies onto the main looper and holds the fragment only through a
     * `WeakReference`, so a pending message does not keep the fragment alive.
     */
    private static class WeakRefHandler extends Handler {
        private WeakReference<MessageFragment> weakReference;

        private WeakRefHandler(MessageFragment messageFragment) {
            // The main looper makes `handleMessage` run on the UI thread, where `updateView` can
            // touch views.
            super(Looper.getMainLooper());
            this.weakReference = new WeakReference<>(messageFragment);
        }

        /**
         * Replaces the weak target, so later messages reach the fragment given here.
         */
        private void setTarget(MessageFragment messageFragment) {
            this.weakReference.clear();
            this.weakReference = new WeakReference<>(messageFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment was garbage collected, the message is dropped without effect.
            MessageFragment messageFragment = weakReference.get();
            if (messageFragment != null) {
                messageFragment.updateView(msg);
            }
        }
    }

    /**
     * States of the single-action lock held in `actionInProgress`.
     */
    private enum Action {
        LONG_CLICK, SWIPE_ITEM, NO_ACTION
    }

    /**
     * Direction of a detected swipe. `LR` is set when the finger moved right (`deltaX` < 0, since
     * `deltaX` is the start x minus the current x), `RL` when it moved left, and `None` when no
     * swipe has been detected in the current gesture.
     */
    public enum SwipeAction {
        LR, RL, None
    }

    /**
     * Touch listener given to the adapter for each row. A horizontal drag of at least `MIN_MOVE`
     * pixels, with less than `MIN_MOVE` of vertical drift, moves the row with the finger. On
     * release, a drag of at least `MIN_SWIPE` slides the row off by one screen width and shows its
     * delete and cancel buttons; a shorter drag snaps the row back.
     */
    public class SwipeDetector implements View.OnTouchListener {
        /**
         * Horizontal threshold, in pixels, for starting a drag, and also the vertical drift under
         * which a move still counts as horizontal.
         */
        int MIN_MOVE = 30; // swipe move in pixel,you can customise it here
        /**
         * Horizontal distance, in pixels, that a drag must reach on release for the swipe to
         * commit.
         */
        int MIN_SWIPE = 200; // swipe move in pixel,you can customise it here
        /**
         * Screen width in pixels, read on the first touch, and the distance a committed row slides
         * off.
         */
        private int MAX_SWIPE = 0;

        private float downX, downY;

        /**
         * Reset to `None` on each `ACTION_DOWN` and set on a horizontal move. `onItemLongClick`
         * reads it through `swipeNotDetected` to block long presses during a drag.
         */
        private SwipeAction mSwipeDetected = SwipeAction.None;
        float deltaX = 0;
        float deltaY = 0;

        private SwipeDetector() {
        }

        /**
         * True when the current gesture has not been recognised as a horizontal swipe.
         */
        boolean swipeNotDetected() {
            return mSwipeDetected == SwipeAction.None;
        }

        // move the item horizontally by the given distance, without animation
        private void swipe(View itemSwipe, int distance) {
            // Moving both margins in opposite directions shifts the row without changing its
            // width. For example, a distance of 60 gives leftMargin 60 and rightMargin -60, which
            // moves the row 60 px right.
            if (itemSwipe != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemSwipe.getLayoutParams();

                if (params != null) {
                    params.rightMargin = -distance;
                    params.leftMargin = distance;
                }
                itemSwipe.setLayoutParams(params);
            }
        }

        /**
         * Animates both margins from their current values to `distance` together over 300 ms. It
         * reads the row's layout params directly, so the row's parent must be a `RelativeLayout`.
         * When the animation ends, the adapter is notified so the rows are rebuilt.
         */
        private void swipeAnimation(final View itemSwipe, final int distance) {
            if (itemSwipe != null) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemSwipe.getLayoutParams();

                // The right margin always moves to the negative of the left margin's target,
                // matching `swipe`, so the row keeps its width during the animation.
                ValueAnimator widthRightAnimator = ValueAnimator.ofInt(params.rightMargin, -distance);
                widthRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.rightMargin = (int) animation.getAnimatedValue();
                        itemSwipe.requestLayout();
                    }
                });

                widthRightAnimator.setDuration(300);

                ValueAnimator widthLeftAnimator = ValueAnimator.ofInt(params.leftMargin, distance);
                widthLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.leftMargin = (int) animation.getAnimatedValue();
                        itemSwipe.requestLayout();
                    }
                });

                widthLeftAnimator.setDuration(300);

                AnimatorSet animSetXY = new AnimatorSet();
                // `with` makes both margin animators start together, so the two margins stay in
                // step.
                animSetXY.play(widthRightAnimator).with(widthLeftAnimator);
                animSetXY.start();

                // Added after `start`, which still works because the end callback fires only after
                // the 300 ms run has finished.
                animSetXY.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (messageAdapter != null) {
                            messageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }

        /**
         * Returns true only when the event is consumed by a swipe, so taps and long presses still
         * reach the row's own listeners. Ad rows, null slots and rows already flagged for deletion
         * are never swiped.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Measured lazily on the first touch because the activity may not be available when
            // the detector is created.
            if (MAX_SWIPE == 0 && getActivity() != null) {
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // Falls back to a fixed 1500 px when the display reports a width of 0.
                    MAX_SWIPE = size.x > 0 ? size.x : 1500;
                }
            }

            // Converts the adapter position into a child index among the laid-out rows. For
            // example, position 12 with the first visible item at 10 gives child 2.
            int position = recyclerViewMessage.getChildAdapterPosition(v);
            View view = null;
            if(recyclerViewMessage.getLayoutManager() != null) {
                int firstVisibleItem = ((LinearLayoutManager) recyclerViewMessage.getLayoutManager()).findFirstVisibleItemPosition();
                int wantedChild = position - firstVisibleItem;
                view = recyclerViewMessage.getChildAt(wantedChild);
            }

            // Ignores touches whose row view cannot be found or whose position is past the list.
            if (view != null && position < objects.size()) {
                // A null slot is an ad slot with no ad loaded, so there is nothing to swipe.
                if (objects.get(position) == null) {
                    return false;
                }

                Object object = objects.get(position);
                if (object instanceof Dialog) {
                    Dialog dialog = (Dialog) object;
                    User otherUser = dialog.getOtherUser();

                    // Rows already selected by long click or already swiped away are not dragged
                    // again.
                    if (otherUser != null && !otherUser.isSelectedForDeletionByLongClick() && !otherUser.isSelectedForDeletionBySwipe()) {
                        switch (event.getAction()) {
                            // Sur le touché du doigt (down)
                            case MotionEvent.ACTION_DOWN: {
                                // The starting point for both deltas in later move and up events.
                                downX = event.getX();
                                downY = event.getY();
                                // A new gesture clears the previous detection, so a long press can
                                // count again.
                                mSwipeDetected = SwipeAction.None;
                                // The down event is not consumed, so the row's click and
                                // long-click handling still see it.
                                return false;
                            }
                            // Quand le doigt est levé (up), or a cancel when the list takes the gesture over
                            case MotionEvent.ACTION_CANCEL:
                            // Cancel is handled like a release, so a drag interrupted by the list
                            // still commits or snaps back.
                            case MotionEvent.ACTION_UP: {
                                float upX = event.getX();

                                // Positive when the finger ended left of where it started,
                                // negative when right.
                                deltaX = downX - upX;

                                // Release with no drag started does nothing and is not consumed.
                                if (actionInProgress == Action.SWIPE_ITEM) {
                                    // Click ou swipe
                                    if (Math.abs(deltaX) >= MIN_SWIPE) {
                                        // The swipe flag is what makes `onDeleteItemClick` delete
                                        // this row and keeps later reloads from re-enabling the
                                        // receiver.
                                        if (dialog.getOtherUser() != null) {
                                            dialog.getOtherUser().setSelectedForDeletionBySwipe(true);
                                        }

                                        if (deltaX < 0 || deltaX > 0) {
                                            // Example: down at x=300 and up at x=50 gives `deltaX`
                                            // 250 ≥ 200, so the direction is `RL` and the target
                                            // is -`MAX_SWIPE`, sliding the row off to the left.
                                            mSwipeDetected = deltaX < 0 ? SwipeAction.LR : SwipeAction.RL;
                                            // The row slides by a full screen width in the
                                            // direction of the drag.
                                            int distance = deltaX < 0 ? MAX_SWIPE : -MAX_SWIPE;
                                            // Must run before `stopSwipeAction`, which sets
                                            // `linearLayoutItemSwipe` to null.
                                            swipeAnimation(linearLayoutItemSwipe, distance);

                                            // The state returns to `NO_ACTION`, but the receiver
                                            // and refreshes stay off until `updateView` finds no
                                            // swipe-flagged row left.
                                            stopSwipeAction();

                                            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

                                            // Looks up the row's own cancel and delete buttons,
                                            // not the fragment fields with the same names. One
                                            // fade-in animation is shared by both.
                                            Button buttonCancel = view.findViewById(R.id.buttonCancel);
                                            buttonCancel.setAnimation(fadeIn);
                                            buttonCancel.setVisibility(View.VISIBLE);

                                            Button buttonDelete = view.findViewById(R.id.buttonDelete);
                                            buttonDelete.setAnimation(fadeIn);
                                            buttonDelete.setVisibility(View.VISIBLE);
                                            // consume the event
                                            return true;
                                        }
                                    }

                                    // A drag shorter than `MIN_SWIPE` snaps the row back to margin
                                    // 0. For example, down at x=300 and up at x=400 gives `deltaX`
                                    // -100.
                                    swipeAnimation(linearLayoutItemSwipe, 0);

                                    // Cleared after the animation call for the same reason as
                                    // above: the animation needs `linearLayoutItemSwipe` before it
                                    // is set to null.
                                    stopSwipeAction();
                                    // The receiver paused when the swipe started comes back.
                                    registerReceiver();

                                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

                                    Button buttonCancel = view.findViewById(R.id.buttonCancel);
                                    buttonCancel.setAnimation(fadeOut);
                                    buttonCancel.setVisibility(View.GONE);

                                    Button buttonDelete = view.findViewById(R.id.buttonDelete);
                                    buttonDelete.setAnimation(fadeOut);
                                    buttonDelete.setVisibility(View.GONE);

                                    return true;
                                }

                                // Not consumed, so a release without a drag still reaches the row
                                // as a normal click.
                                return false;
                            }
                            // Doigt déplacé (move)
                            case MotionEvent.ACTION_MOVE: {
                                float upX = event.getX();
                                float upY = event.getY();

                                // The deltas are measured from the down point, not from the
                                // previous move, so the row follows the total drag distance.
                                deltaX = downX - upX;
                                deltaY = downY - upY;

                                // si le LongClickAction n'est pas en cours
                                if (actionInProgress != Action.LONG_CLICK) {
                                    // swipe horizontal ?
                                    if (Math.abs(deltaX) >= MIN_MOVE && Math.abs(deltaY) < MIN_MOVE) {
                                        // The inner row layout is what moves, so the buttons
                                        // behind it can show through.
                                        LinearLayout linearLayoutItem = view.findViewById(R.id.linearLayoutItem);

                                        // Has effect only on the first qualifying move; after that
                                        // `actionInProgress` is already `SWIPE_ITEM`.
                                        startSwipeAction(position, linearLayoutItem);

                                        if (deltaX > 0 || deltaX < 0) { // right or left
                                            mSwipeDetected = deltaX < 0 ? SwipeAction.LR : SwipeAction.RL;
                                            // Only the row whose drag started the swipe follows
                                            // the finger; moves on other rows are consumed without
                                            // moving anything.
                                            if (actionInProgress == Action.SWIPE_ITEM && itemSwipePosition == position) {
                                                // The row follows the finger. For example, down at
                                                // x=100 and move to x=160 gives `deltaX` -60 and a
                                                // shift of 60 px to the right.
                                                swipe(linearLayoutItemSwipe, -(int) deltaX);
                                            }

                                            // consume the event
                                            return true;
                                        }
                                    }
                                    // A mostly vertical move is not consumed, so the
                                    // `RecyclerView` can scroll.
                                    return false;
                                } else {
                                    return false;
                                }
                            }

                        }
                        return false;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
