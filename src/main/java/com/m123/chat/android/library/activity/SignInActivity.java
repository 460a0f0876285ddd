/*
 * Base sign-in screen that runs the manager's sign-in off the main thread and turns each outcome
 * into a Message with a code in arg1. That message is replayed on the main thread through a
 * handler that holds the activity only weakly. signInUser and checkActivationReminderCountThread
 * both end in sendMessage. WeakRefHandler.handleMessage then calls updateViewInternal, which hides
 * the progress bar, navigates or toasts for its own codes, and then passes every message to the
 * subclass's updateView. Subclasses supply progressBar, signInComplete and updateView. onCreate
 * must run first, because it builds the handler, preferences and manager the rest uses.
 */
package com.m123.chat.android.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public abstract class SignInActivity extends FragmentActivity {

	// handler and messages channel
	protected final static int MSG_TYPE_END = 1;
	/**
	 * Private, yet subclasses still receive messages with these codes in updateView after
	 * updateViewInternal has acted on them.
	 */
	private final static int MSG_TYPE_GO_TO_MENU_ACTIVITY = 2;
	private final static int MSG_TYPE_GO_TO_VIP_ENTRANCE_ACTIVITY = 3;
	/**
	 * Codes 4 to 7 fall to the default branch of updateViewInternal, so only the subclass's
	 * updateView acts on them.
	 */
	protected final static int MSG_TYPE_GO_TO_NEXT_ACTIVITY = 4;
	protected final static int MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED = 5;
	protected final static int MSG_TYPE_DIALOG_SUBSCRIPTION_ON_HOLD = 6;
	protected final static int MSG_TYPE_VIEWS_ENABLED = 7;
	protected static final int MSG_TYPE_TOAST = 8;

	/**
	 * Null until onCreate calls initHandler; sendMessage and sendMessageDelayed drop messages
	 * while it is null.
	 */
	protected WeakRefHandler weakRefHandler;

	protected ProgressBar progressBar;

	protected FirebaseAnalytics firebaseAnalytics;
	protected AppPreferences appPreferences;
	protected Manager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Preferences are opened on the application context, so they do not hold this activity.
		appPreferences = new AppPreferences(ChatApplication.getContext());
		this.manager = ChatApplication.getInstance().getManager();
		initHandler();
	}

	/**
	 * Trampoline runs the callback on the current thread, which is the io thread, so every UI
	 * effect is posted as a Message; AutoDispose drops the callback at the matching lifecycle end
	 * event. A VIP action or an abort goes to VIP entrance. Success goes to the menu, unless the
	 * reminder count is 4 or -4, which logs out and sends the deleted-profile dialog code. A
	 * failed result toasts its response code, and a throwable toasts code 1. messageEnd is queued
	 * last in every branch, after any navigation message.
	 */
	protected void signInUser(boolean isAutoLogin) {
		this.manager.signInUser(appPreferences, isAutoLogin, null)
		            .subscribeOn(Schedulers.io())
		            .observeOn(Schedulers.trampoline())
		            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
		            .subscribe((result, throwable) -> {
			           if (throwable == null && !result.isAbort()) {
			               if (result.is(Constants.ACTION_VIP_ENTRANCE)) {
								messageVipEntrance();
							} else if (result.isSuccess()) {
			                   AnalyticsUtils.trackLoginEvent(firebaseAnalytics, "auto_login");
			                   // With an advantage subscribed, the reminder count is not read at
			                   // all.
			                   if(manager.isAtLeastOneAdvantageSubscribed()){
								   Message msg = new Message();
								   msg.arg1 = MSG_TYPE_GO_TO_MENU_ACTIVITY;
								   sendMessage(msg);
			                   } else {
			                       // Read synchronously on this io thread, unlike
			                       // checkActivationReminderCountThread, which starts its own
			                       // thread.
			                       int reminderCount = getActivationReminderCount();
			                       if (reminderCount == 4 || reminderCount == -4) {
	                               // logout because of checks at client side
									   this.manager.logout();
			                           Message msg = new Message();
			                           msg.arg1 = MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED;
			                           sendMessage(msg);
			                       } else {
			                           Message msg = new Message();
			                           msg.arg1 = MSG_TYPE_GO_TO_MENU_ACTIVITY;
			                           sendMessage(msg);
			                       }
			                   }
			               } else {
			            	   // For example, response code 2007 toasts passwordError, while code
			            	   // 0 toasts nothing.
			            	   updateErrorMessage( result.getResponseCode() );
			               }
			           } else if (result != null && result.isAbort()) {
			               messageVipEntrance();
						} else if (throwable != null) {
			               // Code 1 maps to the httpFailure string.
			               updateErrorMessage(1);
						}
			           messageEnd();
		            });
	}

	/**
	 * Maps a response code to a localized message and posts it as a toast message. Code 0 yields
	 * an empty string and so no toast; unlisted codes fall back to accountUnknown; 2095 and 2096
	 * share profileDeleted. getString runs on the calling thread, and only the display moves to
	 * the main thread.
	 */
	private void updateErrorMessage(int responseCode){
		String errorMessage="";
		switch (responseCode) {
			case 0:
				errorMessage = "";
				break;
			case 1:
				errorMessage = getString(R.string.httpFailure);
				break;
			case 2:
				errorMessage = getString(R.string.noInternetAccessExplanation);
				break;
			case 2007:
				errorMessage = getString(R.string.passwordError);
				break;
			case 2011:
				errorMessage = getString(R.string.loginError);
				break;
			case 2013:
				errorMessage = getString(R.string.passwordNotMatch);
				break;
			case 2033:
				errorMessage = getString(R.string.accountUnknown);
				break;
			case 2098:
				errorMessage = getString(R.string.activationAccountNotActivated);
				break;
			case 2095:
				errorMessage = getString(R.string.profileDeleted);
				break;
			case 2096:
				errorMessage = getString(R.string.profileDeleted);
				break;
			default:
				errorMessage = getString(R.string.accountUnknown);
				break;
		}
		if (!TextUtils.isEmpty(errorMessage)) {
			Message msg = new Message();
			msg.arg1 = MSG_TYPE_TOAST;
			msg.obj = errorMessage;
			sendMessage(msg);
		}
	}

	/**
	 * Shows the progress bar on the UI thread, then reads the reminder count on a new thread. If
	 * the count is 4 or -4 it logs out and posts the deleted-profile dialog code; otherwise it
	 * posts the menu code. If reading throws, the count stays 0 and the user goes to the menu. No
	 * END message is sent here.
	 */
	protected void checkActivationReminderCountThread(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils.activeProgressBar(progressBar, true);
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// get activation count for reminder
				int reminderCount = 0;
				try {
					reminderCount = manager.getActivationProfileReminderCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// according to reminder count value, show the dialog or go to menu
				Message msg = new Message();
				if (reminderCount == 4 || reminderCount == -4) {
					manager.logout();
					msg.arg1 = MSG_TYPE_DIALOG_ACTIVATION_ACCOUNT_PROFILE_DELETED;
				} else {
					msg.arg1 = MSG_TYPE_GO_TO_MENU_ACTIVITY;
				}
				sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * Unlike the thread version, exceptions from the manager propagate to the caller, which in
	 * signInUser is the subscribe callback.
	 */
	protected int getActivationReminderCount(){
		return manager.getActivationProfileReminderCount();
	}


	/**
	 * Called on the main thread for MSG_TYPE_GO_TO_MENU_ACTIVITY; being package-private and
	 * abstract, it can only be implemented by subclasses in this package.
	 */
	abstract void signInComplete();

	protected  void messageEnd() {
		Message msg = new Message();
		msg.arg1 = MSG_TYPE_END;
		sendMessage(msg);
	}

	protected void messageVipEntrance() {
		Message msg = new Message();
		msg.arg1 = MSG_TYPE_GO_TO_VIP_ENTRANCE_ACTIVITY;
		sendMessage(msg);
	}

	@SuppressWarnings("WeakerAccess")
    protected void sendMessage(Message mess){
		// Posts to the main-looper handler; the message is silently dropped if the handler does
		// not exist yet.
		if (getHandler() != null) {
			getHandler().sendMessage(mess);
		}
	}

	protected void sendMessageDelayed(Message mess, long millis){
		if (getHandler() != null) {
			getHandler().sendMessageDelayed(mess, millis);
		}
	}

	/**
	 * On first creation builds the handler; if one already exists, it is repointed at this
	 * instance so pending messages reach it.
	 */
	private void initHandler(){
		if (weakRefHandler == null) {
			weakRefHandler = new WeakRefHandler(SignInActivity.this);
		} else {
			weakRefHandler.setTarget(SignInActivity.this);
		}
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
	 * message. It keeps only a weak reference, so a queued message does not keep a finished
	 * activity alive; once the activity is collected, messages are dropped.
	 */
	protected static class WeakRefHandler extends Handler {
	    private WeakReference<SignInActivity> weakReference;

	    private WeakRefHandler(SignInActivity activity) {
			super(Looper.getMainLooper());
	        weakReference = new WeakReference<>(activity);
	    }

		private void setTarget(SignInActivity target){
			// Clears the old reference first so the previous activity is no longer reachable
			// through this handler.
			weakReference.clear();
			weakReference = new WeakReference<>(target);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SignInActivity activity = weakReference.get();
			if (activity != null) {
				activity.updateViewInternal(msg);
			}
		}
	}

	protected Handler getHandler(){
		return weakRefHandler;
	}

	/**
	 * Acts on codes END, GO_TO_MENU, GO_TO_VIP_ENTRANCE and TOAST, then hands every message, null
	 * included, to updateView, which therefore runs after any navigation started here.
	 */
	void updateViewInternal(Message message){
		if (message != null) {
			switch (message.arg1) {
			case MSG_TYPE_END:
				ViewUtils.activeProgressBar(progressBar, false);
				break;
			case MSG_TYPE_GO_TO_MENU_ACTIVITY:
				signInComplete();
				break;
			case MSG_TYPE_GO_TO_VIP_ENTRANCE_ACTIVITY:
				goToVIPEntranceActivity();
				break;
			case MSG_TYPE_TOAST:
				if (message.obj != null) {
					// obj is set to a String by updateErrorMessage; any other type under this code
					// would throw ClassCastException at the cast.
					ViewUtils.alert(((String) message.obj).toString());
				}
				break;
			default:
				break;
			}
		}

		updateView(message);
	}

	private void goToVIPEntranceActivity(){
		goToActivity(VipEntranceActivity.class);
	}

	protected void goToMenuActivity(){
		goToActivity(MenuActivity.class);
	}

	protected void goToCreateAccountActivity(){
		goToActivity(CreateAccountActivity.class);
	}

	/**
	 * Hides the progress bar, starts the target from the application context, applies the slide
	 * animation right after startActivity, and finishes this activity so Back does not return to
	 * sign-in.
	 */
	protected void goToActivity(Class<?> activityToGo){
		ViewUtils.activeProgressBar(progressBar, false);
		startActivity(new Intent(ChatApplication.getContext(), activityToGo));
		overridePendingTransition( R.anim.pull_in_right, R.anim.push_out_left);
		finish();
	}

	abstract void updateView(Message message);

}
