/*
 * Confirms a report to the moderation and sends it on a worker thread. onCreate reads the user and
 * the optional content from the arguments; whether content is present chooses the title and text.
 * Both values go unchanged to Manager.reportAbuseToModeration. After that call returns or throws
 * an Exception, the thread posts MSG_TYPE_END to a main-looper Handler, which hides the progress,
 * shows the sent alert and closes the dialog.
 */
package com.m123.chat.android.library.fragment.dialog;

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

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks to confirm the report of a user to the moderation: the profile when no content is given,
 * otherwise that content (a picture of the user's album).
 */
public class ReportAbuseDialogFragment extends DialogFragment {

    /**
     * arg1 posted by the worker thread when the report is sent.
     */
    private static final int MSG_TYPE_END = 1;

    /**
     * May be null. In that case the text gets an empty nickname and null is passed on to the
     * Manager.
     */
    private User user;
    /**
     * Null means the profile itself is reported; otherwise this content is reported.
     */
    private Content content;
    private Manager manager;
    private Button buttonReportAbuseSend;
    private ProgressBar progressBarWait;
    /**
     * Created in onCreateView before the send listener is set, because the send thread posts to
     * it.
     */
    private Handler handler;

    public static ReportAbuseDialogFragment newInstance(User user, Content content) {
        ReportAbuseDialogFragment instance = new ReportAbuseDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("REPORTABUSE_USER", user);
        // A null content is stored as null, and onCreate reads it back to choose the profile
        // wording.
        args.putParcelable("REPORTABUSE_CONTENT", content);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();

        if (getArguments() != null) {
            user = getArguments().getParcelable("REPORTABUSE_USER");
            content = getArguments().getParcelable("REPORTABUSE_CONTENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_fragment_reportabuse, container, false);

        initComponents(view);
        initHandler();
        onClickListener(view);

        return view;
    }

    private void initComponents(View view) {
        TextView textViewReportAbuseTitle = view.findViewById(R.id.textViewReportAbuseTitle);
        TextView textViewReportAbuseText = view.findViewById(R.id.textViewReportAbuseText);
        Button buttonReportAbuseCancel = view.findViewById(R.id.buttonReportAbuseCancel);
        buttonReportAbuseSend = view.findViewById(R.id.buttonReportAbuseSend);
        progressBarWait = view.findViewById(R.id.progressBarWait);
        ViewUtils.activeProgressBar(progressBarWait, false);

        // For example, a user with no nickname gives "" to the format string instead of null.
        String pseudo = user != null && user.getNickname() != null ? user.getNickname() : "";
        if (content == null) {
            textViewReportAbuseTitle.setText(getString(R.string.reportAbuseProfileTitle));
            textViewReportAbuseText.setText(getString(R.string.reportAbuseProfileText, pseudo));
        } else {
            textViewReportAbuseTitle.setText(getString(R.string.reportAbuseMediaTitle));
            textViewReportAbuseText.setText(getString(R.string.reportAbuseMediaText, pseudo));
        }

        List<TextView> listTextView = new ArrayList<TextView>(Arrays.asList(textViewReportAbuseTitle, textViewReportAbuseText, buttonReportAbuseCancel, buttonReportAbuseSend));
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();
    }

    private void onClickListener(View view) {
        view.findViewById(R.id.buttonReportAbuseCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buttonReportAbuseSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only send is disabled. Cancel stays active, so the dialog can close while the
                // report is still in flight.
                buttonReportAbuseSend.setEnabled(false);
                ViewUtils.activeProgressBar(progressBarWait, true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions are only printed, and the user still sees the report as sent.
                        try {
                            manager.reportAbuseToModeration(user, content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.arg1 = MSG_TYPE_END;
                        // No arg2 is set because the handler does not read any result.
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
                if (msg.arg1 == MSG_TYPE_END) {
                    ViewUtils.activeProgressBar(progressBarWait, false);
                    // The string comes from the application instead of the fragment, so it
                    // resolves even after cancel has detached the dialog.
                    ViewUtils.alert(ChatApplication.getInstance().getString(R.string.reportAbuseSent));
                    // dismiss can throw once the fragment is no longer attached, for example after
                    // cancel. The try lets such a late result end quietly.
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }
}
