/*
 * Hosts the signed-in part of the chat app: a left drawer whose ten items swap fragments into
 * content_frame, an action bar with a new-message badge, a banner slot, and interstitial ads paced
 * by timers and by counted user actions. Startup either signs the user in first or, when a user is
 * already present, runs initialize through a lifecycle observer; initialize starts billing,
 * location, a receiver, the first screen and two background threads. Worker threads and those
 * threads report back through Message codes that updateView handles on the main thread. Message
 * counts flow from MessageViewModel into the drawer badges, the action-bar badge and a floating
 * widget service used while the app is hidden. Logging out goes through disconnectToChat, which
 * tears down the manager off the main thread and then returns to MainActivity.
 */
package com.m123.chat.android.library.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.adapter.DrawerAdapter;
import com.m123.chat.android.library.adapter.DrawerItem;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.billing.BillingManager;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.billing.BillingUtils;
import com.m123.chat.android.library.business.thread.ActivationAccountCheckThread;
import com.m123.chat.android.library.business.thread.InterstitialAdThread;
import com.m123.chat.android.library.fragment.AboutFragment;
import com.m123.chat.android.library.fragment.AdvantagesFragment;
import com.m123.chat.android.library.fragment.ChatFragment;
import com.m123.chat.android.library.fragment.ChatPagerFragment;
import com.m123.chat.android.library.fragment.ContactTabBarFragment;
import com.m123.chat.android.library.fragment.CustomMapFragment;
import com.m123.chat.android.library.fragment.DialogFragment;
import com.m123.chat.android.library.fragment.MessageFragment;
import com.m123.chat.android.library.fragment.MyProfileFragment;
import com.m123.chat.android.library.fragment.ResultFragment;
import com.m123.chat.android.library.fragment.SearchFragment;
import com.m123.chat.android.library.fragment.SettingsAccountFragment;
import com.m123.chat.android.library.fragment.SettingsFragment;
import com.m123.chat.android.library.fragment.UserListFragment;
import com.m123.chat.android.library.fragment.dialog.ReportAbuseMessageDialogFragment;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.FacebookUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.utils.WindowUtils;
import com.m123.chat.android.library.utils.promotionalAdvantages.DialogEvent;
import com.m123.chat.android.library.utils.promotionalAdvantages.PromotionalMessage;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.view.alertDialog.AdvantagePromotionDialog;
import com.m123.chat.android.library.view.alertDialog.RatingDialog;
import com.m123.chat.android.library.view.alertDialog.RatingFeedbackDialog;
import com.m123.chat.android.library.viewmodel.MessageViewModel;
import com.m123.chat.android.library.widget.FloatingWidgetService;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * L'activité menu contient les fragments du chat
 */
public class MenuActivity extends SignInActivity implements LocationListener, RatingDialog.NegativeRatingListener {

	/**
	 * Log tag built from the class name; handle uses it when logging the query parameters of an
	 * incoming link.
	 */
	private String TAG = MenuActivity.class.getName();

	/**
	 * Set in onCreate; it supplies the new-message count and the dialog lists that onCreate
	 * subscribes to.
	 */
	private MessageViewModel messageViewModel = null;

	private Menu menuOption;
	private DrawerLayout drawerLayout;
	/**
	 * Written by the FloatingWidget broadcast; while it is true, displayMessageWidget neither
	 * starts nor stops the widget service.
	 */
	private boolean floatingWidgetForceClose;
	private ListView listViewLeftDrawer;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerAdapter drawerAdapter;
	private ImageView backgroundHeaderLeftDrawerImageView;
	private TextView pseudoHeaderLeftDrawerTextView;
	private Button buttonBadgeNewMessage;
	private User connectedUser;
	private RelativeLayout headerLeftDrawerRelativeLayout;
	private TextView premiumHeaderLeftDrawerTextView;
	private TextView textviewTitle;
	/**
	 * Gender preference for the user list, read and updated in selectItem; -1 is the starting
	 * value, and selectItem maps it to list sex 1. setSavedSex and getSavedSex expose it.
	 */
	private int savedSex = -1;
	private FrameLayout frameLayoutAd;
	/**
	 * These flags make sure each receiver is unregistered only while it is registered.
	 */
	private boolean isReceiverMessageRegistered = false;
	private boolean isReceiverFloatingWidgetRegistered = false;
	private BroadcastReceiver floatingWidgetBroadcastReceiver;
	private LinearLayout linearLayoutLeftDrawer;
	private Handler handlerReportAbuse;
	/**
	 * Tip ids already shown by this activity instance; showDialogWidgetPermission adds to it, so
	 * the overlay tip appears at most once per instance.
	 */
	private ArrayList<Integer> arrayListShowTips;
	public NativeAd nativeAd;
	/**
	 * Becomes true 90 seconds after onCreate. isRatingDialogReady clears it after showing the
	 * dialog, and nothing sets it again, so the rating dialog shows at most once per instance.
	 */
	public boolean ratingDialogReady;
	/**
	 * Token from the reCAPTCHA success callback; Check reads it when building the verify URL.
	 */
	public String userResponseToken;
	private ReceiverMessage receiverMessage;
	/**
	 * When true, drawer item 2 opens ResultFragment instead of SearchFragment.
	 */
	private boolean searchLaunched = false;
	Handler mRatingHandler;
	AppPreferences appPreferences;
	/**
	 * Both threads are created by startThread and stopped by stopThread; the interstitial thread
	 * is also replaced in onStart and after each dismissed ad.
	 */
	private ActivationAccountCheckThread activationAccountCheckThread;
	private InterstitialAdThread interstitialAdThread;
	/**
	 * Loaded ad waiting to be shown; it is null until onAdLoaded, and is set back to null once the
	 * ad is shown, dismissed or fails to show.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Start of the current pacing period: set in onStart and when an interstitial is dismissed;
	 * onStop measures the time elapsed since it.
	 */
	private Date lastInterstitialDate = null;
	/**
	 * Milliseconds from lastInterstitialDate to the latest onStop. onStart subtracts this time
	 * from the thread's timer.
	 */
	private long durationWithoutInterstitial = 0;
	/**
	 * Set when a load is requested and cleared when the ad is shown, dismissed, fails to load or
	 * fails to show. displayInterstitial shows an ad only while this flag is set, and
	 * incrCounterAction stops counting while it is set.
	 */
	private boolean isInterstitialReadyToShow = false;
	/**
	 * Three lists used from the front. Entry 0 of each drives the current interstitial round and
	 * is removed when that ad is dismissed. A timer is multiplied by 60 before it reaches
	 * InterstitialAdThread; an action value is the number of counted actions that triggers an
	 * early load.
	 */
	private ArrayList<Integer> ITRefreshTimers;
	private ArrayList<Integer> ITRefreshActions;
	private ArrayList<String> ITAdUnitIds;

	private LocationManager locationManager;
	private ConnectivityManager.NetworkCallback networkCallback;

	/**
	 * Private message codes that updateView handles alongside the Constants codes.
	 * MSG_STOP_LOCATION_UPDATE is posted WAIT_TIME_BEFORE_STOP_LOCATION_UPDATE (4000 ms) after
	 * location updates are requested.
	 */
	private static final int MSG_TYPE_GO_TO_SCREEN = 11;
	protected static final int MSG_TYPE_GO_TO_MAIN_ACTIVITY = 13;
	protected static final int MSG_TYPE_GO_TO_PROFILE_SCREEN = 14;
	private static final int MSG_STOP_LOCATION_UPDATE = 10;
	private static final long WAIT_TIME_BEFORE_STOP_LOCATION_UPDATE = 4000;
	private static final int MSG_DISCONNECT = 12;
	/**
	 * Static, so every instance shares it. It is true only between onAdShowedFullScreenContent and
	 * the dismissal or show failure; while it is true, onStart and onStop leave pacing alone and
	 * no floating widget is started.
	 */
	private static boolean isInterstitialVisible = false;

	private FirebaseAnalytics firebaseAnalytics;
	private BillingManager billingManager;
	/**
	 * Set just before purchaseFlow, so the onResume that follows the billing screen skips
	 * querySubscriptionPurchasesAsync once.
	 */
	private boolean isPurchaseFlow;
	/**
	 * Kept from the last purchaseSubscriptionProduct call that passed a non-null handler.
	 */
	private Handler handlerBillingPurchase;

	/**
	 * Created once by initializeUsingLifeCycle; its started flag keeps initialize to a single run.
	 */
	private InitializeLifecycleOwner initializeLifecycleOwner;
	/**
	 * Screen code taken from a launch intent or a GO_TO_SCREEN message; initialize passes it to
	 * selectItem so that the first screen follows it.
	 */
	String goToScreenFromDl = null;

