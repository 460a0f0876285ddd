/*
 * Collects a contact reason, a reply address and a message, validates them, and sends them with
 * device details to the hotline through Manager.sendMailHotline. A tap on send first clears the
 * previous error highlight, then validates the form. When the network is available, it disables
 * the button, shows progress and starts a worker thread. The worker reads the device details and
 * the form, calls the manager, and posts an end message with the result code to a main-looper
 * handler, whose updateView restores the controls and dismisses on success. textViewError and
 * editTextError carry the failing field from validateForm to displayError.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ConnectivityUtils;
import com.m123.chat.android.library.utils.KeyboardUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog where the user picks a reason and enters a mail and a message. The mail is sent on a
 * background thread, and the dialog closes when the server has accepted it.
 */
public class ContactHotlineDialogFragment extends DialogFragment {

	/**
	 * arg1 posted by the worker thread when sending ends, whether it succeeded or not; arg2 holds
	 * the server's result code, or HTTP_RESPONSE_CODE_FAILURE when the send threw.
	 */
	private static final int MSG_TYPE_END = 1;

	private ListView listViewContactHotlineReason;
	private EditText edittextContactHotlineMail;
	private TextView textViewContactHotlineMessage;
	/**
	 * Label and field of the last failed check. validateForm sets them, displayError reads them,
	 * and resetDisplayError restores their normal look and sets both back to null before each
	 * validation.
	 */
	private TextView textViewError;
	private TextView textViewContactHotlineMail;
	private EditText edittextContactHotlineMessage;
	private EditText editTextError;
	private Button btnContactHotlineSend;
	private ProgressBar progressBarWait;
	/**
	 * The list rows follow this order, so a clicked position maps straight to its text.
	 * initComponents adds four or five entries, depending on isAdvantageAvailableOnApp.
	 */
	private List<String> reasons = new ArrayList<String>();
	private WeakRefHandler weakRefHandler;
	private Manager manager;
	/**
	 * Stays null until a row is clicked, and validateForm rejects an empty value.
	 */
	private String reasonSelected = null;
	private String appName;
	private String appVersion;
	private String mobileIdentifier;
	private String mobileResolutionScreen;
	private String mobileDensityScreen;
	private String sdkVersion;
	private String mobileModel;
	private String mobileConnectionType;
	/**
	 * When false, the mail field is locked and filled from the current user's mail. The
	 * no-argument newInstance leaves it false.
	 */
	private boolean editEmail = false;

	public static ContactHotlineDialogFragment newInstance() {
		return new ContactHotlineDialogFragment();
	}

