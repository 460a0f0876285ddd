/*
 * Reports one received message to the moderation with a chosen reason. initComponents builds a
 * list of four reasons, and tapping a row stores that reason's text. Send refuses to start until a
 * reason is chosen. It then disables itself and runs Manager.reportAbuseMessageToModeration on a
 * worker thread with the message and the reason captured at click time, then posts an empty
 * message to a main-looper Handler. The handler hides the progress, broadcasts to the chat, shows
 * the sent alert and closes. In this file Message is the chat bean, so the Handler code writes
 * android.os.Message in full.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reports a received message to the moderation with a reason picked from a list. The Manager
 * then blocks the sender, and ChatFragment is told by the broadcast ReportAbuseMessageEvent, whose
 * extra "message" is the sender's persistent id.
 */
public class ReportAbuseMessageDialogFragment extends DialogFragment {

    /**
     * what posted by the worker thread when the report is sent.
     */
    private static final int MSG_TYPE_END = 1;

    /**
     * The chat bean, read from the arguments. The handler needs it for the sender's id.
     */
    private Message message;
    /**
     * Only shown in the text, where null is replaced by "".
     */
    private String pseudo;
    private Manager manager;
    /**
     * Filled in initComponents. Its positions match the list rows, which is how a click maps back
     * to a reason.
     */
    private List<String> reasons = new ArrayList<String>();
    /**
     * Null until a row is tapped. Send checks it before doing anything.
     */
    private String reasonSelected = null;
    private Button buttonReportAbuseSend;
    private ProgressBar progressBarWait;
    private Handler handler;

    public static ReportAbuseMessageDialogFragment newInstance(Message message, String pseudo) {
        ReportAbuseMessageDialogFragment instance = new ReportAbuseMessageDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("REPORTABUSE_MESSAGE", message);
        args.putString("REPORTABUSE_PSEUDO", pseudo);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();

        if (getArguments() != null) {
            message = getArguments().getParcelable("REPORTABUSE_MESSAGE");
            pseudo = getArguments().getString("REPORTABUSE_PSEUDO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_fragment_reportabuse_message, container, false);

        initComponents(view);
        initHandler();
        onClickListener(view);

        return view;
    }

    private void initComponents(View view) {
        TextView textViewReportAbuseTitle = view.findViewById(R.id.textViewReportAbuseTitle);
        TextView textViewReportAbuseText = view.findViewById(R.id.textViewReportAbuseText);
        ListView listViewReportAbuseReason = view.findViewById(R.id.listViewReportAbuseReason);
        Button buttonReportAbuseCancel = view.findViewById(R.id.buttonReportAbuseCancel);
        buttonReportAbuseSend = view.findViewById(R.id.buttonReportAbuseSend);
        progressBarWait = view.findViewById(R.id.progressBarWait);
        ViewUtils.activeProgressBar(progressBarWait, false);

        textViewReportAbuseText.setText(getString(R.string.reportAbuseMessageText, pseudo != null ? pseudo : ""));

        // The reason text, not its index, is sent to the moderation.
        reasons.add(getString(R.string.reportAbuseReason1));
        reasons.add(getString(R.string.reportAbuseReason2));
        reasons.add(getString(R.string.reportAbuseReason3));
        reasons.add(getString(R.string.reportAbuseReason4));
        // The adapter wraps the same list, so row n shows reasons.get(n).
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(), R.layout.simple_list_item_single_choice_hint_text, reasons);
        listViewReportAbuseReason.setAdapter(adapter);
        // Single choice keeps the tapped row checked, but the reason that is sent comes from the
        // click listener below.
        listViewReportAbuseReason.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewReportAbuseReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // A new tap replaces the earlier choice. For example, tapping the third row stores
                // the text of reportAbuseReason3.
                reasonSelected = reasons.get(position);
            }
        });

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
                // With no choice, nothing is sent and the button stays enabled.
                if (reasonSelected == null) {
                    ViewUtils.alert(getString(R.string.reportAbuseReasonEmpty));
                    return;
                }
                buttonReportAbuseSend.setEnabled(false);
                ViewUtils.activeProgressBar(progressBarWait, true);
                // Copied into a final so the thread sends the reason chosen at click time, even if
                // another row is tapped meanwhile.
                final String reason = reasonSelected;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.reportAbuseMessageToModeration(message, reason);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Posted after the call returns or throws an Exception, so the handler
                        // runs either way. The outcome itself is not passed on.
                        handler.sendEmptyMessage(MSG_TYPE_END);
                    }
                }).start();
            }
        });
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Checks what because the thread used sendEmptyMessage, which sets only that
                // field.
                if (msg.what == MSG_TYPE_END) {
                    ViewUtils.activeProgressBar(progressBarWait, false);
                    // The broadcast is skipped when the fragment is detached, but the alert and
                    // dismiss below still run.
                    if (getActivity() != null) {
                        Intent intent = new Intent("com.m123.chat.android.library.ReportAbuseMessageEvent");
                        intent.putExtra("message", message.getSenderPersistentIdentification());
                        getActivity().sendBroadcast(intent);
                    }
                    ViewUtils.alert(ChatApplication.getInstance().getString(R.string.reportAbuseSent));
                    // dismiss can throw once the fragment is detached, for example after cancel.
                    // The try lets a late result end quietly.
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }
}