	/**
	 * Wires the view model to the badges and the widget, then either starts sign-in or schedules
	 * initialization, builds the views, registers the DNS check, arms the rating timer and routes
	 * the launch intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ChatApplication.activityCreated();
		manager = ChatApplication.getInstance().getManager();
		appPreferences = new AppPreferences(ChatApplication.getContext());
		// Both picture caches are emptied at creation, as onLowMemory and disconnectToChat also
		// do.
		PictureLoader instance = PictureLoader.getInstance(this);
		instance.clearAlbumCache();
		instance.clearPictureCache();

		// A null user here means no one is signed in yet; that decides below whether sign-in runs
		// before initialize.
		connectedUser = manager.getUser();

		//Instantiate the message Model to listen to changes
		messageViewModel = ViewModelProviders.of(this).get(MessageViewModel.class);

		final Observer<Integer> listDialogNewMessageObserver = new Observer<Integer>() {
			@Override
			public void onChanged(Integer msgCount) {
				displayNbNewMessages(msgCount);
			}
		};

		// This LiveData observer is tied to the activity lifecycle; each count change updates
		// drawer item 3 and the action-bar badge through displayNbNewMessages.
		messageViewModel.getMessageCountLiveData().observe(this, listDialogNewMessageObserver);

		// Each dialog list pushed by the subject is counted, capped at 99, and passed to
		// displayMessageWidget; AutoDispose ends the subscription at ON_DESTROY.
		messageViewModel.getMessageCountSubject().
				as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
						Lifecycle.Event.ON_DESTROY)))
				.subscribe(new Consumer<List<Dialog>>() {
					@Override
					public void accept(List<Dialog> dialogs) {
						//Display the floating widget
						displayMessageWidget(countNewMessage(dialogs));
					}
				});

		//Subscribe to the Live Data containing the loaded messages
		final Observer<List<Dialog>> loadMessageObserver = new Observer<List<Dialog>>() {
			@Override
			public void onChanged(List<Dialog> dialogs) {
				newMessageLoaded(dialogs);
			}
		};
		// Loaded dialogs go through newMessageLoaded, which stores the count, may vibrate, and
		// broadcasts NewMessageEvent.
		messageViewModel.getMessageLiveData().observe(this, loadMessageObserver);

		boolean isUserConnected = connectedUser != null;
		// Without a user, the stored session id is restored before signInUser runs; initialization
		// then waits for signInComplete, which calls initializeUsingLifeCycle.
		if (!isUserConnected) {
			manager.setSessionIdentifier(appPreferences.getStringPrefs("PREFERENCES_SESSION_ID"));
			if (arrayListShowTips == null)
				arrayListShowTips = new ArrayList<>();
			signInUser(false);
		}

		// The theme is set before setContentView so that the inflated layout uses it.
		setTheme(R.style.ThemeNavigationVip);
		WindowUtils.updateStatusBarColor(getWindow());
		setContentView(R.layout.activity_menu);

		// Obtain the FirebaseAnalytics instance.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Order matters here. initViews binds the views that initComponents, initListDrawer and
		// initActionBar use, and initListDrawer creates drawerAdapter, which the badge code reads.
		initViews();

		initComponents();
		initListDrawer();
		initActionBar();

		if (isUserConnected) {
			// With a user already present, initialize goes through the lifecycle observer, which
			// runs it once the activity has reached CREATED.
			initializeUsingLifeCycle(savedInstanceState);
		}

		// Registers the private-DNS check here; onDestroy unregisters the callback.
		checkDnsAuthorized();
		ratingDialogReady = false;
		mRatingHandler = new Handler(Looper.getMainLooper());
		// After 90 * 1000 ms, that is 90 s, the rating dialog becomes eligible;
		// isRatingDialogReady checks the flag.
		mRatingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ratingDialogReady = true;
			}
		}, 90 * 1000);//When > = 90 seconds user can rate
		// Only the launch intent is routed through handle; onNewIntent does not call it.
		handle(getIntent());


	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Routes a launch intent. A GO_TO_SCREEN extra opens a screen directly: fol, lrm and lrw open
	 * user lists (item 0), nm opens item 3, sta, std, stp and stal open settings (item 7) with the
	 * code, and pro loads a profile. Without that extra, the query parameters of the intent's data
	 * URI are checked before anything opens. An intent with neither the extra nor data does
	 * nothing.
	 */
	private void handle(Intent intent) {
		if (intent != null) {
			String goto_screen = intent.getStringExtra("GO_TO_SCREEN");
			if (!android.text.TextUtils.isEmpty(goto_screen)) {
				switch (goto_screen) {
					case "fol":
					case "lrm":
					case "lrw":
						// Stored so that selectItem(0, true, goToScreenFromDl) in initialize shows
						// the same list once initialization runs.
						goToScreenFromDl = goto_screen;
						selectItem(0, false, goto_screen);
						break;
					case "nm":
						goToScreenFromDl = goto_screen;
						selectItem(3, false, goto_screen);
						break;
					case "sta":
					case "std":
					case "stp":
					case "stal":
						goToScreenFromDl = goto_screen;
						selectItem(7, false, goto_screen);//Aff settings
						break;
					case "pro":
						String tg = intent.getStringExtra("tg");
						// tg must parse to a positive integer; an empty tg leaves 0, and then no
						// profile is fetched.
						int tgInt = 0;
						if (!TextUtils.isEmpty(tg)) {
							tgInt = Integer.parseInt(tg);
						}
						if (tgInt > 0) {
							getProfileData(tgInt);
						}
						break;
				}

			} else {
				Uri intentUri = null;
				if (intent != null) {
					intentUri = intent.getData();
				}

				// Every query parameter is logged before the link is checked.
				if (intentUri != null) {
					Set<String> nameSet = intentUri.getQueryParameterNames();
					for (String paramName : nameSet) {
						Log.d(TAG, "handleIntent Notification paramName " + paramName + " - value: " + intentUri.getQueryParameter(paramName));
					}
				}

				if (intentUri != null) {
					final String userGuid = intentUri.getQueryParameter("ug");
					final String channelId = intentUri.getQueryParameter("ci");
					final String screenName = intentUri.getQueryParameter("sc");
					final String target = intentUri.getQueryParameter("tg");

					// A link needs ug. Without ug, without a configuration that allows these
					// requests, without ci, or with a ci that differs from the stored
					// PREFS_NPDS_CHANNEL_ID, the user is sent to MainActivity and this activity
					// finishes.
					if (!TextUtils.isEmpty(userGuid)) {
						if (manager == null || manager.getConfiguration() == null || !manager.getConfiguration().isAllowNpdsRequest()) {
							goToMainActivity();
						} else if (!TextUtils.isEmpty(channelId)) {
							if (channelId.equals(appPreferences.getStringPrefs("PREFS_NPDS_CHANNEL_ID"))) {
								// The match check runs on a worker thread; its outcome comes back
								// as a Message for updateView.
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {

										boolean isNpdsUserMatchChannel = manager.isNpdsUserMatchChannel(userGuid, channelId);

										Message messageScreen = new Message();
										// A match with an sc value becomes MSG_TYPE_GO_TO_SCREEN,
										// carrying sc and tg inside an Intent. A match without sc
										// sends the message with what left at 0. No match sends
										// MSG_TYPE_GO_TO_MAIN_ACTIVITY.
										if (isNpdsUserMatchChannel) {
											if (!TextUtils.isEmpty(screenName)) {
												messageScreen.what = MSG_TYPE_GO_TO_SCREEN;
												Intent messageIntent = new Intent();
												messageIntent.putExtra("GO_TO_SCREEN", screenName);
												messageIntent.putExtra("tg", target);
												messageScreen.obj = messageIntent;
											}
										} else {
											messageScreen.what = MSG_TYPE_GO_TO_MAIN_ACTIVITY;
										}
										sendMessage(messageScreen);
									}
								});
								thread.start();
							} else {
								goToMainActivity();
							}
						} else {
							goToMainActivity();
						}
					} else {
						goToMainActivity();
					}
				}
			}

		}
	}

	/**
	 * Fetches profile profileId on a worker thread. Only a non-null result is posted, as
	 * MSG_TYPE_GO_TO_PROFILE_SCREEN, so a failed lookup opens nothing.
	 */
	private void getProfileData(final int profileId) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Datas getting
				User bean = manager.getProfileVIPUser(profileId);
				Message msg = new Message();
				if (bean != null) {
					msg.what = MSG_TYPE_GO_TO_PROFILE_SCREEN;
					msg.obj = bean;
					sendMessage(msg);
				}

			}
		});
		thread.start();
	}

	/**
	 * One-time setup: billing, location, the widget receiver, and for a fresh start the first
	 * screen and both threads; then the header click, analytics, the banner ad, sku details and
	 * the consent prompt. With a non-null bundle the existing fragments stay and no threads start
	 * here, though onResume still calls startThread.
	 */
	private void initialize(Bundle savedInstanceState) {

		// onResume may already have created the billing manager; if so, it is reused.
		if (billingManager == null)
			billingManager = new BillingManager(this);
		// Runs again after sign-in, so the premium label and the ad slot follow the subscription
		// flags that signInComplete stored.
		initComponents();
		initLocationManager();
		registerBroadCastReceiver();
		if (savedInstanceState == null) {
			//Ouvre le menu de base dès l'initialisation	
			selectItem(0, true, goToScreenFromDl);
			//Timer pour afficher les publicités
			startThread();
		}

		// Tapping the drawer header opens settings (item 7) and counts as an action toward the
		// interstitial threshold.
		headerLeftDrawerRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectItem(7, true);
			}
		});

		// Update Analytics user properties
		AnalyticsUtils.updateAccountUserProperties(firebaseAnalytics, manager);
		AnalyticsUtils.updateSubscriptionsUserProperties(firebaseAnalytics, manager);

		AdvertisingUtils.requestBannerAd(this, manager, frameLayoutAd);

		// Sku details are computed from the manager's state and then stored back in the manager.
		manager.setBillingSkusDetails(BillingUtils.updateBillingSkusDetails(this, manager));

		//Ogury
		OguryChoiceManager.ask(this, new OguryConsentListener() {
			// Both consent callbacks are empty, so the answer is not used in this class.
			@Override
			public void onComplete(OguryChoiceManager.Answer answer) {

			}

			@Override
			public void onError(OguryError oguryError) {
			}
		});


	}

	/**
	 * Idempotent: each thread is created only when its field is null. The interstitial thread also
	 * needs a configuration with at least one timer, and that first timer times 60 becomes its
	 * countdown; for example, 5 gives 300.
	 */
	private void startThread() {
		if (activationAccountCheckThread == null) {
			activationAccountCheckThread = new ActivationAccountCheckThread(weakRefHandler);
			activationAccountCheckThread.start();
		}

		// Without a configuration, no interstitial thread starts here. A later call, such as one
		// from a following onResume, starts it once the configuration exists.
		if (interstitialAdThread == null && manager.getConfiguration() != null) {
			ITRefreshTimers = manager.getConfiguration().getITRefreshTimers();
			ITRefreshActions = manager.getConfiguration().getITRefreshActions();
			if (ITRefreshTimers != null && ITRefreshTimers.size() > 0) {
				ITAdUnitIds = getITAdUnitIds();
				interstitialAdThread = new InterstitialAdThread(weakRefHandler, ITRefreshTimers.get(0) * 60);
				interstitialAdThread.start();
			}
		}

	}

	/**
	 * Builds one ad unit id per timer entry so that the lists stay aligned by index. Positions 0
	 * to 3 take INTERSTITIAL1 to INTERSTITIAL4, and every later position reuses INTERSTITIAL5; six
	 * timers give ids 1, 2, 3, 4, 5, 5.
	 */
	private ArrayList<String> getITAdUnitIds() {
		ArrayList<String> ITAdUnitIds = new ArrayList<>();
		for (int i = 0; i < ITRefreshTimers.size(); i++) {
			switch (i) {
				case 0:
					ITAdUnitIds.add(getString(R.string.ADMOB_ADS_ID_INTERSTITIAL1));
					break;
				case 1:
					ITAdUnitIds.add(getString(R.string.ADMOB_ADS_ID_INTERSTITIAL2));
					break;
				case 2:
					ITAdUnitIds.add(getString(R.string.ADMOB_ADS_ID_INTERSTITIAL3));
					break;
				case 3:
					ITAdUnitIds.add(getString(R.string.ADMOB_ADS_ID_INTERSTITIAL4));
					break;
				default:
					ITAdUnitIds.add(getString(R.string.ADMOB_ADS_ID_INTERSTITIAL5));
					break;
			}

		}
		return ITAdUnitIds;
	}

	/**
	 * Forces a refresh of the new messages
	 */
	public void forceUpdateNewMsgThread() {
		messageViewModel.refreshNewMessages();
	}

	/**
	 * Shuts down both threads and nulls their fields, so a later startThread creates fresh ones.
	 */
	private void stopThread() {
		if (activationAccountCheckThread != null) {
			activationAccountCheckThread.shutdown();
			activationAccountCheckThread = null;
		}

		if (interstitialAdThread != null) {
			interstitialAdThread.shutdown();
			interstitialAdThread = null;
		}
	}

	/**
	 * Rebuilds interstitial pacing when the activity becomes visible again. If the thread is
	 * paused and onStop recorded elapsed time, the countdown restarts with the remainder; a 300 s
	 * timer with 120 s recorded gives a new 180 s thread, while more than 300 s recorded gives a
	 * new 10 s thread. Any stored ad is dropped first. With no recorded time, the paused thread
	 * simply resumes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!isInterstitialVisible) {
			if (interstitialAdThread != null && interstitialAdThread.isPause()) {
				if (durationWithoutInterstitial > 0) {
					mInterstitialAd = null;
					int durationWithoutITAsSeconds = (int) (durationWithoutInterstitial / 1000);
					if (durationWithoutITAsSeconds <= interstitialAdThread.getTimer()) {
						if (interstitialAdThread != null) {
							int difference = interstitialAdThread.getTimer() - durationWithoutITAsSeconds;
							interstitialAdThread.shutdown();
							interstitialAdThread = new InterstitialAdThread(weakRefHandler, difference);
							interstitialAdThread.start();
						}
					} else {
						if (interstitialAdThread != null) {
							interstitialAdThread.shutdown();
							interstitialAdThread = new InterstitialAdThread(weakRefHandler, 10);
							interstitialAdThread.start();
						}
					}
				} else {
					interstitialAdThread.setPause(false);
				}
			}

			// Restarting the clock here means the next onStop measures only the period since this
			// start.
			lastInterstitialDate = Calendar.getInstance().getTime();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is read again from the application on every resume.
		manager = ChatApplication.getInstance().getManager();

		if (billingManager == null)
			billingManager = new BillingManager(MenuActivity.this);
		// The subscription query is skipped once after purchaseSubscriptionProduct starts a flow;
		// every other resume queries subscriptions again.
		if (isPurchaseFlow) {
			isPurchaseFlow = false;
		} else {
			billingManager.querySubscriptionPurchasesAsync();
		}

		// A missing configuration is fetched on a worker thread; the manager keeps the result, and
		// nothing here waits for it.
		if (manager.getConfiguration() == null) {
			getConfiguration();
		}

		startThread();
		if (interstitialAdThread != null && interstitialAdThread.isPause()) {
			interstitialAdThread.setPause(false);
		}

		// A fresh ReceiverMessage is registered for both actions on each resume and unregistered
		// in onPause, so profile deletion and picture updates are handled only while the activity
		// is resumed.
		IntentFilter filterDeleteProfile = new IntentFilter("com.m123.chat.android.library.DeleteProfileEvent");
		registerReceiver(receiverMessage = new ReceiverMessage(), filterDeleteProfile);

		IntentFilter filterPictureProfile = new IntentFilter("com.m123.chat.android.library.PictureProfileMenuUpdate");
		registerReceiver(receiverMessage, filterPictureProfile);
		isReceiverMessageRegistered = true;

		// The floating widget serves only while the app is hidden, so it is stopped when the
		// activity comes back.
		if (isFloatingServiceRunning()) {
			Intent intentStopService = new Intent(ChatApplication.getContext(), FloatingWidgetService.class);
			stopService(intentStopService);
		}

		ChatApplication.activityResumed();
	}

	/**
	 * Fire-and-forget request: the worker thread calls getConfigurationApplication on the manager,
	 * and this method returns at once.
	 */
	private void getConfiguration() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//Retrieving data received from server
				ChatApplication.getInstance().getManager().getConfigurationApplication();
			}
		});
		thread.start();
	}

	/**
	 * On API 28 and above, a callback watches the link properties of every network. When private
	 * DNS is active and its server name is in the configuration's DNS blacklist, a
	 * forbidden-access alert is shown. Below API 28, or while the configuration is null, nothing
	 * is checked.
	 */
	private void checkDnsAuthorized() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// only api 28+ can test dns
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && connectivityManager != null) {
			connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(),
					networkCallback = new ConnectivityManager.NetworkCallback() {
						@Override
						public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
							super.onLinkPropertiesChanged(network, linkProperties);
							// check if dns is in adblockers
							if (!TextUtils.isEmpty(linkProperties.getPrivateDnsServerName()) && linkProperties.isPrivateDnsActive() && manager.getConfiguration() != null) {
								Configuration appConfig = manager.getConfiguration();
								if (appConfig.getDnsBlacklist() != null && appConfig.getDnsBlacklist().size() > 0
										&& appConfig.getDnsBlacklist().contains(linkProperties.getPrivateDnsServerName())) {
									String message = ChatApplication.getInstance().getString(R.string.adBlockerDetectedMessage);
									String title = ChatApplication.getInstance().getString(R.string.adBlockerDetectedTitle);
									Drawable drawable = ChatApplication.getInstance().getDrawable(R.drawable.hand_stop);

									DialogUtils.displayForbiddenAccessAlert(MenuActivity.this, title, message, drawable);
								}
							}
						}
					});
		}

	}

	/**
	 * Pauses the interstitial countdown and removes the message receiver registered in onResume;
	 * the flag prevents a second unregister.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ChatApplication.activityPaused();
		if (interstitialAdThread != null && !interstitialAdThread.isPause()) {
			interstitialAdThread.setPause(true);
		}
		if (isReceiverMessageRegistered) {
			if (receiverMessage != null) {
				unregisterReceiver(receiverMessage);
				isReceiverMessageRegistered = false;
			}
		}
	}

	/**
	 * Pauses the countdown if it is still running, then records the time since
	 * lastInterstitialDate unless an interstitial is on screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (interstitialAdThread != null && !interstitialAdThread.isPause()) {
			interstitialAdThread.setPause(true);
		}
		// The value is kept in milliseconds; for example, 120000 becomes 120 s when onStart
		// converts it.
		if (isInterstitialVisible == false && lastInterstitialDate != null) {
			Date currentDate = Calendar.getInstance().getTime();
			durationWithoutInterstitial = currentDate.getTime() - lastInterstitialDate.getTime();
		}
	}

	/**
	 * Releases what the activity created: the billing connection, the native ad, the widget
	 * receiver and service, the network callback and both threads. It then logs out through
	 * disconnectToChat and marks the activity destroyed in ChatApplication.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(billingManager != null)
			billingManager.endConnection();

		if (nativeAd != null) {
			nativeAd.destroy();
		}
		if (isReceiverFloatingWidgetRegistered && floatingWidgetBroadcastReceiver != null) {
			unregisterReceiver(floatingWidgetBroadcastReceiver);
			isReceiverFloatingWidgetRegistered = false;
		}

		if (isFloatingServiceRunning()) {
			Intent intentStopService = new Intent(ChatApplication.getContext(), FloatingWidgetService.class);
			stopService(intentStopService);
		}

		if (networkCallback != null) {
			((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
		}

		stopThread();
		disconnectToChat();
		ChatApplication.activityDestroyed();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (actionBarDrawerToggle != null)
			actionBarDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * With entries on the back stack, back pops one and calls onResume on the fragment now in
	 * content_frame so that it can refresh; a pop refused with IllegalStateException is ignored.
	 * With an empty stack, root codes 0, 1 and 2 ask to disconnect, and 0 is also the result when
	 * no fragment is attached. Every other screen returns to drawer item 0.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			try {
				// The native ad belongs to the screen being left, so it is destroyed before the
				// pop.
				if (nativeAd != null) {
					nativeAd.destroy();
				}
				fragmentManager.popBackStackImmediate();
			} catch (IllegalStateException e) {
			}

			Fragment current = fragmentManager.findFragmentById(R.id.content_frame);
			if (current != null && current.isAdded()) {
				current.onResume();
			}
		} else {
			int rootFragment = getRootFragmentByCurrentFragment();
			switch (rootFragment) {
				case 0:
				case 1:
				case 2:
					showDialogDisconnect();
					break;
				default:
					if (nativeAd != null) {
						nativeAd.destroy();
					}
					selectItem(0, false);
					break;
			}

		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		PictureLoader instance = PictureLoader.getInstance(this);
		instance.clearAlbumCache();
		instance.clearPictureCache();

	}

	// Recuperation des elements de la view
	private void initViews() {
		// Binds the drawer and header views and builds the drawer toggle; initActionBar, which
		// runs later, binds the badge button.
		linearLayoutLeftDrawer = (LinearLayout) findViewById(R.id.linearLayoutLeftDrawer);
		frameLayoutAd = (FrameLayout) findViewById(R.id.frameLayoutAd);
		headerLeftDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.headerLeftDrawerRelativeLayout);

		listViewLeftDrawer = (ListView) findViewById(R.id.listViewLeftDrawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setScrimColor(ChatApplication.getInstance().getResources().getColor(R.color.half_transparent));
		backgroundHeaderLeftDrawerImageView = (ImageView) findViewById(R.id.backgroundHeaderLeftDrawerImageView);
		pseudoHeaderLeftDrawerTextView = (TextView) findViewById(R.id.pseudoHeaderLeftDrawerTextView);
		premiumHeaderLeftDrawerTextView = (TextView) findViewById(R.id.premiumHeaderLeftDrawerTextView);

		// progressBar is an inherited field; disconnectToChat and recaptchaVerification also show
		// it.
		progressBar = (ProgressBar) findViewById(R.id.progressBarDisconnect);

		// Gere les animations du drawer
		actionBarDrawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout,
				R.drawable.btn_menu_vip,
				R.string.drawerOpen, /* "open drawer" description for accessibility */
				R.string.drawerClose /* "close drawer" description for accessibility */) {
			@Override
			public void onDrawerClosed(View view) {

			}

			// Each time the drawer opens, the manager's dialogs counter is read and shown on item
			// 4, capped at 99. The view model drives the badge on item 3 instead.
			@Override
			public void onDrawerOpened(View drawerView) {
				int dialogsCounter = manager.getDialogsCounter();
				DrawerItem drawerItem = (DrawerItem) drawerAdapter.getItem(4);
				drawerItem.setCountBadge(Math.min(dialogsCounter, 99));
				drawerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				// This runs only when a closed drawer starts to move: the map popup is hidden and
				// the keyboard is closed before the drawer covers the screen.
				if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
					if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {

						//Map Fragment contains popupwindow need to be hidden when the leftdrawer opens 
						Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
						if (current instanceof CustomMapFragment && current.isAdded()) {
							((CustomMapFragment) current).hidePopupWindow();
						}

						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputMethodManager != null) {
							inputMethodManager.hideSoftInputFromWindow(linearLayoutLeftDrawer.getWindowToken(), 0);
						}
					}
				}
			}
		};
		drawerLayout.setDrawerListener(actionBarDrawerToggle);

		if (arrayListShowTips == null)
			arrayListShowTips = new ArrayList<>();

		loadLeftDrawerUserInfos();
	}

	// Gestion des ads et premium
	private void initComponents() {
		// With ads off, the premium label shows only for the PP subscription id and the ad slot is
		// removed. With ads on, the label is hidden but keeps its space, and the slot is shown.
		if (!AdvertisingUtils.isAdVisible(manager)) {

			if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID))) {
				premiumHeaderLeftDrawerTextView.setVisibility(View.VISIBLE);
			}
			frameLayoutAd.setVisibility(View.GONE);
		} else {
			premiumHeaderLeftDrawerTextView.setVisibility(View.INVISIBLE);
			frameLayoutAd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates drawer item 3 and the action-bar badge. Counts above 99 display as 99, so 150 shows
	 * "99", and a count of 0 hides the badge.
	 */
	private void displayNbNewMessages(int nbNewMessages) {

		DrawerItem drawerItem = (DrawerItem) drawerAdapter.getItem(3);
		drawerItem.setCountBadge(Math.min(nbNewMessages, 99));
		drawerAdapter.notifyDataSetChanged();

		if (nbNewMessages > 0) {
			buttonBadgeNewMessage.setText(Integer.toString(Math.min(nbNewMessages, 99)));
			buttonBadgeNewMessage.setVisibility(View.VISIBLE);
		} else {
			buttonBadgeNewMessage.setText("0");
			buttonBadgeNewMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only while ChatApplication reports no visible activity, no interstitial is showing and
	 * the widget was not force-closed. A count of 0 stops the widget service. Any other count
	 * starts it with the count as a string extra, but on API 23 and above only when overlay
	 * permission is granted.
	 */
	private void displayMessageWidget(int nbNewMessages) {

		if (!ChatApplication.isActivityVisible() && !isInterstitialVisible && !floatingWidgetForceClose) {
			// Floating service widget with the number of messages received while the app was closed
			Intent intentService = new Intent(ChatApplication.getContext(), FloatingWidgetService.class);
			intentService.putExtra("FLOATING_SERVICE_MSG_COUNTER", Integer.toString(nbNewMessages));
			if (nbNewMessages == 0) {
				if (isFloatingServiceRunning()) {
					stopService(intentService);
				}
			} else {
				// Check if it can start the service
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Settings.canDrawOverlays(this)) {
						startService(intentService);
					}
				} else {
					startService(intentService);
				}
			}
		}
	}

	// check if floating service is running
	private boolean isFloatingServiceRunning() {
		// Scans the running services for FloatingWidgetService by class name; an empty list or any
		// exception gives false.
		try {
			// get running services
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null && manager.getRunningServices(Integer.MAX_VALUE).size() > 0) {
				for (ActivityManager.RunningServiceInfo service : manager
						.getRunningServices(Integer.MAX_VALUE)) {
					if (FloatingWidgetService.class.getName().equals(
							service.service.getClassName())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * For each sku in the purchase, logs the event and sends the purchase token with that sku to
	 * the manager on its own thread, then refreshes analytics. With or without a purchase, the
	 * label and ad slot then follow the subscriptions: either PP or NA hides ads, and only PP
	 * shows the premium label.
	 */
	public void updateAdvantagePurchased(final Purchase purchases) {
		if (purchases != null) {
			// send user data/actions (like  sign-up, and purchases)
			for(final String sku : purchases.getSkus()) {
				FacebookUtils.trackPurchaseEventLogger(sku, manager);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						ChatApplication.getInstance().getManager().setRTDNPurchaseToken(purchases.getPurchaseToken(), sku);
					}
				});
				thread.start();
			}
			AnalyticsUtils.updateSubscriptionsUserProperties(firebaseAnalytics, manager);

		}

		//ADS
		if (!manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID))
				&& !manager.isSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID))) {
			premiumHeaderLeftDrawerTextView.setVisibility(View.INVISIBLE);
			frameLayoutAd.setVisibility(View.VISIBLE);
		} else {
			if (manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID))) {
				premiumHeaderLeftDrawerTextView.setVisibility(View.VISIBLE);
			}

			frameLayoutAd.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the fragment in content_frame to its Constants code. ChatFragment and ChatPagerFragment
	 * share FRAGMENT_CHAT, and no attached fragment or an unlisted type gives 0.
	 */
	private int getRootFragmentByCurrentFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment current = fragmentManager.findFragmentById(R.id.content_frame);
		if (current != null && current.isAdded()) {
			if (current instanceof SettingsFragment) {
				return Constants.FRAGMENT_SETTINGS;
			} else if (current instanceof MyProfileFragment) {
				return Constants.FRAGMENT_MYPROFILE;
			} else if (current instanceof ContactTabBarFragment) {
				return Constants.FRAGMENT_CONTACT;
			} else if (current instanceof CustomMapFragment) {
				return Constants.FRAGMENT_MAP;
			} else if (current instanceof ChatFragment || current instanceof ChatPagerFragment) {
				return Constants.FRAGMENT_CHAT;
			} else if (current instanceof DialogFragment) {
				return Constants.FRAGMENT_DIALOG;
			} else if (current instanceof MessageFragment) {
				return Constants.FRAGMENT_MESSAGE;
			} else if (current instanceof ResultFragment) {
				//si une recherche est lancée
				return Constants.FRAGMENT_RESULT;
			} else if (current instanceof SearchFragment) {
				//Si le menu search est selectionné
				return Constants.FRAGMENT_SEARCH;
			} else if (current instanceof UserListFragment) {
				return Constants.FRAGMENT_USER_ALL;
			} else if (current instanceof AboutFragment) {
				return Constants.FRAGMENT_ABOUT;
			} else if (current instanceof SettingsAccountFragment) {
				return Constants.FRAGMENT_MYACCOUNT;
			} else if (current instanceof AdvantagesFragment) {
				return Constants.FRAGMENT_MYADVANTAGES;
			}
		}
		return 0;
	}

	/**
	 * Hide or show the AdView based on the current fragment and if the Ad should be visible
	 */
	public void manageBannerAdVisibility() {
		manageBannerAdVisibility(null);
	}

	/**
	 * The banner slot is hidden when ads are off, when the caller passes "CHAT" in any case while
	 * a chat fragment is current, or when the banner unit string is empty; otherwise it is shown.
	 * A call without from never matches the chat rule.
	 */
	public void manageBannerAdVisibility(String from) {
		if (!AdvertisingUtils.isAdVisible(manager)) {
			frameLayoutAd.setVisibility(View.GONE);
		} else if (getRootFragmentByCurrentFragment() == Constants.FRAGMENT_CHAT
				&& !TextUtils.isEmpty(from) && from.equalsIgnoreCase("CHAT")) {
			frameLayoutAd.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(ChatApplication.getInstance().getResources().getString(R.string.ADMOB_ADS_ID_BANNER))) {
			frameLayoutAd.setVisibility(View.GONE);
		} else {
			frameLayoutAd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param visibility View.VISIBLE or View.GONE
	 *                   Hide or show the AdView based on the visibility parameter
	 */
	public void forceBannerAdVisibility(int visibility) {
		frameLayoutAd.setVisibility(visibility);
	}

	// Envoie l'utilisateur sur l'ecran de connexion (Appel quand l'utilisateur appuie sur 'Deconnecter' dans le menu)
	private void disconnectToChat() {
		// Shows the progress bar, then destroys the manager and clears the picture caches on a
		// worker thread, posting MSG_DISCONNECT when done; updateView finishes the logout. If
		// destroy throws, the exception is printed and no message is posted.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					manager.destroy();

					PictureLoader instance = PictureLoader.getInstance(MenuActivity.this);
					instance.clearAlbumCache();
					instance.clearPictureCache();

					Message msg = new Message();
					msg.what = MSG_DISCONNECT;
					sendMessageDelayed(msg, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Shows the rating dialog only after the 90-second delay armed in onCreate, then clears the
	 * flag, so callers can call this freely and at most one dialog appears. A negative rating
	 * comes back through onNegativeReview.
	 */
	public void isRatingDialogReady() {
		if (ratingDialogReady) {
			RatingDialog ratingDialog = new RatingDialog(MenuActivity.this, firebaseAnalytics);
			ratingDialog.setTitle(String.format(getResources().getString(R.string.rating_title), getResources().getString(R.string.app_name)));
			ratingDialog.setText(getResources().getString(R.string.rating_text));
			ratingDialog.setPositiveButtonText(getResources().getString(R.string.rating_positiveButton_text));
			ratingDialog.setNegativeButtonText(getResources().getString(R.string.rating_negativeButton_text));
			ratingDialog.setUpperBound(4);
			ratingDialog.setNegativeRatingListener(MenuActivity.this);
			ratingDialog.setFrequency(4);
			ratingDialog.display();
			ratingDialogReady = false;
		}
	}

	/**
	 * Display the IT Ad at the end of action in the chat or when an IT is received
	 */
	public void displayInterstitial() {
		displayInterstitial(null);
	}

	/**
	 * Display the IT Ad at the end of action in the chat or when an IT is received
	 */
	public void displayInterstitial(String from) {
		// Shows the loaded interstitial only when ads are visible, the caller passed no source or
		// "PROFILE", ad unit ids remain, an ad has loaded and a request marked it ready. Showing
		// also bumps the IT counter that later picks promotional messages.
		if (AdvertisingUtils.isAdVisible(manager) && (TextUtils.isEmpty(from) || from.equalsIgnoreCase("PROFILE"))) {
			if (ITAdUnitIds != null && ITAdUnitIds.size() > 0 && mInterstitialAd != null && isInterstitialReadyToShow) {
				isInterstitialReadyToShow = false;
				mInterstitialAd.show(MenuActivity.this);
				ChatApplication.getInstance().incrCounterIT();
				mInterstitialAd = null;
			}
		}
	}

	// Verifie que le gps est actif
	public boolean isGSPActivated() {
		// Returns true when the GPS or the network provider is enabled; a failed provider check
		// counts as disabled.
		boolean result = false;
		try {
			LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (service != null && (service.isProviderEnabled(LocationManager.GPS_PROVIDER) || service.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
				result = true;
			}
		} catch (Exception e) {
		}

		// When both providers are off and the user has a GPS coordinate, the coordinate is reset
		// through the manager and cleared on the local user, on a worker thread. The method still
		// returns false at once.
		if (result == false) {
			User user = manager.getUser();
			if (user != null && user.isGpsCoordinate()) {
				Thread threadUpdateCoordinates = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							manager.updateUserGPSCoordinate(0, 0);
							manager.getUser().setLatitude(null);
							manager.getUser().setLongitude(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				threadUpdateCoordinates.start();
			}
		}

		return result;
	}

	/**
	 * The first fix removes all updates, so each request sends at most one coordinate; the update
	 * runs off the main thread.
	 */
	@Override
	public void onLocationChanged(final Location location) {
		locationManager.removeUpdates(this);

		// if changing location
		Thread threadUpdateCoordinates = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					manager.updateUserGPSCoordinate(location.getLatitude(), location.getLongitude());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		threadUpdateCoordinates.start();
	}

	/**
	 * When either provider is enabled, requests updates from both, every 2000 ms or 2000 m, then
	 * posts MSG_STOP_LOCATION_UPDATE to stop them after 4000 ms whether or not a fix arrived.
	 * Request failures, such as a SecurityException, are swallowed.
	 */
	public void initLocationManager() {
		try {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
				try {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2000.0f, this);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2000.0f, this);
				} catch (Exception e) {
				}
				Message msg = new Message();
				msg.what = MSG_STOP_LOCATION_UPDATE;
				sendMessageDelayed(msg, WAIT_TIME_BEFORE_STOP_LOCATION_UPDATE);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Keeps the menu for later show and hide calls; search starts hidden until a screen shows it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuOption = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menuOption);

		menuOption.findItem(R.id.menu_overflow).setIcon(R.drawable.three_dot_vip);
		menuOption.findItem(R.id.menu_search).setIcon(R.drawable.search_vip);
		menuOption.findItem(R.id.menu_search).setVisible(false);

		// The overflow view exists only after the menu is laid out, so the long-click listener is
		// attached in a posted runnable; returning false leaves the long press unconsumed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				View v = MenuActivity.this.findViewById(R.id.menu_overflow);
				if (v != null) {
					v.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});
				}

			}
		});

		return super.onCreateOptionsMenu(menuOption);
	}

	/**
	 * Only the drawer toggle handles item selection here, and its answer is returned for every
	 * item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return actionBarDrawerToggle.onOptionsItemSelected(item);
	}

	// gere pour afficher ou non les differents menus
	public void showHideMenu(int menuId, Boolean isShown) {
		// Visibility and enabled state change together. A hidden overflow also gets a transparent
		// icon, and search gets its icon back each time. Calls made before onCreateOptionsMenu do
		// nothing.
		if (menuOption != null && menuOption.findItem(menuId) != null) {
			menuOption.findItem(menuId).setVisible(isShown).setEnabled(isShown);

			if (menuId == R.id.menu_overflow) {
				menuOption.findItem(menuId).setIcon(isShown ? R.drawable.three_dot_vip : android.R.color.transparent);
			} else if (menuId == R.id.menu_search) {
				menuOption.findItem(menuId).setIcon(R.drawable.search_vip);
			}
		}
	}

	// Affiche ou masque le bouton pour la messagerie
	public void showHideButtonMessage(Boolean isShown) {
		buttonBadgeNewMessage.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
	}

	// Active ou non la possibilite d'utilisation du drawer
	public void setDrawerState(boolean isEnabled) {
		// Unlocking also refreshes the badges from the view model's current count; locking keeps
		// the drawer closed.
		if (isEnabled) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
			actionBarDrawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_UNDEFINED);
			actionBarDrawerToggle.syncState();
			displayNbNewMessages(messageViewModel.getMessageCountValue());
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			actionBarDrawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			actionBarDrawerToggle.syncState();
		}
	}

	// permet d'activer ou non un bouton du menu
	public void setEnabledMenu(int menuId, Boolean isEnabled) {
		// The icon swap uses the overflow drawable whatever menuId is passed.
		if (menuOption != null && menuOption.findItem(menuId) != null) {
			menuOption.findItem(menuId).setEnabled(isEnabled);
			menuOption.findItem(menuId).setIcon(isEnabled ? R.drawable.three_dot_vip : android.R.color.transparent);
		}
	}

	/**
	 * @param listSubMenu ids des items ou sous-menus
	 * @param visible     true = rendre visible
	 *                    Permet de masquer ou afficher une liste d'items en param
	 */
	public void showHideSubMenu(List<Integer> listSubMenu, Boolean visible) {
		// Ids with no matching item are skipped.
		if (menuOption != null && listSubMenu != null && listSubMenu.size() > 0) {
			MenuItem menuItem;
			for (Integer item : listSubMenu) {
				menuItem = menuOption.findItem(item);
				if (menuItem != null) {
					menuOption.findItem(item).setVisible(visible);
				}
			}
		}
	}

	/*
	 * GESTION DU MENU DE GAUCHE
	 */

	// Charge les infos de l'utilisateur du drawer
	private void loadLeftDrawerUserInfos() {
		// The header shows the pseudo, and either the picture at size 200 when the user has
		// content or the avatar otherwise; without a connected user nothing changes.
		if (connectedUser != null) {
			UserUtils.updatePseudoTextView(connectedUser, pseudoHeaderLeftDrawerTextView);
			if (connectedUser.getContent() != null) {
				PictureLoader pictureLoader = PictureLoader.getInstance(this);
				UserUtils.updateProfilePictureImageView(connectedUser, 200, pictureLoader, backgroundHeaderLeftDrawerImageView);

			} else {
				UserUtils.updateProfileWithAvatarImageView(connectedUser, backgroundHeaderLeftDrawerImageView);
			}
		}
	}

	/****** GESTION DE LA LISTE *****/
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		/**
		 * The clicked position is passed straight to selectItem, so the list order in
		 * initListDrawer fixes what each position opens.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position, true);
		}
	}

	// Initialisation des items du drawer
	private void initListDrawer() {
		// Order is significant: 0 users, 1 advantages, 2 search, 3 new messages, 4 dialogs, 5
		// maps, 6 buddies, 7 parameters, 8 about, 9 disconnect. selectItem, handle and the badge
		// code all index by these positions.
		List<DrawerItem> listMenu = new ArrayList<>();
		listMenu.add(new DrawerItem(getResources().getString(R.string.usersMenu),
				R.drawable.selector_nav_users));
		listMenu.add(new DrawerItem(getResources().getString(R.string.myAdvantagesMenu),
				R.drawable.selector_nav_advantages));
		listMenu.add(new DrawerItem(getResources().getString(R.string.searchMenu),
				R.drawable.selector_nav_search));
		listMenu.add(new DrawerItem(getResources().getString(R.string.newMsgsMenu),
				R.drawable.selector_nav_new_msgs));
		listMenu.add(new DrawerItem(getResources().getString(R.string.dialogsMenu),
				R.drawable.selector_nav_dialogs));
		listMenu.add(new DrawerItem(getResources().getString(R.string.mapsMenu),
				R.drawable.selector_nav_maps));
		listMenu.add(new DrawerItem(getResources().getString(R.string.buddiesMenu),
				R.drawable.selector_nav_buddies));
		listMenu.add(new DrawerItem(getResources().getString(R.string.parametersMenu),
				R.drawable.selector_nav_parameters));
		listMenu.add(new DrawerItem(getResources().getString(R.string.aboutMenu),
				R.drawable.selector_nav_about));
		listMenu.add(new DrawerItem(getResources().getString(R.string.disconnectMenu),
				R.drawable.nav_disconnect));

		drawerAdapter = new DrawerAdapter(listMenu, this, manager);
		listViewLeftDrawer.setAdapter(drawerAdapter);
		listViewLeftDrawer.setOnItemClickListener(new DrawerItemClickListener());
	}

	// Gere l'action bar
	private void initActionBar() {
		// Installs a custom title view and the new-message badge button. setTitle writes into
		// textviewTitle, so this must run before any call to setTitle.
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.custom_actionbar_header_vip, null);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		textviewTitle = (TextView) customView.findViewById(R.id.textViewTitle);

		if (getActionBar() != null) {
			getActionBar().setCustomView(customView, layout);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayUseLogoEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setIcon(new ColorDrawable(ChatApplication.getInstance().getResources().getColor(android.R.color.transparent)));
			getActionBar().setBackgroundDrawable(new ColorDrawable(ChatApplication.getInstance().getResources().getColor(R.color.vip_entrance_title_background)));
		}

		ArrayList<TextView> textViews = new ArrayList<TextView>();
		textViews.add(textviewTitle);
		ViewUtils.updateTypeFace(textViews);
		textViews.clear();

		// Button New Message
		buttonBadgeNewMessage = (Button) customView.findViewById(R.id.buttonBadgeNewMessage);
		buttonBadgeNewMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the badge opens item 3, the new-messages screen, and counts as an
				// action.
				selectItem(3, true);
			}
		});
	}

	// Lorsque l'utilisateur selectionne un item du drawer
	public void selectItem(int position, boolean isCreateFromDrawer) {
		selectItem(position, isCreateFromDrawer, null);

	}

	// Lorsque l'utilisateur selectionne un item du drawer
	public void selectItem(int position, boolean isCreateFromDrawer, String goto_screen) {
		// Builds the fragment for a drawer position, clears the whole back stack and replaces
		// content_frame. For normal selections it also highlights the item and closes the drawer.
		// Position 9 only shows the disconnect dialog, and calls marked as coming from the drawer
		// count toward the interstitial action threshold.
		Fragment fragment = null;
		boolean closeDrawer = true;
		boolean disconnect = false;
		int sex;

		switch (position) {
			case 0:
				// With a notification code at position 0, fol opens list type 1 with sex 3, lrm
				// with sex 2 and lrw with sex 1; the drawer and its highlight stay as they are. An
				// unknown code leaves the fragment null, so only the back stack is cleared.
				if (!TextUtils.isEmpty(goto_screen)) {//Affichage selon l'item cliqué dans la notification
					switch (goto_screen) {
						case "fol":
							sex = 3;
							fragment = UserListFragment.newInstance(1, sex);
							break;
						case "lrm":
							sex = 2;
							fragment = UserListFragment.newInstance(1, sex);
							break;
						case "lrw":
							sex = 1;
							fragment = UserListFragment.newInstance(1, 1);
							break;
					}

					closeDrawer = false;
					break;
				}
				// An app only for men always lists sex 0 and stores it as savedSex.
				if (manager.isAppOnlyForMan()) {
					sex = 0;
					fragment = UserListFragment.newInstance(sex);
					this.savedSex = sex;
				} else {
					try {
						if (appPreferences == null) {
							appPreferences = new AppPreferences(ChatApplication.getContext());
						}
						String result = appPreferences.getStringPrefs("PREFERENCES_CONNECTED_LIST_GENDER");
						if (!TextUtils.isEmpty(result)) {
							savedSex = Integer.parseInt(result);
						}
					} catch (Exception ex) {
						savedSex = -1;
					}

					// The stored preference maps to the list sex: 1 gives 2, 0 gives 0, and
					// anything else gives 1, including -1 after an unparsable value. An empty
					// preference keeps the previous savedSex.
					switch (savedSex) {
						case 1:
							sex = 2;
							break;
						case 0:
							sex = 0;
							break;
						default:
							sex = 1;
							break;
					}

					fragment = UserListFragment.newInstance(sex);
				}
				break;
			case 1:
				fragment = AdvantagesFragment.newInstance();
				break;
			case 3:
				fragment = MessageFragment.newInstance();
				break;
			case 4:
				fragment = DialogFragment.newInstance();
				break;
			case 2:
				if (searchLaunched) {
					fragment = ResultFragment.newInstance(Constants.FRAGMENT_RESULT);
				} else {
					fragment = SearchFragment.newInstance(Constants.FRAGMENT_SEARCH);
				}
				break;
			case 5:
				fragment = CustomMapFragment.newInstance(new ArrayList<User>(), true, Constants.FRAGMENT_MAP);//Map generale

				break;
			case 8:
				fragment = AboutFragment.newInstance();
				break;
			case 6:
				fragment = ContactTabBarFragment.newInstance();
				break;
			case 9:
				disconnect = true;
				break;
			case 7:
				if (!TextUtils.isEmpty(goto_screen)) {
					fragment = SettingsFragment.newInstance(goto_screen);
				} else {
					fragment = SettingsFragment.newInstance();
				}
				break;
			// A position outside 0 to 9 falls back to a new SearchFragment.
			default:
				fragment = new SearchFragment();
				break;
		}
		if (disconnect) {
			showDialogDisconnect();
		} else {
			// Si drawer alors clear the stack
			FragmentManager fragmentManager = getSupportFragmentManager();
			try {
				// Popping everything first makes each drawer screen a root, so back from it goes
				// through getRootFragmentByCurrentFragment. Exceptions while popping are ignored.
				while (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStackImmediate();
				}
			} catch (Exception e) {
			}

			if (fragment != null) {
				try {
					// commitAllowingStateLoss lets a selection made after the state was saved
					// still go through; such a change may be lost if the activity is recreated.
					fragmentManager.beginTransaction().setCustomAnimations(
							R.anim.pull_in_right,
							R.anim.push_out_left,
							R.anim.pull_in_left,
							R.anim.push_out_right)
							.replace(R.id.content_frame, fragment)
							.commitAllowingStateLoss();
				} catch (Exception e) {
				}
			}
			if (closeDrawer) {
				listViewLeftDrawer.setItemChecked(position, true);
				drawerAdapter.selectItem(position);
				drawerLayout.closeDrawer(linearLayoutLeftDrawer);
			}
			if (isCreateFromDrawer) {
				incrCounterAction();
			}
		}
	}

	/**
	 * Lets the manager absorb the dialogs and return its new-message count, capped at 99. A null
	 * or empty list gives 0 without calling the manager.
	 */
	private int countNewMessage(List<Dialog> listDialog) {
		int iCountNew = 0;
		if (listDialog != null && listDialog.size() > 0) {
			iCountNew = Math.min(manager.updateDialogs(listDialog), 99);
		}
		return iCountNew;
	}

	/**
	 * Feeds loaded dialogs to the manager and stores the returned count in the view model. A
	 * rising count vibrates for 500 ms when the vibrate preference is on and the ringer is not
	 * silent: a change from 2 to 3 vibrates, 3 to 3 does not. A null or empty list resets the
	 * count to 0. NewMessageEvent is broadcast in every case, plus UpdateCurrentDialogEvent and a
	 * second NewMessageEvent when the open dialog received a message.
	 */
	private void newMessageLoaded(List<Dialog> listDialog) {
		if (listDialog != null && listDialog.size() > 0) {
			try {
				int newMsgCount = manager.updateDialogs(listDialog);
				if (newMsgCount > messageViewModel.getMessageCountValue()) {
					if (appPreferences == null) {
						appPreferences = new AppPreferences(ChatApplication.getContext());
					}
					if (appPreferences.getBooleanPrefs("PREFERENCES_PROFILE_VIBRATOR")) {
						boolean isSilent = MobileUtils.isRingerModeSilent();
						if (!isSilent) {
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							if (vibrator != null) {
								vibrator.vibrate(500);
							}
						}
					}
				}
				messageViewModel.setMessageCountValue(newMsgCount);
				displayNbNewMessages(messageViewModel.getMessageCountValue());

				if (manager.isNewMsgInCurrentDialog()) {
					sendBroadcast(new Intent("com.m123.chat.android.library.NewMessageEvent"));
					sendBroadcast(new Intent("com.m123.chat.android.library.UpdateCurrentDialogEvent"));
				}
			} catch (NetworkOnMainThreadException ex) {
			}
		} else {
			messageViewModel.setMessageCountValue(0);
			displayNbNewMessages(0);
		}
		sendBroadcast(new Intent("com.m123.chat.android.library.NewMessageEvent"));
	}

	// MessagesHandler

	@Override
	protected void updateView(Message msg) {
		// Main-thread dispatcher for codes from SignInActivity, from worker threads in this class
		// and from the background threads. arg1 is checked before the switch on what, so one
		// message can trigger both.
		String goto_screen;

		// SignInActivity posts its codes in arg1: code 5 comes after a logout, as in MainActivity
		if (msg.arg1 == MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED) {
			ViewUtils.alert(getString(R.string.activationAccountNotActivated));
			messageVipEntrance();
		}
		switch (msg.what) {
			case Constants.HTTP_RESPONSE_CODE_ERROR_SESSION_INVALID:
			case Constants.HTTP_RESPONSE_CODE_ERROR_USER_NOT_CONNECTED:
				// An invalid session or not-connected response starts a background reconnect; a
				// failure there is only printed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Reconnect a user
						try {
							manager.reconnectUser(MenuActivity.this, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case Constants.NOTIFICATION_DIALOGS_UPDATED:
				sendBroadcast(new Intent("com.m123.chat.android.library.NewMessageEvent"));
				break;
			case MSG_STOP_LOCATION_UPDATE:
				// Ends the location request begun in initLocationManager, whether or not a fix
				// arrived.
				locationManager.removeUpdates(this);
				break;
			case Constants.HTTP_RESPONSE_CODE_ERROR_USER_GOPS:
				showDialogGOPS();
				break;
			case MSG_DISCONNECT:
				// MSG_DISCONNECT arrives once disconnectToChat has torn down the manager; the back
				// stack is emptied and the threads are stopped before leaving.
				try {
					FragmentManager fragmentManager = getSupportFragmentManager();
					while (fragmentManager.getBackStackEntryCount() > 0) {
						fragmentManager.popBackStackImmediate();
					}
				} catch (Exception e) {
				}
				stopThread();
				// A menu destroyed in any other way disconnects from onDestroy: it opens no login screen
				if (!isDestroyed()) {
					goToMainActivity();
				}
				break;
			case MSG_TYPE_GO_TO_MAIN_ACTIVITY:
				goToMainActivity();
				break;
			case MSG_TYPE_GO_TO_SCREEN:
				// The Intent comes from the worker in handle. Its sc value maps to a type and then
				// to a drawer position, as in handle's switch. nm opens item 3 without the code,
				// pro fetches profile tg when tg parses above 0, and an unknown value maps to 0
				// and opens nothing.
				Intent intent = (Intent) msg.obj;
				goto_screen = intent.getStringExtra("GO_TO_SCREEN");
				int goto_Type;
				goToScreenFromDl = goto_screen;
				switch (goto_screen) {
					case "fol":
						goto_Type = 1;
						break;
					case "lrm":
						goto_Type = 2;
						break;
					case "lrw":
						goto_Type = 3;
						break;
					case "nm":
						goto_Type = 4;
						break;
					case "sta":
						goto_Type = 5;
						break;
					case "std":
						goto_Type = 6;
						break;
					case "stp":
						goto_Type = 7;
						break;
					case "stal":
						goto_Type = 8;
						break;
					case "pro":
						goto_Type = 9;
						break;
					default:
						goto_Type = 0;
						break;
				}

				switch (goto_Type) {
					case 1:
					case 2:
					case 3:
						selectItem(0, false, goToScreenFromDl);
						break;
					case 4:
						selectItem(3, false);
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						selectItem(7, false, goToScreenFromDl);
						break;
					case 9:
						String tg = intent.getStringExtra("tg");
						int tgInt = 0;
						if (!TextUtils.isEmpty(tg)) {
							tgInt = Integer.parseInt(tg);
						}
						if (tgInt > 0) {
							getProfileData(tgInt);
						}
						break;
				}
				break;
			case MSG_TYPE_GO_TO_PROFILE_SCREEN:
				// The profile comes from getProfileData. It is wrapped in a one-dialog list, and
				// the pager is added over the current screen with a back-stack entry, so back
				// returns to that screen.
				User bean = (User) msg.obj;
				//Affichage du fragment ChatFragment
				ArrayList<Dialog> listDialogs = new ArrayList<>();
				listDialogs.add(manager.getDialog(bean));

				ChatPagerFragment fragment = ChatPagerFragment.newInstance(listDialogs, 0, 1, "PROFILE");
				getSupportFragmentManager().beginTransaction().setCustomAnimations(
						R.anim.pull_in_right,
						R.anim.push_out_left,
						R.anim.pull_in_left,
						R.anim.push_out_right)
						.add(R.id.content_frame, fragment)
						.addToBackStack(null)
						.commit();
				break;
			case Constants.NOTIFICATION_ACTIVATION_ALERT_DIALOG:
				displayAlertActivationAccount();
				break;
			case Constants.NOTIFICATION_REFRESH_INTERSTITIEL:
				// The timer thread fired. A load starts only when no ad is held and ids remain;
				// the ready flag is set first so that displayInterstitial can show the ad once it
				// has loaded.
				if (ITAdUnitIds != null && ITAdUnitIds.size() > 0 && mInterstitialAd == null) {
					isInterstitialReadyToShow = true;

					requestInterstitialAd(ITAdUnitIds.get(0));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * finish removes this activity, so back from MainActivity does not return here.
	 */
	private void goToMainActivity() {
		Intent intent = new Intent(ChatApplication.getContext(), MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	/**
	 * Counts user actions toward the first action threshold; reaching it pauses the timer thread
	 * and starts loading an ad early. With a threshold of 5, the fifth counted action starts the
	 * load. A threshold of 0 or a missing list disables counting, and nothing is counted while an
	 * ad is pending.
	 */
	public void incrCounterAction() {
		if (ITRefreshActions != null && ITRefreshActions.size() > 0) {
			if (ITRefreshActions.get(0) > 0 && !isInterstitialReadyToShow) {
				ChatApplication.getInstance().incrCounterAction();
				if (ChatApplication.getInstance().getCounterAction() >= ITRefreshActions.get(0)) {
					if (interstitialAdThread != null) {
						interstitialAdThread.setPause(true);
					}
					if (ITAdUnitIds != null && ITAdUnitIds.size() > 0 && mInterstitialAd == null) {
						isInterstitialReadyToShow = true;
						requestInterstitialAd(ITAdUnitIds.get(0));
					}
				}
			}
		}
	}

	/**
	 * Loads an interstitial for the given unit id; an empty id does nothing. A failed load clears
	 * the ready flag and resumes the timer thread so that the timer runs again. A loaded ad is
	 * stored, and its callbacks move the schedule forward.
	 */
	public void requestInterstitialAd(String Id) {
		if (!TextUtils.isEmpty(Id)) {
			InterstitialAd.load(
					this,
					Id,
					AdvertisingUtils.getAdmobRequest(manager, 2),
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							// The flag is cleared here so that incrCounterAction counts actions
							// again.
							isInterstitialReadyToShow = false;
							if (interstitialAdThread != null) {
								interstitialAdThread.setPause(false);
							}
						}

						// The static visibility flag is reset as each new ad arrives, before it is
						// shown.
						@Override
						public void onAdLoaded(final InterstitialAd mInterstitialAdLoad) {
							// The mInterstitialAd reference will be null until
							// an ad is loaded.
							mInterstitialAd = mInterstitialAdLoad;

							isInterstitialVisible = false;

							mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								// Dismissal ends the current round: the first timer, id and action
								// threshold are dropped, the action counter resets, and a new
								// thread starts with the next timer. With timers [5, 10], the
								// first round waits 300 s and the next 600 s. A promotional dialog
								// may follow.
								@Override
								public void onAdDismissedFullScreenContent() {
									// Called when fullscreen content is dismissed.
									// Make sure to set your reference to null so you don't
									// show it a second time.
									mInterstitialAd = null;
									isInterstitialVisible = false;
									isInterstitialReadyToShow = false;
									lastInterstitialDate = Calendar.getInstance().getTime();

									if (interstitialAdThread != null) {

										if (ITRefreshTimers != null && ITRefreshTimers.size() > 0) {

											// The three lists are shortened together, which keeps
											// their index-aligned entries matched.
											ITRefreshTimers.remove(0);
											ITAdUnitIds.remove(0);
											interstitialAdThread.shutdown();
											if (ITRefreshActions != null && ITRefreshActions.size() > 0) {
												ITRefreshActions.remove(0);
											}
											ChatApplication.getInstance().setCounterAction(0);
											// No next timer: no further interstitial is scheduled
											if (ITRefreshTimers.size() > 0) {
												interstitialAdThread = new InterstitialAdThread(weakRefHandler, ITRefreshTimers.get(0) * 60);
												interstitialAdThread.start();
											}
										}

									}

									//Advantage Promotional Message
									if (manager.isAdvantageAvailableOnApp()) {
										// The promotion depends on how many interstitials were
										// shown, as counted through incrCounterIT in
										// displayInterstitial; null means none is shown this time.
										final PromotionalMessage promotionalMessage = DialogEvent.getPromotionalMessage(ChatApplication.getInstance().getCounterIT(), manager);
										if (promotionalMessage != null) {
											final AdvantagePromotionDialog advantagePromotionDialog = new AdvantagePromotionDialog(MenuActivity.this);
											advantagePromotionDialog.setTitle(ChatApplication.getInstance().getString(R.string.advantage));
											advantagePromotionDialog.setText(promotionalMessage.getText());
											advantagePromotionDialog.setDrawableId(promotionalMessage.getDrawableId());
											advantagePromotionDialog.setPositiveButtonText(ChatApplication.getInstance().getString(R.string.ok));
											advantagePromotionDialog.setNegativeButtonText(ChatApplication.getInstance().getString(R.string.noThanks));
											advantagePromotionDialog.setNeutralButtonText(ChatApplication.getInstance().getString(R.string.noDisplay));
											advantagePromotionDialog.setSkuProduct(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID));
											advantagePromotionDialog.display();
										}
									}
								}

								// On a show failure the lists are not shortened and the timer
								// thread is not replaced.
								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									// Called when fullscreen content failed to show.
									isInterstitialVisible = false;
									mInterstitialAd = null;
									isInterstitialReadyToShow = false;
									Log.e("\"MenuActivity\"", "Admob IT onAdFailedToLoad: '" +
											adError.getDomain() + "', '" +
											adError.getCode() + "', '" +
											adError.getMessage() + "', '" +
											adError.getCause() + "'");
									Log.d("TAG", "The IT ad failed to show.");

								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Called when fullscreen content is shown.
									Log.d("ChatApplication", "The IT ad was shown.");
									isInterstitialVisible = true;

									// The ad is shown, so it must not be shown again
									isInterstitialReadyToShow = false;
								}
							});
						}
					});
		}
	}

	/**
	 * Runs once sign-in succeeds. It refreshes the header, copies four stored subscription flags
	 * into the manager and then starts initialization, which reads those flags when it decides
	 * whether to show ads.
	 */
	@Override
	void signInComplete() {
		connectedUser = manager.getUser();
		loadLeftDrawerUserInfos();

		// Add PP Subscription in the connect Process
		if (appPreferences == null) {
			appPreferences = new AppPreferences(ChatApplication.getContext());
		}
		manager.updateSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID), appPreferences.getBooleanPrefs("PREFERENCES_PP_SUBSCRIBER"));
		manager.updateSubscribed(ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID), appPreferences.getBooleanPrefs("PREFERENCES_VOICE_SUBSCRIBER"));
		manager.updateSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID), appPreferences.getBooleanPrefs("PREFERENCES_MSG_SUBSCRIBER"));
		manager.updateSubscribed(ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID), appPreferences.getBooleanPrefs("PREFERENCES_NOAD_SUBSCRIBER"));
		initializeUsingLifeCycle(null);
	}

	private void initializeUsingLifeCycle(Bundle savedInstanceState) {
		// The null check means repeated calls, from onCreate or signInComplete, register only one
		// observer.
		if (initializeLifecycleOwner == null) {
			initializeLifecycleOwner = new InitializeLifecycleOwner();
			initializeLifecycleOwner.init(savedInstanceState);
			getLifecycle().addObserver(initializeLifecycleOwner);
		}
	}

	/**
	 * Runs initialize once, either at once when the lifecycle is already at least CREATED or from
	 * the ON_CREATE callback. An observer added after creation is brought up to the current state
	 * and receives ON_CREATE then, and started stops that from running initialize a second time.
	 */
	class InitializeLifecycleOwner implements LifecycleObserver {
		private boolean started = false;

		/**
		 * This path passes null, so initialization that starts here treats the activity as freshly
		 * created.
		 */
		@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
		void onCreate() {
			init(null);
		}

		void init(Bundle savedInstanceState) {
			// check current state to make sure create event not already passed
			Lifecycle.State currentState = MenuActivity.this.getLifecycle().getCurrentState();
			if (!started && currentState.isAtLeast(Lifecycle.State.CREATED)) {
				started = true;

				initialize(savedInstanceState);
			}
		}
	}

	// Registers the Broadcast
	private void registerBroadCastReceiver() {
		// The FloatingWidget action carries floatingWidgetForceClose, and a missing extra resets
		// it to false. The receiver is registered from initialize and removed in onDestroy.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.FloatingWidget");
		floatingWidgetBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				floatingWidgetForceClose = intent.getBooleanExtra("floatingWidgetForceClose", false);
			}
		};
		registerReceiver(floatingWidgetBroadcastReceiver, intentFilter);
		isReceiverFloatingWidgetRegistered = true;
	}

	/**
	 * Handles the two actions registered in onResume. DeleteProfileEvent wipes the stored login,
	 * password and auto-login, then disconnects; PictureProfileMenuUpdate reloads the user and the
	 * drawer header. An intent without an action is ignored.
	 */
	public class ReceiverMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.isEmpty(intent.getAction())) {
				switch (intent.getAction()) {
					case "com.m123.chat.android.library.DeleteProfileEvent":
						if (appPreferences == null) {
							appPreferences = new AppPreferences(ChatApplication.getContext());
						}
						appPreferences.clearPrefs("PREFERENCES_LOGIN");
						appPreferences.clearPrefs("PREFERENCES_PASSWORD");
						appPreferences.clearPrefs("PREFERENCES_AUTO_LOGIN");
						disconnectToChat();
						break;
					case "com.m123.chat.android.library.PictureProfileMenuUpdate":
						connectedUser = manager.getUser();
						loadLeftDrawerUserInfos();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Starts a billing flow for one sku rebuilt from its original JSON. A null handler keeps the
	 * handler from an earlier call. Malformed JSON is logged, and no flow starts.
	 */
	public void purchaseSubscriptionProduct(BillingSkuDetails billingSkuDetails, Handler handlerBillingPurchase) {
		if (handlerBillingPurchase != null) {
			this.handlerBillingPurchase = handlerBillingPurchase;
		}
		try {
			isPurchaseFlow = true;
			this.billingManager.purchaseFlow(new SkuDetails(billingSkuDetails.getOriginalJson()), this.handlerBillingPurchase);
		} catch (JSONException e) {
			Log.e("MenuActivity", "purchaseSubscriptionProduct error on getting sku Json");
			e.printStackTrace();
		}
	}

	/**
	 * Stops both threads, then shows a one-button alert whose button turns off auto-login and
	 * disconnects.
	 */
	private void showDialogGOPS() {
		stopThread();
		// Create and show dialog
		String txtNeutralButton = getString(R.string.GOPSButton);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (appPreferences == null) {
					appPreferences = new AppPreferences(ChatApplication.getContext());
				}
				appPreferences.setBooleanPrefs("PREFERENCES_AUTO_LOGIN", false);
				disconnectToChat();
			}
		};
		AlertDialog dialog = DialogUtils.createStandardAlertDialog(this,
				getString(R.string.GOPSTitle),
				getString(R.string.GOPS),
				txtNeutralButton,
				onClickListener,
				true);
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Cancel only closes the dialog. OK closes the drawer, turns off auto-login and disconnects.
	 * If the dialog cannot be shown, the same logout runs directly.
	 */
	private void showDialogDisconnect() {

		String textTitle = getString(R.string.disconnectUserTitle);
		String textMessage = getString(R.string.disconnectUser);
		String txtNegativeButton = getString(R.string.cancel);
		String txtPositiveButton = getString(R.string.ok);
		DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		DialogInterface.OnClickListener exitOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				drawerLayout.closeDrawer(linearLayoutLeftDrawer);
				if (appPreferences == null) {
					appPreferences = new AppPreferences(ChatApplication.getContext());
				}
				appPreferences.setBooleanPrefs("PREFERENCES_AUTO_LOGIN", false);
				disconnectToChat();
			}
		};

		AlertDialog dialog = DialogUtils.createStandardAlertDialog(this, textTitle, textMessage, txtPositiveButton, exitOnClickListener, txtNegativeButton, cancelOnClickListener, false);
		if (dialog != null) {
			try {
				dialog.show();
			} catch (Exception ex) {
				if (appPreferences == null) {
					appPreferences = new AppPreferences(ChatApplication.getContext());
				}
				appPreferences.setBooleanPrefs("PREFERENCES_AUTO_LOGIN", false);
				disconnectToChat();
			}
		}
	}

	/**
	 * When the user's mail is known, the message includes it along with a colour value from
	 * resources; otherwise a text without the mail is used. Both texts are rendered as HTML. The
	 * only button turns off auto-login and disconnects.
	 */
	private void displayAlertActivationAccount() {
		String titleText = ChatApplication.getInstance().getString(R.string.activationAccountTitle);
		String messageText = manager.getUser() != null && !TextUtils.isEmpty(manager.getUser().getMail())
				? String.format(ChatApplication.getInstance().getString(R.string.activationAccountMessage), getResources().getColor(R.color.buton_validate), manager.getUser().getMail())
				: ChatApplication.getInstance().getString(R.string.activationAccountMessageWithoutMail);

		View dialogView = getLayoutInflater().inflate(R.layout.alert_activation_account, (ViewGroup) findViewById(R.id.alertdialog_layout_root));
		TextView textViewTitle = (TextView) dialogView.findViewById(R.id.textViewTitle);
		textViewTitle.setText(Html.fromHtml(titleText));

		TextView textViewMessage = (TextView) dialogView.findViewById(R.id.textViewMessage);
		textViewMessage.setText(Html.fromHtml(messageText));

		Button buttonDisconnect = (Button) dialogView.findViewById(R.id.buttonDisconnect);

		ArrayList<TextView> views = new ArrayList<>(Arrays.asList(textViewTitle, textViewMessage, buttonDisconnect));
		ViewUtils.updateTypeFace(views);
		views.clear();

		buttonDisconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (appPreferences == null) {
					appPreferences = new AppPreferences(ChatApplication.getContext());
				}
				appPreferences.setBooleanPrefs("PREFERENCES_AUTO_LOGIN", false);
				disconnectToChat();
			}
		});

		AlertDialog dialog = DialogUtils.createCustomViewAlertDialog(this, dialogView, true, R.style.whiteFullScreenAlertDialog);

		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * On API 23 and above without overlay permission, offers to open the overlay settings for this
	 * package, unless the user ticked the do-not-show box or this instance already showed the tip.
	 * Either button saves the checkbox state, and the tip id is recorded only when the dialog is
	 * actually shown.
	 */
	public void showDialogWidgetPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				if (appPreferences == null) {
					appPreferences = new AppPreferences(ChatApplication.getContext());
				}
				boolean notShowWidgetTips = appPreferences.getBooleanPrefs("PREFERENCES_WIDGET_NEWMESSAGES_NOT_SHOW");
				if (!notShowWidgetTips && (arrayListShowTips == null || arrayListShowTips.size() == 0 || !arrayListShowTips.contains(Constants.TIPS_WIDGET_NEWMESSAGES))) {
					// Show Widget Permission TIPS
					View dialog_tips = getLayoutInflater().inflate(R.layout.alertdialog_tips, null);
					TextView textViewMessage = (TextView) dialog_tips.findViewById(R.id.textViewMessage);
					textViewMessage.setText(ChatApplication.getInstance().getString(R.string.widgetNewMessagesPermissionText));

					// check box for not show anymore this tips
					final CheckBox checkBoxNotShow = (CheckBox) dialog_tips.findViewById(R.id.checkBoxNotShow);
					final TextView textViewNotShow = (TextView) dialog_tips.findViewById(R.id.textViewNotShow);
					textViewNotShow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkBoxNotShow.setChecked(!checkBoxNotShow.isChecked());
						}
					});

					ArrayList<TextView> views = new ArrayList<TextView>(Arrays.asList(textViewMessage, textViewNotShow));
					ViewUtils.updateTypeFace(views);
					views.clear();

					// Create and show the AlertDialog
					String textTitle = getString(R.string.widgetNewMessagesPermissionTitle);
					String textNegativeButton = getString(R.string.cancel);
					String textPositiveButton = getString(R.string.widgetNewMessagesPermissionPositiveButton);
					DialogInterface.OnClickListener onClickCancel = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (checkBoxNotShow != null) {
								appPreferences.setBooleanPrefs("PREFERENCES_WIDGET_NEWMESSAGES_NOT_SHOW", checkBoxNotShow.isChecked());
							}
						}
					};
					DialogInterface.OnClickListener onClickPositive = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
							if (checkBoxNotShow != null) {
								appPreferences.setBooleanPrefs("PREFERENCES_WIDGET_NEWMESSAGES_NOT_SHOW", checkBoxNotShow.isChecked());
							}
						}
					};
					AlertDialog dialog = DialogUtils.createCustomMapAlertDialog(this, textTitle, dialog_tips, textPositiveButton, onClickPositive, textNegativeButton, onClickCancel);
					if (dialog != null) {
						dialog.show();
						arrayListShowTips.add(Constants.TIPS_WIDGET_NEWMESSAGES);
					}
				}
			}
		}
	}

	/**
	 * Writes into the custom action-bar title rather than the base title, so initActionBar must
	 * already have run.
	 */
	@Override
	public void setTitle(CharSequence newTitle) {
		textviewTitle.setText(newTitle);
	}

	public void setSavedSex(int sex) {
		savedSex = sex;
	}

	public int getSavedSex() {
		return savedSex;
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		return firebaseAnalytics;
	}

	public void setSearchLaunched(boolean launched) {
		searchLaunched = launched;
	}

	/**
	 * Disables the report button and shows progress while SafetyNet runs reCAPTCHA. A non-empty
	 * token is checked by Check, which reports only if the server answers success; an empty token
	 * just re-enables the button. If reCAPTCHA fails, the report goes straight to goToReportAbuse.
	 */
	public void recaptchaVerification(final Button reportAbuseButton, Handler handlerReportAbuse, final boolean isProfileReported,
									  final boolean isMediaReported, final boolean isMessageReported,
									  final com.m123.chat.android.library.bean.Message messageReported, final String pseudoReported) {

		reportAbuseButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.animate();
		this.handlerReportAbuse = handlerReportAbuse;

		SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.GOOGLE_RECAPTCHA_SITE_KEY))
				.addOnSuccessListener(
						this,
						new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
							@Override
							public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
								userResponseToken = response.getTokenResult();
								if (!TextUtils.isEmpty(userResponseToken)) {
									progressBar.setVisibility(View.GONE);
									new Check(reportAbuseButton, isProfileReported, isMediaReported,
											isMessageReported, messageReported, pseudoReported).execute();

								} else {
									reportAbuseButton.setEnabled(true);
								}
							}
						})
				.addOnFailureListener(
						this,
						new OnFailureListener() {
							@Override
							public void onFailure(Exception ex) {
								progressBar.setVisibility(View.GONE);
								goToReportAbuse(reportAbuseButton, isProfileReported, isMediaReported,
										isMessageReported, messageReported, pseudoReported);
							}
						});

	}

	/**
	 * Profile and media reports post their code in arg1 to the handler given to
	 * recaptchaVerification. A message report opens ReportAbuseMessageDialogFragment instead and
	 * posts nothing. In every case the button is re-enabled and the report counts as an action.
	 */
	private void goToReportAbuse(Button reportAbuseButton, boolean isProfileReported, boolean isMediaReported,
								 boolean isMessageReported, com.m123.chat.android.library.bean.Message messageReported, String pseudoReported) {
		Message msg = new Message();
		if (isProfileReported) {
			msg.arg1 = Constants.NOTIFICATION_CAPTCHA_REPORTABUSE_PROFILE;
		} else if (isMessageReported) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			try {
				ReportAbuseMessageDialogFragment.newInstance(messageReported, pseudoReported).show(fragmentManager, "fragment_reportabuse_message");
			} catch (Exception ex) {
			}
		} else if (isMediaReported) {
			msg.arg1 = Constants.NOTIFICATION_CAPTCHA_REPORTABUSE_MEDIA;
		}

		if (msg.arg1 > 0)
			handlerReportAbuse.sendMessage(msg);
		reportAbuseButton.setEnabled(true);
		incrCounterAction();
	}

	/**
	 * callback from the dialog gives the value of stars
	 *
	 * @param stars
	 */
	@Override
	public void onNegativeReview(int stars) {
		// Passes the star count from RatingDialog to a feedback dialog; nothing is shown while the
		// activity is finishing.
		if (!this.isFinishing()) {
			RatingFeedbackDialog ratingFeedbackDialog = new RatingFeedbackDialog(this, manager, progressBar);
			ratingFeedbackDialog.setTitle(getString(R.string.ratingFeedback_title));
			ratingFeedbackDialog.setText(getString(R.string.ratingFeedback_text));
			ratingFeedbackDialog.setPositiveButtonText(getString(R.string.ratingFeedback_positiveButton_text));
			ratingFeedbackDialog.setStars(stars);
			ratingFeedbackDialog.display();
		}

	}


	//Getter for AppPreferences
	public AppPreferences getAppPreferences() {
		return appPreferences;
	}

	/**
	 * Checks userResponseToken away from the main thread. onPreExecute shows a non-cancelable
	 * progress dialog. doInBackground sends a GET to the verify URL with the secret and the token
	 * and returns the success field as a string. onPostExecute reports only when that string is
	 * "true".
	 */
	public class Check extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;
		Button reportAbuseButton;
		boolean isProfileReported;
		boolean isMediaReported;
		boolean isMessageReported;
		com.m123.chat.android.library.bean.Message messageReported;
		String pseudoReported;

		public Check(Button reportAbuseButton, boolean isProfileReported, boolean isMediaReported,
					 boolean isMessageReported, com.m123.chat.android.library.bean.Message messageReported, String pseudoReported) {
			this.reportAbuseButton = reportAbuseButton;
			this.isProfileReported = isProfileReported;
			this.isMediaReported = isMediaReported;
			this.isMessageReported = isMessageReported;
			this.messageReported = messageReported;
			this.pseudoReported = pseudoReported;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MenuActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please Wait ");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String status = "";
				URL url = new URL(
						getString(R.string.GOOGLE_RECAPTCHA_VERIFY_URL) + "?secret="
								+ getString(R.string.GOOGLE_RECAPTCHA_SECRET_KEY)
								+ "&response="
								+ userResponseToken);

				// The connection is wrapped by Firebase Performance monitoring; it allows 6 s to
				// connect and 10 s to read.
				HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(6000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();

				int responseCode = conn.getResponseCode();
				progressDialog.dismiss();
				System.out.println(responseCode);

				InputStream inputStream = conn.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line).append("\n");
				}

				String result = stringBuilder.toString();
				try {
					// JSONObject.getString turns a boolean success value into "true" or "false"; a
					// missing field throws, which leaves status as "".
					JSONObject resultJsonObject = new JSONObject(result);
					System.out.println("Result Object :  " + resultJsonObject.toString());

					// get value from JSON Object

					status = resultJsonObject.getString("success");

				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					status = "";
				}

				// Any network or parse failure ends in "", which onPostExecute treats as not
				// verified.
				return status;

			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			try {
				// Any status other than "true" only re-enables the button.
				if (status != null && status.equals("true")) {
					goToReportAbuse(reportAbuseButton, isProfileReported, isMediaReported,
							isMessageReported, messageReported, pseudoReported);
				}
				reportAbuseButton.setEnabled(true);
			} catch (Exception ex) {
				reportAbuseButton.setEnabled(true);
				ex.printStackTrace();
			}

		}
	}

}
