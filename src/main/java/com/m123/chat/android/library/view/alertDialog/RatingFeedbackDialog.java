package com.m123.chat.android.library.view.alertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.ViewUtils;

/**
 * Asks the user who gave a low rating what could be better, and sends the answer to the support
 * mail (Manager.sendMailHotline) with the number of stars and the device details, in the order
 * ContactHotlineDialogFragment uses.
 */
public class RatingFeedbackDialog extends Dialog {

    private final Activity activity;
    private final Manager manager;
    private final ProgressBar progressBar;
    private int stars;
    private EditText editTextFeedback;

    public RatingFeedbackDialog(Activity activity, Manager manager, ProgressBar progressBar) {
        super(activity);
        this.activity = activity;
        this.manager = manager;
        this.progressBar = progressBar;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    @Override
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = super.createBuilder();

        editTextFeedback = new EditText(activity);
        editTextFeedback.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editTextFeedback.setMinLines(3);
        builder.setView(editTextFeedback);

        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        return builder;
    }

    /**
     * Sends the feedback on a worker thread while the progress bar shows. An empty answer sends
     * nothing.
     */
    @Override
    public void onPositiveButtonListener() {
        final String feedback = editTextFeedback != null ? editTextFeedback.getText().toString().trim() : "";
        if (TextUtils.isEmpty(feedback)) {
            return;
        }

        final String mail = manager.getUser() != null ? manager.getUser().getMail() : null;
        final String hotlineMail = activity.getString(R.string.hotlineMail);
        final String appName = activity.getString(R.string.app_name);
        String version = null;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is sent empty.
        }
        final String appVersion = version;

        ViewUtils.activeProgressBar(progressBar, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.sendMailHotline(
                            mail,
                            hotlineMail,
                            stars + "/5",
                            feedback,
                            appName,
                            appVersion,
                            MobileUtils.getMobileIdentifier(),
                            MobileUtils.getScreenSizeInPx(),
                            MobileUtils.getScreenDensityName(),
                            MobileUtils.getAndroidVersion(),
                            MobileUtils.getModelInformations(),
                            MobileUtils.getNetworkClass());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.activeProgressBar(progressBar, false);
                    }
                });
            }
        }).start();
    }
}
