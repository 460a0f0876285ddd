package com.m123.chat.android.library.view.alertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.m123.chat.android.library.R;

/**
 * Base of the app's own alert dialogs: a title, an HTML text and a positive button whose tap is
 * handed to {@link #onPositiveButtonListener()}. Subclasses add their views and buttons in
 * {@link #createBuilder()}.
 */
public abstract class Dialog {

    protected final Context context;
    protected String title;
    protected String text;
    protected String positiveButtonText;

    public Dialog(Context context) {
        this.context = context;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    /**
     * Same as {@link #setDialogTitle(String)}, the name the subclasses' callers use.
     */
    public void setTitle(String title) {
        setDialogTitle(title);
    }

    /**
     * The text may hold HTML markup.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    /**
     * Shows the dialog.
     */
    public void display() {
        build();
    }

    /**
     * Creates and shows the dialog. Nothing is shown when the context is a finishing activity.
     *
     * @return the dialog shown, or null
     */
    protected AlertDialog build() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        AlertDialog alertDialog = createBuilder().create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * The builder with the title, the text and the positive button. The dialog can be closed with
     * back or by a tap outside; only the positive button calls onPositiveButtonListener.
     */
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.StandardAlertDialog);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(text)) {
            builder.setMessage(Html.fromHtml(text));
        }
        builder.setCancelable(true);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveButtonListener();
            }
        });
        return builder;
    }

    /**
     * Called when the positive button is tapped, before the dialog closes.
     */
    public abstract void onPositiveButtonListener();
}
