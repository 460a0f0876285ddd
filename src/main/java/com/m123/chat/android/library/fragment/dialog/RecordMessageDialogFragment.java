/*
 * Records a voice message with MediaRecorder into a cache file and uploads it on a worker thread.
 * The record button toggles between startRecording and stopRecording, and asks for the microphone
 * permission first when it is missing; a stop with data enables send. Send hands the file to
 * Manager.uploadSound, and a main-looper Handler reads the result code together with the Manager's
 * uploaded list. It then either broadcasts and closes, or alerts and allows a retry. The recording
 * flag, the recorder and the file are shared with the lifecycle callbacks: onStop ends a running
 * recording, and onDestroy frees the recorder and deletes the file.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen laid over the chat to record a voice message. The sound is uploaded with
 * Manager.uploadSound, which keeps the uploaded content in the Manager, and the broadcast
 * SoundUploadedEvent tells ChatFragment to send it. The screen then closes.
 */
public class RecordMessageDialogFragment extends Fragment {

    /**
     * arg1 posted by the upload thread; arg2 carries the request's error code.
     */
    private static final int MSG_TYPE_END_UPLOAD = 1;

    /**
     * Stays null when no arguments were given. It is only used for the title.
     */
    private User user;
    private Manager manager;
    private TextView textViewRecordMessageState;
    private Button buttonRecordMessageRecord;
    private Button buttonRecordMessageSend;
    private ProgressBar progressBarWait;
    /**
     * Non-null only from startRecording until releaseRecorder, which sets it back to null so a
     * second release does nothing.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Uses the same cache path for every recording, so a new recording overwrites the last one.
     * Written in startRecording, read at upload and deleted in onDestroy.
     */
    private File soundFile;
    /**
     * True only after start succeeded and until stopRecording. It decides whether the record
     * button stops or starts.
     */
    private boolean recording = false;
    private Handler handler;
    /**
     * Registered in onCreate because registerForActivityResult must be called before the fragment
     * is started.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    public static RecordMessageDialogFragment newInstance(User user) {
        RecordMessageDialogFragment instance = new RecordMessageDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("USER", user);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();

        if (getArguments() != null) {
            user = getArguments().getParcelable("USER");
        }

        // The callback only starts recording when RECORD_AUDIO is granted. A refusal shows an
        // explanation and leaves the screen idle.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean granted) {
                if (granted) {
                    startRecording();
                } else {
                    // The string comes from the application instead of the fragment, so the lookup
                    // does not need the fragment to be attached.
                    ViewUtils.alert(ChatApplication.getInstance().getString(R.string.recordMessagePermission));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_message, container, false);

        initComponents(view);
        // initHandler comes before the listeners because the send button's upload thread posts to
        // handler.
        initHandler();
        onClickListener(view);

        return view;
    }

    private void initComponents(View view) {
        TextView textViewRecordMessageTitle = view.findViewById(R.id.textViewRecordMessageTitle);
        textViewRecordMessageState = view.findViewById(R.id.textViewRecordMessageState);
        buttonRecordMessageRecord = view.findViewById(R.id.buttonRecordMessageRecord);
        buttonRecordMessageSend = view.findViewById(R.id.buttonRecordMessageSend);
        Button buttonRecordMessageCancel = view.findViewById(R.id.buttonRecordMessageCancel);
        progressBarWait = view.findViewById(R.id.progressBarWait);
        ViewUtils.activeProgressBar(progressBarWait, false);

        if (user != null && user.getNickname() != null) {
            textViewRecordMessageTitle.setText(getString(R.string.recordMessageTitleTo, user.getNickname()));
        }
        textViewRecordMessageState.setText(getString(R.string.recordMessageStateIdle));
        // Send stays disabled until a recording has stopped with data.
        buttonRecordMessageSend.setEnabled(false);

        List<TextView> listTextView = new ArrayList<TextView>(Arrays.asList(textViewRecordMessageTitle, textViewRecordMessageState,
                buttonRecordMessageRecord, buttonRecordMessageSend, buttonRecordMessageCancel));
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();
    }

    private void onClickListener(View view) {
        buttonRecordMessageRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while recording stops it. Otherwise the permission is checked now and only
                // requested when missing.
                if (recording) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                }
            }
        });

        buttonRecordMessageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSound();
            }
        });

        view.findViewById(R.id.buttonRecordMessageCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void startRecording() {
        soundFile = new File(requireContext().getCacheDir(), "voice_message.3gp");
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start. Calling them in another order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(soundFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Any failure during setup or start frees the recorder and leaves recording false, so
            // the button still offers to start.
            e.printStackTrace();
            releaseRecorder();
            ViewUtils.alert(ChatApplication.getInstance().getString(R.string.recordMessageError));
            return;
        }
        recording = true;
        buttonRecordMessageRecord.setText(getString(R.string.recordMessageStop));
        // A new recording disables send, because the earlier file is being overwritten.
        buttonRecordMessageSend.setEnabled(false);
        textViewRecordMessageState.setText(getString(R.string.recordMessageStateRecording));
    }

    private void stopRecording() {
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped too soon after the start: nothing was recorded.
            recorded = false;
        }
        // The recorder is freed in both cases, so startRecording always builds a fresh one.
        releaseRecorder();
        recording = false;
        buttonRecordMessageRecord.setText(getString(R.string.recordMessageRecord));
        // Send is only enabled when stop succeeded. A failed stop goes back to the idle text.
        buttonRecordMessageSend.setEnabled(recorded);
        textViewRecordMessageState.setText(getString(recorded ? R.string.recordMessageStateRecorded : R.string.recordMessageStateIdle));
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // A released recorder can't be used again. Setting it to null lets later calls here
            // and in startRecording's error path do nothing.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void uploadSound() {
        // Both buttons are locked so a new recording cannot overwrite the file while it is being
        // uploaded.
        buttonRecordMessageRecord.setEnabled(false);
        buttonRecordMessageSend.setEnabled(false);
        ViewUtils.activeProgressBar(progressBarWait, true);
        // The description and the file are captured in finals on the UI thread, so the worker
        // thread never reads the fragment's fields.
        final String description = getString(R.string.voiceMessage);
        final File file = soundFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to failure, so an exception is reported to the handler the same way as
                // a refused upload.
                int errorCode = Constants.HTTP_RESPONSE_CODE_FAILURE;
                try {
                    errorCode = manager.uploadSound(description, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_END_UPLOAD;
                msg.arg2 = errorCode;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == MSG_TYPE_END_UPLOAD) {
                    ViewUtils.activeProgressBar(progressBarWait, false);
                    // Success needs both the OK code and at least one entry in the Manager's
                    // uploaded list. An OK code with a null or empty list is handled as a failure.
                    if (msg.arg2 == Constants.HTTP_RESPONSE_CODE_OK && manager.getContentsUploaded() != null && manager.getContentsUploaded().size() > 0) {
                        if (getActivity() != null) {
                            // The broadcast carries no extra, so its receiver has to read the
                            // uploaded content from the Manager.
                            getActivity().sendBroadcast(new Intent("com.m123.chat.android.library.SoundUploadedEvent"));
                        }
                        close();
                    } else {
                        ViewUtils.alert(ChatApplication.getInstance().getString(R.string.httpFailure));
                        // Both buttons come back on failure, so the same file can be sent again or
                        // replaced by a new recording.
                        buttonRecordMessageRecord.setEnabled(true);
                        buttonRecordMessageSend.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * ChatFragment added this screen with a back stack entry.
     */
    private void close() {
        // popBackStack is skipped once the fragment is detached. The IllegalStateException it
        // throws after the state is saved is caught, so a late result cannot crash the close.
        if (isAdded()) {
            try {
                getParentFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends a running recording, so the microphone is not held in the
        // background.
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees any recorder that was never stopped and deletes the cache file, whether or not it
        // was uploaded.
        releaseRecorder();
        if (soundFile != null) {
            soundFile.delete();
        }
    }
}
