/*
 * Shows a swipeable pager of chat pages, one ChatFragment per Dialog passed in the arguments, and
 * keeps the Manager's current dialog and the activity title in step with the page on screen.
 * onCreate reads the arguments, onCreateView builds the pager, and onResume and onPause register
 * and unregister a broadcast receiver and set or clear the current dialog. The display mode
 * ("CHAT" or "PROFILE") is shared state: public setters change it, checkModeDisplay can force it
 * to PROFILE, and both the adapter and the page listener pass it to the child fragments. A
 * main-thread handler turns messages into alerts and progress-bar updates, and a high-CPM
 * thumbnail ad falls back to a low-CPM one on one specific error code.
 */
package com.m123.chat.android.library.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.CreateAccountActivity;
import com.m123.chat.android.library.activity.CreateSocialAccountActivity;
import com.m123.chat.android.library.activity.MainActivity;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.activity.VipEntranceActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.view.animation.ZoomOutPageTransformer;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryThumbnailAd;
import com.ogury.ed.OguryThumbnailAdListener;
import com.ogury.ed.OguryThumbnailGravity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ChatPagerFragment extends Fragment {
	/**
	 * These message types are matched against message.arg1 in updateView, not against
	 * message.what.
	 */
	private static final int MSG_TYPE_TOAST = 0;
	private static final int MSG_CHANGE_BUDDY_STATE = 1;
	private static final int MSG_CHANGE_BLOCKED_STATE = 2;
	/**
	 * Selectors passed to getThumbnailMargin to choose the axis; they are not pixel sizes.
	 */
	private static final int THUMBNAIL_MARGIN_X = 1;
	private static final int THUMBNAIL_MARGIN_Y = 2;

	// Data
	private ArrayList<Dialog> listDialog;
	/**
	 * Page to open first; read from the arguments and used only while the pager is set up.
	 */
	private int selectedPosition;
	/**
	 * Passed to every ChatFragment and to NavigationUtils when the back key restores the title and
	 * the overflow menu.
	 */
	private int rootFragment;
	/**
	 * When non-empty, checkModeDisplay replaces the mode with this value for every page; it is
	 * also passed to displayInterstitial.
	 */
	private String blockModeDisplay;
	/**
	 * Compared case-insensitively; any value other than "CHAT" is tracked as the Profile screen.
	 */
	private String mode = "CHAT";
	private int displayProfileDescriptionMode = 0;
	/**
	 * Passed to refreshUserAndMessage each time a page is selected.
	 */
	private Boolean isAutoNextChecked = false;
	/**
	 * Passed to each newly built ChatFragment. It turns false for good once the fragment for the
	 * visible position has been built, so only fragments built up to that moment get true.
	 */
	private Boolean forceLoadMap = true;

	//Manager
	private Manager manager;

	// View Objects
	private ViewPager viewPager;
	/**
	 * Besides supplying pages, the adapter is the lookup for live page fragments through
	 * getFragment.
	 */
	private DialogPagerAdapter pagerAdapter;
	private ProgressBar progressBarWait;

	// Handler
	private WeakRefHandler weakRefHandler;

	// Receiver
	private ReceiverMessage receiverMessage;

	// Flag
	private int visibleDialogPosition;
	/**
	 * Set from outside; while false in PROFILE mode the back key is consumed.
	 */
	private boolean isMapLoaded;
	/**
	 * While true the back key is consumed, whatever the mode.
	 */
	private boolean isAddingOrRemovingBuddyBlocked;
	/**
	 * Guards registerReceiver and unregisterReceiver so each runs only once per registration.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * Counts page selections after initViewPager resets it; reported in onDestroyView.
	 */
	private int swipeCount = 0;

	// Ogury Thumbnail Ad
	private OguryThumbnailAd thumbnailAdHightCPM;
	/**
	 * Each ad object is created at most once per fragment and reused on later calls of
	 * displayThumbnailAd.
	 */
	private OguryThumbnailAd thumbnailAdLowCPM;

	/*
	 * Factory method to build a new instance
	 */
	public static ChatPagerFragment newInstance(ArrayList<Dialog> listDialog, int selectedPosition, int rootFragment, String blockModeDisplay) {
		// The keys written here must match the keys onCreate reads back.
		ChatPagerFragment fragment = new ChatPagerFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("LIST_DIALOG", listDialog);
		args.putInt("POSITION", selectedPosition);
		args.putInt("ROOT_FRAGMENT", rootFragment);
		args.putString("BLOCK_MODE_DISPLAY", blockModeDisplay);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this constructor, so all state must come from the
	 * arguments bundle.
	 */
	public ChatPagerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched again in onResume so the fragment picks up the application's current Manager.
		manager = ChatApplication.getInstance().getManager();
		// Without arguments listDialog stays null and the three other values keep their defaults
		// (0, 0, null).
		if (getArguments() != null) {
			listDialog = getArguments().getParcelableArrayList("LIST_DIALOG");
			selectedPosition = getArguments().getInt("POSITION");
			rootFragment = getArguments().getInt("ROOT_FRAGMENT");
			blockModeDisplay = getArguments().getString("BLOCK_MODE_DISPLAY");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_pager, container, false);
		// Needed so onPrepareOptionsMenu runs, which reapplies initMenuOption each time the menu
		// is prepared.
		setHasOptionsMenu(true);

		// On a recreated view the existing handler is kept and pointed at this fragment again.
		initHandler();
		// The host activity is always cast to MenuActivity here and in the rest of the class, so
		// any other host fails with ClassCastException.
		if (getActivity() != null) {
			((MenuActivity) getActivity()).showDialogWidgetPermission();
		}

		initViewPager(view);

		return view;
	}

	/*
	 * Display option menu
	 */
	private void initMenuOption() {
		// Disables the overflow item, shows the message button and sets the drawer state; runs on
		// every menu preparation.
		if (getActivity() != null) {
			((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
			((MenuActivity) getActivity()).showHideButtonMessage(true);
			((MenuActivity) getActivity()).setDrawerState(true);
		}
	}

	/*
	 * Reload options menu
	 */
	private void reloadMenuOption() {
		// Calls showHideSubMenu with an empty list once for each flag value, after a buddy or
		// blocked state change.
		if (getActivity() != null) {
			((MenuActivity) getActivity()).showHideSubMenu(new ArrayList<>(), true);
			((MenuActivity) getActivity()).showHideSubMenu(new ArrayList<>(), false);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		initMenuOption();
		super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Init handler
	 */
	private void initHandler() {
		// First call creates the handler; later calls only retarget its weak reference.
		if (weakRefHandler == null) {
			weakRefHandler = new WeakRefHandler(this);
		} else {
			weakRefHandler.setTarget(this);
		}
	}

	/*
	 * Update views
	 */
	private void updateView(Message message) {
		// arg2 carries the drawable id of the state before the change and decides between the add
		// and remove wording.
		switch (message.arg1) {
			case MSG_TYPE_TOAST:
				ViewUtils.alert((String) message.obj);
				break;
			case MSG_CHANGE_BUDDY_STATE:
				// Example: arg2 equal to contact_buddy_section_selected means the user was a
				// buddy, so profileBuddyRemove is shown; any other value shows profileBuddyAdd.
				ViewUtils.alert(getString(message.arg2 == R.drawable.contact_buddy_section_selected ? R.string.profileBuddyRemove : R.string.profileBuddyAdd));
				reloadMenuOption();
				// The progress bar is hidden only for the two state-change messages, not for plain
				// toasts.
				ViewUtils.activeProgressBar(progressBarWait, false);
				break;
			case MSG_CHANGE_BLOCKED_STATE:
				ViewUtils.alert(getString(message.arg2 == R.drawable.contact_blocked_section_selected ? R.string.profileBlockedRemove : R.string.profileBlockedAdd));
				reloadMenuOption();
				ViewUtils.activeProgressBar(progressBarWait, false);
				break;
		}
	}

	/*
	 * Instantiate adapter and view pager
	 */
	private void initViewPager(View v) {
		progressBarWait = v.findViewById(R.id.progressBarWait);
		viewPager = v.findViewById(R.id.pager);
		pagerAdapter = new DialogPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// true asks the pager to draw pages in reverse order while the ZoomOutPageTransformer
		// animates them.
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		
		// Each selection moves the current dialog, title, mode and analytics to the new page; the
		// map loads only once scrolling stops.
		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
	        @Override 
	        public void onPageSelected(int position) {
	    		if (getActivity() != null) {
					(((MenuActivity) getActivity())).isRatingDialogReady();
					updateTitleView(position);
				}				

				if (listDialog != null) {
					// position comes from the pager and is always below getCount, which equals
					// listDialog.size().
					manager.setCurrentDialog(listDialog.get(position));
				}

				// Updated before the fragment lookup and the mode check, which both read it.
				visibleDialogPosition = position;
				// getFragment returns null if the page is not instantiated yet or was destroyed;
				// the refresh, tracking and mode push are then skipped.
				ChatFragment chatFragment = (ChatFragment) pagerAdapter.getFragment(position);
				if (chatFragment != null) {
					// Refresh data
					chatFragment.refreshUserAndMessage(visibleDialogPosition, isAutoNextChecked);
					// Force to display profile if needed
					mode = checkModeDisplay(mode, visibleDialogPosition);
					if (getActivity() != null) {
						AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(),
							mode.equalsIgnoreCase("CHAT") ? "Chat" : "Profile",
							ChatPagerFragment.class.getSimpleName());              
					}

					// The forced mode was written back into the shared field, so once a page
					// forces PROFILE later pages stay in PROFILE until changeDisplayMode sets CHAT
					// again.
					chatFragment.displayMode(mode);
					chatFragment.displayProfileDescriptionMode(displayProfileDescriptionMode);
				}

				// INCREMENT SWIPE COUNT
				swipeCount++;

				// Compute swipe for rating
				if (getActivity() != null) {
					((MenuActivity) getActivity()).incrCounterAction();
				}
	        }

			// Loading the map waits for SCROLL_STATE_IDLE and only targets the visible page, and
			// only if its fragment is still added.
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				// If page was "closed"
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					ChatFragment chatFragment = (ChatFragment) pagerAdapter.getFragment(visibleDialogPosition);
					if (chatFragment != null && chatFragment.isAdded()) {
						chatFragment.loadMap();
					}
				}
			}
		};
	
		viewPager.addOnPageChangeListener(onPageChangeListener);

		// Any exception from looking up or setting the initial dialog is swallowed so the pager
		// still opens.
		try {
			// An out-of-range selectedPosition skips setting the current dialog, but the pager
			// still receives it below.
			if (listDialog != null && selectedPosition<listDialog.size()) {
				manager.setCurrentDialog(listDialog.get(selectedPosition));
			}
		} catch (Exception e) {
			//Do nothing
		}
		// The following lines set the position and title directly, because onPageSelected does not
		// fire when the item is already current, as with position 0; swipeCount is then reset so
		// this initial selection is not counted.
		viewPager.setCurrentItem(selectedPosition);
		visibleDialogPosition = selectedPosition;
		updateTitleView(visibleDialogPosition);

		// INIT SWIPE COUNT
		swipeCount = 0;
	}

	/*
	 * Check mode display (chat/profile)
	 */
	private String checkModeDisplay(String modeToDisplay, int position) {
		// Force to display profile if user is blocked
		if (blockModeDisplay != null && blockModeDisplay.length() > 0) {
			// A non-empty block mode overrides whatever mode was asked for before the per-user
			// checks run.
			modeToDisplay = blockModeDisplay;
		}

		// Force to display profile for the current user, or if the other user is disconnected and offline chat is not allowed
		if (listDialog != null && position < listDialog.size() && listDialog.get(position) != null) {
			// The per-user rule only applies when the position is in range and the dialog exists.
			User otherUser = listDialog.get(position).getOtherUser();
			// Only a CHAT request can be forced; a PROFILE request passes through unchanged.
			if (!TextUtils.isEmpty(modeToDisplay) && modeToDisplay.equalsIgnoreCase("CHAT") && manager.getUser() != null && otherUser != null) {
				// A missing configuration counts as offline chat not allowed.
				boolean isAllowOffline = manager.getConfiguration() != null && manager.getConfiguration().isAllowOffline();
				// Example: the other user is offline and offline chat is not allowed, so PROFILE
				// is returned; with offline allowed, CHAT is kept unless compareTo finds the other
				// user equal to the logged-in user.
				if (manager.getUser().compareTo(otherUser) == 0 || (!isAllowOffline && !otherUser.getConnected())) { 
					modeToDisplay = "PROFILE";
					if (getActivity() != null) {
						(((MenuActivity) getActivity())).isGSPActivated();
					}
				}
			}
		}
		// Callers store the result back into mode, so the override persists.
		return modeToDisplay;
	}

	@Override
	public void onResume() {
		// Runs on each return to the screen: tracks the view, refreshes ads, restores the current
		// dialog, rebinds the back key and registers the receiver.
		super.onResume();

		if (getActivity() != null) {
			AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(),
					mode.equalsIgnoreCase("CHAT") ? "Chat" : "Profile",
					this.getClass().getSimpleName());
		}

        manager = ChatApplication.getInstance().getManager();
		if (getActivity() != null) {
			(((MenuActivity) getActivity())).isRatingDialogReady();

    		((MenuActivity) getActivity()).manageBannerAdVisibility(mode);
    		((MenuActivity) getActivity()).displayInterstitial(blockModeDisplay);
			
			// Ads are offered again on each resume; load is skipped while a thumbnail is shown
			// anywhere in the app.
			displayThumbnailAd();
		}

		// Restores the current dialog that onPause cleared.
		if (listDialog != null && listDialog.size() > 0 && visibleDialogPosition<listDialog.size()) {
			manager.setCurrentDialog(listDialog.get(visibleDialogPosition));  
		}

		// The root view must hold focus to receive the back key.
		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Clean cache images if back
						PictureLoader.getInstance(ChatPagerFragment.this.getActivity()).clearAlbumCache();

						// && binds tighter than ||, so back is consumed while a buddy or blocked
						// change is running, or in PROFILE mode while the map is not loaded;
						// example: PROFILE with isMapLoaded false returns true.
						if (isAddingOrRemovingBuddyBlocked || !isMapLoaded && mode.equalsIgnoreCase("PROFILE")) {
							return true;
						}
						
						if (ChatPagerFragment.this.getActivity() != null) {
							// Restores the title and overflow visibility that NavigationUtils
							// computes for rootFragment before the back press goes on.
							String title = NavigationUtils.getTitle(8, rootFragment);
							(ChatPagerFragment.this).getActivity().setTitle(Html.fromHtml(title));
							if (ChatPagerFragment.this.getActivity() != null) {
								((MenuActivity) ChatPagerFragment.this.getActivity()).showHideMenu(R.id.menu_overflow, NavigationUtils.isMenuVisible(8, rootFragment));
							}
						}
					}
					// false lets the normal back handling run after the cleanup above.
					return false;
				}
			});
		}

		// Paired with unregisterReceiver in onPause.
		registerReceiver();

		// Display title
		if (getActivity() != null) {
			updateTitleView(visibleDialogPosition);
		}
	}

	/*
	 * Update title view according to the contact nickname
	 */
	private void updateTitleView(int position) {
		// The title changes only when every link in the chain is non-null; otherwise the previous
		// title stays.
		if (listDialog != null && listDialog.size() > 0 && position < listDialog.size() &&
				listDialog.get(position) != null && listDialog.get(position).getOtherUser() != null &&
				listDialog.get(position).getOtherUser().getNickname() != null && getActivity() != null) {
			// Example: the nickname "anna" becomes the bold title "ANNA".
			getActivity().setTitle(Html.fromHtml("<b>" + listDialog.get(position).getOtherUser().getNickname().toUpperCase() + "</b>"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared here and set again in onResume, so the Manager names a current dialog only while
		// this screen is resumed.
		manager.setCurrentDialog(null);
		unregisterReceiver();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Track event
		if (getActivity() != null) {
			// Reports how many page selections happened while the view existed.
			AnalyticsUtils.trackChatProfileEvent(((MenuActivity) getActivity()).getFirebaseAnalytics(), swipeCount);
		}
	}

	/*
	 * ***********************************************************************************************
	 * BROADCAST RECEIVER
	 * ***********************************************************************************************
	 */
	/*
	 * Register Receiver
	 */
	private void registerReceiver() {
		// A single receiver instance is registered for three actions, and the flag blocks a second
		// registration.
		if (getActivity() != null && !isReceiverRegistered) {
			receiverMessage = new ReceiverMessage();
			getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.BuddyBlockedEvent"));
			getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.RecipientDisconnectedEvent"));
			getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.UpdateCurrentDialogEvent"));
			isReceiverRegistered = true;
		}
	}

	/*
	 * Unregister receiver
	 */
	private void unregisterReceiver() {
		// One unregister call removes the receiver for all three filters; if it throws, the flag
		// stays true.
		if (isReceiverRegistered && receiverMessage != null && getActivity() != null) {
			try {
				getActivity().unregisterReceiver(receiverMessage);
				isReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every event is applied to the fragment of the visible page, looked up through the adapter.
	 */
	public class ReceiverMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				ChatFragment chatFragment = (ChatFragment) pagerAdapter.getFragment(visibleDialogPosition);
				switch (intent.getAction()) {
					// Reloads messages only when the visible page fragment is attached.
					case "com.m123.chat.android.library.UpdateCurrentDialogEvent":
						if (chatFragment != null && chatFragment.isAdded()) {
							chatFragment.reloadMessage();
						}
						break;
					case "com.m123.chat.android.library.RecipientDisconnectedEvent":
						// Flips the user's connected flag from true to false once; repeated
						// broadcasts do nothing after that.
						if (chatFragment != null && chatFragment.isVisible() &&
								listDialog.get(visibleDialogPosition).getOtherUser().getConnected()) {
							listDialog.get(visibleDialogPosition).getOtherUser().setConnected(false);
							chatFragment.updateDisconnectedStatus();
						}
						break;
				}
			}
		}
	}

	/*
	 * Custom Adapter
	 */
	public class DialogPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps position to fragment; filled in getItem and emptied in destroyItem, so it holds
		 * only pages the adapter currently keeps.
		 */
		private HashMap<Integer, Fragment> pageReferenceMap = new HashMap<>();

    	DialogPagerAdapter(FragmentManager fragmentManager) {
	        super(fragmentManager);
	    }     

	    @Override
	    public Fragment getItem(int position) {
			// Force to display profile in case of blocked user
			mode = checkModeDisplay(mode, visibleDialogPosition);
			// The mode is checked against the visible position, not the page being built, and the
			// result is stored in the shared field for all later pages.
			ChatFragment fragment = ChatFragment.newInstance(listDialog.get(position), position, visibleDialogPosition, rootFragment, forceLoadMap, mode, displayProfileDescriptionMode);
			// Display thumbnail Ad if Ads are visible
			displayThumbnailAd();
			// The interstitial is offered again each time a page fragment is built.
			if (getActivity() != null) {
				((MenuActivity) getActivity()).displayInterstitial(blockModeDisplay);
			}	
			// Example: visible position 3 with page 2 built first gives both pages true; after
			// page 3 is built every later page gets false.
			forceLoadMap = position == visibleDialogPosition ? false : forceLoadMap;
			// A rebuilt position replaces its earlier entry.
			pageReferenceMap.put(position, fragment);
	        return fragment;
	    }     

	    @Override
	    public int getCount() {
	        // Page count follows the list size directly.
	        return listDialog.size();
	    }     

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        // Removing the entry makes getFragment return null for pages the pager has dropped.
	        pageReferenceMap.remove(position);
	    }

    	Fragment getFragment(int key) {
        	return pageReferenceMap.get(key);
    	}

		@Override
		public int getItemPosition(Object object){
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}
	}
	
	/*
	 * ***********************************************************************************************
	 * WEAK HANDLER
	 * ***********************************************************************************************
	 */
	private static class WeakRefHandler extends Handler {
		/**
		 * The weak reference lets the fragment be collected while messages are still queued.
		 */
		private WeakReference<ChatPagerFragment> weakReference;

		private WeakRefHandler(ChatPagerFragment fragment) {
			// Bound to the main looper, so updateView always runs on the UI thread.
			super(Looper.getMainLooper());
			this.weakReference = new WeakReference<>(fragment);
		}

		/**
		 * Clears the old reference before pointing at the new fragment instance.
		 */
		private void setTarget(ChatPagerFragment fragment) {
			this.weakReference.clear();
			this.weakReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			ChatPagerFragment fragment = this.weakReference.get();
			fragment.updateView(message);
		}
	}

	/*
	 * ***********************************************************************************************
	 * SETTERS / GETTERS for Data
	 * ***********************************************************************************************
	 */
	public void setMapLoaded(boolean isMapLoaded) {
		// Read by the back-key listener to decide whether to consume back in PROFILE mode.
		this.isMapLoaded = isMapLoaded;
	}

	/*
	 * ***********************************************************************************************
	 * POSITION
	 * ***********************************************************************************************
	 */
	public void changePosition() {
		// Advances only when a next page exists; example: 5 dialogs with visible position 3 moves
		// to 4 after 1000 ms, while position 4 does nothing.
		if (listDialog != null && (visibleDialogPosition + 1)<listDialog.size()) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewPager != null) {
						// Moves from the pager's current item at run time, which may differ from
						// the position checked before the delay.
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
					}
				}
			}, 1000);
		}
	}

	/*************************************************************************************************
	 *                          Check BOX - AutoNext
	 ************************************************************************************************/
	public void saveCheckBoxAutoNextState(Boolean isChecked) {
		// Takes effect on the next page selection, where it is passed to refreshUserAndMessage.
		isAutoNextChecked = isChecked;
	}

	/*************************************************************************************************
	 *                          isAddingOrRemovingBuddyBlocked
	 ************************************************************************************************/
	public void setAddingOrRemovingBuddyBlocked(boolean addingOrRemovingBuddyBlocked) {
		// Set by outside code while a buddy or blocked change runs, so back is blocked meanwhile.
		isAddingOrRemovingBuddyBlocked = addingOrRemovingBuddyBlocked;
	}

	public void changeDisplayMode(String mode) {
		// Does not touch the visible fragment; the new mode is used at the next page selection or
		// page build.
		this.mode = mode;
	}

	public void changeDisplayProfileDescriptionMode(int displayProfileDescriptionMode) {
		// Like the mode, pushed to child fragments only on the next selection or build.
		this.displayProfileDescriptionMode = displayProfileDescriptionMode;
	}

	/*************************************************************************************************
	 *                          Ogury Thumbnail Ad
	 ************************************************************************************************/
	private void displayThumbnailAd() {
		// Display thumbnail Ad if Ads are visible
		if (AdvertisingUtils.isAdVisible(manager) && getActivity() != null) {
			// An ad object is built only when its unit id string is non-empty and none exists yet.
			if (!TextUtils.isEmpty(getString(R.string.OGURY_ADS_ID_THUMBNAIL_CHAT_HIGH_CPM)) && thumbnailAdHightCPM == null) {
				thumbnailAdHightCPM = new OguryThumbnailAd(getActivity(), getString(R.string.OGURY_ADS_ID_THUMBNAIL_CHAT_HIGH_CPM));
			}

			if (!TextUtils.isEmpty(getString(R.string.OGURY_ADS_ID_THUMBNAIL_CHAT_LOW_CPM)) && thumbnailAdLowCPM == null) {
				thumbnailAdLowCPM = new OguryThumbnailAd(getActivity(), getString(R.string.OGURY_ADS_ID_THUMBNAIL_CHAT_LOW_CPM));
			}

			if (thumbnailAdHightCPM != null) {
				// The display flag lives in ChatApplication and is shared across the app, so no
				// new load starts while any thumbnail is shown.
				if (!ChatApplication.getInstance().isThumbnailAdDisplayInProgress()) {
					thumbnailAdHightCPM.setBlackListActivities(MainActivity.class, VipEntranceActivity.class, CreateAccountActivity.class, CreateSocialAccountActivity.class);
					thumbnailAdHightCPM.setBlackListFragments(UserListFragment.class, ResultFragment.class, MessageFragment.class, DialogFragment.class, CustomMapFragment.class, ContactTabBarFragment.class, AdvantagesFragment.class, SearchFragment.class, SettingsFragment.class, AboutFragment.class);
					// Requests a 180 by 180 thumbnail.
					thumbnailAdHightCPM.load(180, 180);
				}
				
				// The listener is set on every call, even when the load above was skipped.
				thumbnailAdHightCPM.setListener(new OguryThumbnailAdListener() {
					@Override
					public void onAdLoaded() {
						// Marks a display in progress and shows the ad at the top right, with
						// margins from getThumbnailMargin.
						if (thumbnailAdHightCPM != null && thumbnailAdHightCPM.isLoaded() && getActivity()!=null) {
							ChatApplication.getInstance().setThumbnailAdDisplayInProgress(true);
							thumbnailAdHightCPM.show(getActivity(), OguryThumbnailGravity.TOP_RIGHT, getThumbnailMargin(THUMBNAIL_MARGIN_X), getThumbnailMargin(THUMBNAIL_MARGIN_Y));
						} 
					}

					@Override
					public void onAdClicked() {
						// Clicks, closes and errors all clear the shared flag so a later call can
						// load again.
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(false);
					}

					@Override
					public void onAdDisplayed() {
						// The banner is hidden while the thumbnail is on screen.
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(true);
						// Hide banner during thumbnail ad display
						if (getActivity() != null) {
							((MenuActivity) getActivity()).forceBannerAdVisibility(View.GONE);
						}
					}

					@Override
					public void onAdClosed() {
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(false);
					}

					@Override
					public void onAdError(OguryError oguryError) {
						// Only error code 2008 loads the low-CPM ad, and only if it exists.
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(false);
						// Fall back to the low CPM ad
						if (oguryError.getErrorCode() == 2008 && thumbnailAdLowCPM != null && !ChatApplication.getInstance().isThumbnailAdDisplayInProgress()) {
							thumbnailAdLowCPM.setBlackListActivities(MainActivity.class, VipEntranceActivity.class, CreateAccountActivity.class, CreateSocialAccountActivity.class);
							thumbnailAdLowCPM.setBlackListFragments(UserListFragment.class, ResultFragment.class, MessageFragment.class, DialogFragment.class, CustomMapFragment.class, ContactTabBarFragment.class, AdvantagesFragment.class, SearchFragment.class, SettingsFragment.class, AboutFragment.class);
							thumbnailAdLowCPM.load(180, 180);
						}
					}
				});
			}

			// The low-CPM listener shows its ad the same way once its load finishes.
			if (thumbnailAdLowCPM != null) {
				thumbnailAdLowCPM.setListener(new OguryThumbnailAdListener() {
					@Override
					public void onAdLoaded() {
						if (thumbnailAdLowCPM != null && thumbnailAdLowCPM.isLoaded() && getActivity()!=null) {
							ChatApplication.getInstance().setThumbnailAdDisplayInProgress(true);
							thumbnailAdLowCPM.show(getActivity(), OguryThumbnailGravity.TOP_RIGHT, getThumbnailMargin(THUMBNAIL_MARGIN_X), getThumbnailMargin(THUMBNAIL_MARGIN_Y));
						} 
					}

					@Override
					public void onAdClicked() {
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(false);
					}

					@Override
					public void onAdDisplayed() {
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(true);
						// Hide banner during thumbnail ad display
						if (getActivity() != null) {
							((MenuActivity) getActivity()).forceBannerAdVisibility(View.GONE);
						}
					}

					@Override
					public void onAdClosed() {
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(false);
					}

					@Override
					public void onAdError(OguryError oguryError) {
						// A low-CPM error only clears the flag; no further fallback follows.
						ChatApplication.getInstance().setThumbnailAdDisplayInProgress(false);
					}
				});
			}
		}
	}

	/**
	 * Converts the screen size to density-independent units and returns half of it, floored at 150
	 * for X and 250 for Y; an unknown side or a missing activity gives 0.
	 */
	private int getThumbnailMargin(int side) {
		int margin = 0;
		try {
			Activity activity = getActivity();
			Objects.requireNonNull(activity, "getActivity() is null");
			Display mdisp = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics mdispMetrics = new DisplayMetrics();
			mdisp.getMetrics(mdispMetrics);

			// Density comes from the resources, while the pixel sizes come from the window's
			// default display.
			float scale = getResources().getDisplayMetrics().density;
			switch (side) {
				case THUMBNAIL_MARGIN_X:
					int width = (int) ((float) mdispMetrics.widthPixels / scale);
					margin = width / 2;
					// Example: 1080 px wide at density 3 gives 360, half is 180, and max(180, 150)
					// returns 180.
					margin = Math.max((width / 2), 150);
					break;
				case THUMBNAIL_MARGIN_Y:
					int height = (int) ((float) mdispMetrics.heightPixels / scale);
					// Example: 2340 px tall at density 3 gives 780, half is 390, and max(390, 250)
					// returns 390.
					margin = Math.max((height / 2), 250);
					break;
			}
		} catch (NullPointerException e) {
			// Keep the default margin
		}

		// Stays 0 when the side matches no case or a NullPointerException was caught.
		return margin;
	}
}