	public static ContactHotlineDialogFragment newInstance(boolean editMail) {
		ContactHotlineDialogFragment instance = new ContactHotlineDialogFragment();

		Bundle args = new Bundle();
		args.putBoolean("EDIT_MAIL", editMail);

		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = ChatApplication.getInstance().getManager();

		if(getArguments() != null) {
			 editEmail = getArguments().getBoolean("EDIT_MAIL");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		try {
			if (getDialog() != null) {
				if (getDialog().getWindow() != null) {
					getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				}
			}
		} catch (NullPointerException npe) {
		}
		View view = inflater.inflate(R.layout.dialog_fragment_contacthotline, container);
		initComponents(view);
		initHandler();
		// loadUserMail needs editEmail from onCreate and the mail field found by initComponents,
		// so it must run after both.
		loadUserMail();
        onClickListener();

		return view;
	}

	private void initComponents(View view) {
		TextView textViewContactHotlineTitle = (TextView) view.findViewById(R.id.textViewContactHotlineTitle);
		TextView textViewContactHotlineReason = (TextView) view.findViewById(R.id.textViewContactHotlineReason);
		textViewContactHotlineMail = (TextView) view.findViewById(R.id.textViewContactHotlineMail);
		textViewContactHotlineMessage = (TextView) view.findViewById(R.id.textViewContactHotlineMessage);
		edittextContactHotlineMail = (EditText)view.findViewById(R.id.edittextContactHotlineMail);
		edittextContactHotlineMessage = (EditText)view.findViewById(R.id.edittextContactHotlineMessage);
		btnContactHotlineSend = (Button) view.findViewById(R.id.btnContactHotlineSend);
		listViewContactHotlineReason = (ListView) view.findViewById(R.id.listViewContactHotlineReason);

		reasons.add(ChatApplication.getInstance().getString(R.string.contactHotlineReason1));
		reasons.add(ChatApplication.getInstance().getString(R.string.contactHotlineReason2));
		// Reason 3 is listed only when the manager reports the advantage as available. Without it,
		// the rows after it move up by one position.
		if(manager.isAdvantageAvailableOnApp()) {
			reasons.add(ChatApplication.getInstance().getString(R.string.contactHotlineReason3));
		}
		reasons.add(ChatApplication.getInstance().getString(R.string.contactHotlineReason4));
		reasons.add(ChatApplication.getInstance().getString(R.string.contactHotlineReason5));
		// Without an activity no adapter is set and the list has no rows, so no reason can be
		// chosen and validation fails on the reason.
		if(getActivity() != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_single_choice_hint_text, reasons);
			listViewContactHotlineReason.setAdapter(adapter);
			listViewContactHotlineReason.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		progressBarWait = (ProgressBar) view.findViewById(R.id.progressBarWait);

		textViewContactHotlineTitle.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.contactHotlineTitle)));
		btnContactHotlineSend.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.contactHotlineSend)));

		ArrayList<TextView> listTextView = new ArrayList<TextView>(Arrays.asList(textViewContactHotlineTitle, textViewContactHotlineReason, textViewContactHotlineMail, textViewContactHotlineMessage, btnContactHotlineSend));
		ViewUtils.updateTypeFace(listTextView);
		listTextView.clear();
	}

	private void onClickListener() {
		listViewContactHotlineReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {
				reasonSelected = reasons.get(position);
			}
		});

		btnContactHotlineSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetDisplayError();
				if (validateForm()) {
					// When the network is unavailable, nothing is sent, no message is shown here
					// and the button stays enabled.
					if (ConnectivityUtils.isConnectedAndAvailable()) {
						// The button stays disabled until updateView receives the end message, so
						// a second tap cannot start a second send.
						btnContactHotlineSend.setEnabled(false);
						ViewUtils.activeProgressBar(progressBarWait, true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Starts as the failure code so that an exception inside the try
								// still reports failure.
								int errorCode = Constants.HTTP_RESPONSE_CODE_FAILURE;
								try
								{
									// Device details are read on the worker thread just before
									// sending and stored in fields so the call below can pass
									// them.
									loadMobileInfos();

									errorCode = manager.sendMailHotline(
											edittextContactHotlineMail.getText().toString(),
											getString(R.string.hotlineMail),
											reasonSelected,
											edittextContactHotlineMessage.getText().toString(),
											appName,
											appVersion,
											mobileIdentifier,
											mobileResolutionScreen,
											mobileDensityScreen,
											sdkVersion,
											mobileModel,
											mobileConnectionType);
								} catch (Exception e)
								{
									// The error is only printed. The end message is still posted
									// below with the failure code, so the UI resets and keeps the
									// form open.
									e.printStackTrace();
								}

								Message msg=new Message();
								msg.arg1=MSG_TYPE_END;
								msg.arg2=errorCode;
								// Hands the result to the main looper, where WeakRefHandler calls
								// updateView. If the fragment has been collected by then, the
								// message is dropped.
								getHandler().sendMessage(msg);
							}
						}).start();
					}
				} else {
					displayError();
				}
				// Runs after every tap, valid or not. A host that is not a MenuActivity is skipped
				// by catching the cast error.
				if(getActivity() != null) {
					try {
						((MenuActivity)getActivity()).incrCounterAction();
					} catch (ClassCastException ce) {
					}
				}
			}
		});
	}

	private void resetDisplayError() {
		if (textViewError != null) {
			textViewError.setTextColor(ChatApplication.getInstance().getResources().getColor(R.color.free_entrance_title_background));
		}
		if (editTextError != null) {
			editTextError.setBackground(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.custom_shape_edittext_grey, ChatApplication.getInstance().getTheme()));
		}
		textViewError = null;
		editTextError = null;
	}

	/**
	 * Uses the views chosen by validateForm. The keyboard opens only when the failing field is
	 * empty, so an empty mail field opens it but a badly formed address does not.
	 */
	private void displayError() {
		if (textViewError != null) {
			textViewError.setTextColor(ChatApplication.getInstance().getResources().getColor(R.color.errorTextColor));
		}
		if (editTextError != null) {
			editTextError.setBackground(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.custom_shape_edittext_red, ChatApplication.getInstance().getTheme()));
			editTextError.requestFocus();
			if(TextUtils.isEmpty(editTextError.getText().toString())) {
				KeyboardUtils.open(editTextError);
			}
		}
	}

	private boolean validateForm() {
		// Checks run in the order mail, message, reason, and each runs only if the earlier ones
		// passed, so only the first problem is alerted and highlighted. A missing reason sets no
		// error field, so it shows only its alert.
		boolean valid = true;

		String mail = edittextContactHotlineMail.getText().toString();
		if (TextUtils.isEmpty(mail)) {
			valid = false;
			edittextContactHotlineMail.requestFocus();
			ViewUtils.alert(ChatApplication.getInstance().getString(R.string.emailEmpty));
			textViewError = textViewContactHotlineMail;
			editTextError = edittextContactHotlineMail;
		} else {
			Pattern pattern = Pattern.compile("^(?!.{101})[^\\W][a-zA-Z0-9_.-]+(\\.[a-zA-Z0-9_]+)*\\@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_]+)*\\.[a-zA-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(mail);
			if (!matcher.matches()) {
				valid = false;
				ViewUtils.alert(ChatApplication.getInstance().getString(R.string.emailInvalid));
				textViewError = textViewContactHotlineMail;
				editTextError = edittextContactHotlineMail;
			}
		}

		if (valid) {
			String message = edittextContactHotlineMessage.getText().toString();
			if (TextUtils.isEmpty(message)) {
				valid = false;
				edittextContactHotlineMessage.requestFocus();
				ViewUtils.alert(ChatApplication.getInstance().getString(R.string.contactHotlineMessageEmpty));
				textViewError = textViewContactHotlineMessage;
				editTextError = edittextContactHotlineMessage;
			} else {
				// A message shorter than HOTLINE_MAIL_MESSAGE_CARACTER_MAX characters is rejected,
				// so the constant works as a lower bound here.
				if (message.length() < Constants.HOTLINE_MAIL_MESSAGE_CARACTER_MAX) {
					valid = false;
					ViewUtils.alert(ChatApplication.getInstance().getString(R.string.contactHotlineMessageInvalid));
					textViewError = textViewContactHotlineMessage;
					editTextError = edittextContactHotlineMessage;
				}
			}

			if (valid) {
				if (TextUtils.isEmpty(reasonSelected)) {
					valid = false;
					ViewUtils.alert(ChatApplication.getInstance().getString(R.string.contactHotlineReasonEmpty));
				}
			}
		}
		return valid;
	}

	/*
     *	Handler WeakRef Methods
     */
	private Handler getHandler() {
		return this.weakRefHandler;
	}

	/**
	 * The handler is reused when the view is recreated and pointed at this instance, so the end
	 * message of a send still running reaches the current fragment.
	 */
	private void initHandler() {
		if (weakRefHandler == null) {
			weakRefHandler = new WeakRefHandler(this);
		} else {
			weakRefHandler.setTarget(this);
		}
	}

	/**
	 * Runs on the main thread. Re-enables sending and hides the progress bar. A send the server
	 * did not accept shows httpFailure and keeps the form with its text; otherwise confirms, then
	 * dismisses. A failing dismiss is ignored.
	 */
	private void updateView(Message msg) {
		if(msg != null) {
			if(msg.arg1 == MSG_TYPE_END) {
				btnContactHotlineSend.setEnabled(true);
				ViewUtils.activeProgressBar(progressBarWait, false);
				if (msg.arg2 != Constants.HTTP_RESPONSE_CODE_OK) {
					ViewUtils.alert(ChatApplication.getInstance().getString(R.string.httpFailure));
					return;
				}
				ViewUtils.alert(ChatApplication.getInstance().getString(R.string.contactHotlineSended));
				try {
					dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Runs on the main looper and holds the fragment weakly, so updateView touches views only on
	 * the main thread and a collected fragment is never called.
	 */
	private static class WeakRefHandler extends Handler {
		private WeakReference<ContactHotlineDialogFragment> weakReference;

		private WeakRefHandler(ContactHotlineDialogFragment fragment) {
			super(Looper.getMainLooper());
			this.weakReference = new WeakReference<ContactHotlineDialogFragment>(fragment);
		}

		private void setTarget(ContactHotlineDialogFragment fragment) {
			this.weakReference.clear();
			this.weakReference = new WeakReference<ContactHotlineDialogFragment>(fragment);
		}

		@Override
		public void handleMessage(final Message msg) {
			ContactHotlineDialogFragment fragment = weakReference.get();
			if (fragment != null) {
				fragment.updateView(msg);
			}
		}
	}

	/*
	 * 	Methods
	 */

	private void loadUserMail() {
		// Enabled, clickable and cursor all follow editEmail, so a locked field takes no input.
		edittextContactHotlineMail.setEnabled(editEmail);
		edittextContactHotlineMail.setClickable(editEmail);
    	edittextContactHotlineMail.setCursorVisible(editEmail);
		if(!editEmail) {
			// The user's mail is copied only when it is present and not empty. Otherwise the
			// locked field stays empty and validation fails on the mail.
			if (manager.getUser() != null && manager.getUser().getMail() != null && manager.getUser().getMail().length() > 0) {
				String mail = manager.getUser().getMail();
				edittextContactHotlineMail.setText(mail);
			}
		}
	}

	private void loadMobileInfos() {
		// Without an activity, every device field keeps its earlier value, which is null on a
		// first send.
		if (getActivity() != null) {
			appName = getString(R.string.app_name);
			PackageInfo pInfo = null;
			try {
				pInfo = ChatApplication.getInstance().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// When the package lookup fails, pInfo stays null and appVersion keeps its earlier
			// value.
			if (pInfo != null) {
				appVersion = pInfo.versionName;
			}
			mobileIdentifier = MobileUtils.getMobileIdentifier();
			mobileResolutionScreen = MobileUtils.getScreenSizeInPx();
			mobileDensityScreen = MobileUtils.getScreenDensityName();
			sdkVersion = MobileUtils.getAndroidVersion();
			mobileModel = MobileUtils.getModelInformations();
			mobileConnectionType = MobileUtils.getNetworkClass();
		}
	}
}
