/*
 * Confirms and performs the deletion of the signed-in account. The confirm button locks the dialog
 * and starts a worker thread that calls Manager.deleteProfile. The thread posts the resulting code
 * to a main-looper Handler built in onCreateView. That handler either alerts and closes, or sends
 * the DeleteProfileEvent broadcast. initHandler runs before the listeners are set, so the handler
 * exists before any click can start the thread.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Confirmation of the account deletion. Once the server has deleted the account, the broadcast
 * DeleteProfileEvent makes MenuActivity forget the identifiers and disconnect to the home screen.
 * A refused deletion shows httpFailure and closes the dialog: the user stays signed in.
 */
public class DeleteProfileDialogFragment extends DialogFragment {

    /**
     * arg1 posted by the worker thread when the deletion is sent, with its error code in arg2.
     */
    private static final int MSG_TYPE_END = 1;

    private Manager manager;
    private Button buttonDeleteProfileCancel;
    private Button buttonDeleteProfileConfirm;
    private ProgressBar progressBarWait;
    /**
     * Bound to the main looper, so the worker thread's result is applied to the views on the UI
     * thread.
     */
    private Handler handler;

    public static DeleteProfileDialogFragment newInstance() {
        return new DeleteProfileDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_fragment_delete_profile, container, false);

        // The order matters: the handler must exist before the confirm listener can start a thread
        // that posts to it.
        initComponents(view);
        initHandler();
        onClickListener();

        return view;
    }

    private void initComponents(View view) {
        TextView textViewDeleteProfileTitle = view.findViewById(R.id.textViewDeleteProfileTitle);
        TextView textViewDeleteProfileText = view.findViewById(R.id.textViewDeleteProfileText);
        buttonDeleteProfileCancel = view.findViewById(R.id.buttonDeleteProfileCancel);
        buttonDeleteProfileConfirm = view.findViewById(R.id.buttonDeleteProfileConfirm);
        progressBarWait = view.findViewById(R.id.progressBarWait);
        // Starts hidden and is only shown while the deletion is in flight.
        ViewUtils.activeProgressBar(progressBarWait, false);

        List<TextView> listTextView = new ArrayList<TextView>(Arrays.asList(textViewDeleteProfileTitle, textViewDeleteProfileText, buttonDeleteProfileCancel, buttonDeleteProfileConfirm));
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();
    }

    private void onClickListener() {
        buttonDeleteProfileCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buttonDeleteProfileConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here the dialog stays until MenuActivity finishes, or a refused deletion closes it.
                setCancelable(false);
                // Disabling both buttons stops a second tap from starting a second deletion
                // thread.
                buttonDeleteProfileCancel.setEnabled(false);
                buttonDeleteProfileConfirm.setEnabled(false);
                ViewUtils.activeProgressBar(progressBarWait, true);
                // The analytics event is only logged when MenuActivity is the host. Other hosts
                // skip it without failing.
                if (getActivity() instanceof MenuActivity) {
                    ((MenuActivity) getActivity()).getFirebaseAnalytics().logEvent("settings_account_delete", null);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts as the failure code, so an exception thrown by deleteProfile
                        // still reaches the handler as a refusal.
                        int errorCode = Constants.HTTP_RESPONSE_CODE_FAILURE;
                        try {
                            errorCode = manager.deleteProfile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // arg1 marks the end of the call, and arg2 carries the code that the main
                        // thread compares with HTTP_RESPONSE_CODE_OK.
                        Message msg = new Message();
                        msg.arg1 = MSG_TYPE_END;
                        msg.arg2 = errorCode;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A result that arrives after the fragment is detached is dropped, because
                // getString and sendBroadcast need the activity.
                if (msg.arg1 == MSG_TYPE_END && getActivity() != null) {
                    // Any code other than OK counts as refused, including the default failure code
                    // left by an exception.
                    if (msg.arg2 != Constants.HTTP_RESPONSE_CODE_OK) {
                        ViewUtils.alert(getString(R.string.httpFailure));
                        dismiss();
                        return;
                    }
                    // Success does not dismiss anything here. The dialog stays open with its
                    // buttons disabled and waits for the receiver of this broadcast.
                    getActivity().sendBroadcast(new Intent("com.m123.chat.android.library.DeleteProfileEvent"));
                }
            }
        };
    }
}
