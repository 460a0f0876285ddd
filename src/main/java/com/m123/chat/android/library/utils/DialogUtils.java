/*
 * Builds the app's AlertDialogs: plain message dialogs, dialogs wrapped around a caller's view,
 * and a full-screen blocking alert. Every builder first checks that the Activity is non-null and
 * not finishing, and returns null otherwise, so callers must check for null before calling show().
 * Each dialog is made non-cancelable and given its own key listener, so only that listener handles
 * Back, cancelling on key-up unless the caller turned that off. The forbidden-access alert
 * inflates its own layout, wires its button, hands the view to the custom-view builder and shows
 * the result itself. The other builders leave showing to the caller.
 */
package com.m123.chat.android.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class DialogUtils {

    /**
     * Create a basic AlertDialog to display information to the user
     *
     * @param title               The title of the popup
     * @param message             The message of the popup. Note that the message could be written in HTML if this string contains HTML Tags
     * @param pPositiveButtonText The text of the button of the popup
     * @return The built dialog
     */
    public static AlertDialog createStandardAlertDialog(Activity pActivity, String title, String message, String pPositiveButtonText,
                                                        DialogInterface.OnClickListener pPositiveOnClickListener, boolean pIsBackButtonDisabled) {
        // Delegates with no negative button: a null negative listener makes the full overload skip
        // setNegativeButton.
        return createStandardAlertDialog(pActivity, title, message, pPositiveButtonText, pPositiveOnClickListener, null, null,
                                         pIsBackButtonDisabled);
    }

    /**
     * Adds the negative button only when its listener is non-null, so negative text without a
     * listener shows no button. Returns null when the Activity is null or finishing.
     */
    public static AlertDialog createStandardAlertDialog(Activity pActivity, String title, String message, String pPositiveButtonText,
                                                        DialogInterface.OnClickListener pPositiveOnClickListener, String pNegativeButtonText,
                                                        DialogInterface.OnClickListener pNegativeOnClickListener, final boolean pIsBackButtonDisabled) {
        if (pActivity != null && !pActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, R.style.StandardAlertDialog);
            // The message is parsed as HTML, so tags such as bold render and plain text still
            // shows as text. setCancelable(false) turns off the framework's own Back handling,
            // leaving the key listener below as the only thing that reacts to Back.
            builder.setTitle(title)
                   .setMessage(Html.fromHtml(message))
                   .setCancelable(false)
                   .setPositiveButton(pPositiveButtonText, pPositiveOnClickListener)
                   .setOnKeyListener(new DialogInterface.OnKeyListener() {
                       @Override
                       public boolean onKey(DialogInterface pDialog, int pKeyCode, KeyEvent pEvent) {
                           // Acts only on the key-up of a Back press that was not cancelled, so
                           // one press cancels once, and returning true consumes it. With the
                           // disable flag set it returns false, and because the dialog is
                           // non-cancelable, Back then does nothing.
                           if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_UP) && !pEvent.isCanceled() &&
                               !pIsBackButtonDisabled) {
                               pDialog.cancel();
                               return true;
                           }
                           return false;
                       }
                   });

            if (pNegativeOnClickListener != null) {
                builder.setNegativeButton(pNegativeButtonText, pNegativeOnClickListener);
            }

            // create() only builds the dialog; nothing is shown here.
            return builder.create();
        }
        return null;
    }

    public static void displayForbiddenAccessAlert(final Activity pActivity, String pTitle, String pMessage, Drawable pBackgroundDrawable) {
        // Without a redirect URL, the button simply finishes the Activity.
        displayForbiddenAccessAlert(pActivity, pTitle, pMessage, pBackgroundDrawable, null);
    }

    /**
     * Fills the alert_forbidden_access layout with the HTML-parsed title and message, shows the
     * drawable or hides the image, and shows the result as a white full-screen dialog with Back
     * disabled, so the button is the only way out.
     */
    public static void displayForbiddenAccessAlert(final Activity pActivity, String pTitle, String pMessage, Drawable pBackgroundDrawable, final String redirectUrl) {
        LayoutInflater inflater = pActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_forbidden_access, (ViewGroup) pActivity.findViewById(R.id.alertdialog_layout_root));

        //Set values
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewTitle.setText(Html.fromHtml(pTitle));

        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        textViewMessage.setText(Html.fromHtml(pMessage));

        ImageView imageViewTitle = (ImageView) view.findViewById(R.id.imageViewTitle);

        if (pBackgroundDrawable != null) {
            imageViewTitle.setBackground(pBackgroundDrawable);
        }
        else {
            // INVISIBLE rather than GONE keeps the image's space, so the layout keeps the same
            // shape with or without a drawable.
            imageViewTitle.setVisibility(View.INVISIBLE);
        }

        Button buttonDisconnect = (Button) view.findViewById(R.id.buttonDisconnect);

        // Applies the app typeface to the title, message and button in one call; the list is only
        // a temporary holder for that call.
        ArrayList<TextView> lTextViewArray = new ArrayList<>(Arrays.asList(textViewTitle, textViewMessage, buttonDisconnect));
        ViewUtils.updateTypeFace(lTextViewArray);
        lTextViewArray.clear();

        buttonDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL closes the hosting Activity. Otherwise the URL opens in
                // whatever app handles ACTION_VIEW, and the dialog stays up, because a click on a
                // button inside the custom view does not dismiss it.
                if (TextUtils.isEmpty(redirectUrl)) {
                    pActivity.finish();
                }
                else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                    if (pActivity != null) {
                        pActivity.startActivity(browserIntent);
                    }
                }
            }
        });

        // Passing true disables Back, so the button is the only way to leave. Null comes back when
        // the Activity is finishing, hence the check before show().
        AlertDialog alertDialog = createCustomViewAlertDialog(pActivity, view, true, R.style.whiteFullScreenAlertDialog);
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Wraps a ready-made view in a non-cancelable dialog with no title bar. pStyle is the theme
     * resource, and pIsBackButtonDisabled decides whether Back cancels the dialog.
     */
    public static AlertDialog createCustomViewAlertDialog(Activity pActivity, View pView, final boolean pIsBackButtonDisabled, final int pStyle) {
        if (pActivity != null && !pActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, pStyle);
            builder.setView(pView)
                   .setCancelable(false)
                   .setOnKeyListener(new DialogInterface.OnKeyListener() {
                       @Override
                       public boolean onKey(DialogInterface pDialog, int pKeyCode, KeyEvent pEvent) {
                           if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_UP) && !pEvent.isCanceled() &&
                               !pIsBackButtonDisabled) {
                               pDialog.cancel();
                               return true;
                           }
                           return false;
                       }
                   });

            AlertDialog lDialog = builder.create();
            // Requested after create() but before show(), because a window feature must be
            // requested before the dialog installs its content, which happens when it is first
            // shown.
            lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return lDialog;
        }
        return null;
    }

    /**
     * Create an AlertDialog displaying a custom view
     *
     * @param pTitle                         The title of the popup
     * @param pCustomView                    The content view of the popup
     * @param pPositiveButtonText            The text of the positive button of the popup
     * @param pPositiveButtonOnClickListener The listener for the positive button
     * @param pNegativeButtonText            The text of the negative button of the popup
     * @param pNegativeButtonOnClickListener The listener for the negative button
     * @return The built dialog
     */
    public static AlertDialog createCustomMapAlertDialog(Activity pActivity, String pTitle, View pCustomView, String pPositiveButtonText,
                                                         DialogInterface.OnClickListener pPositiveButtonOnClickListener, String pNegativeButtonText,
                                                         DialogInterface.OnClickListener pNegativeButtonOnClickListener) {
        if (pActivity != null && !pActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, R.style.StandardAlertDialog);

            builder.setTitle(pTitle)
                   .setView(pCustomView)
                   .setCancelable(false)
                   .setPositiveButton(pPositiveButtonText, pPositiveButtonOnClickListener)
                   .setOnKeyListener(new DialogInterface.OnKeyListener() {
                       @Override
                       public boolean onKey(DialogInterface pDialog, int pKeyCode, KeyEvent pEvent) {
                           // Unlike the standard builder, this one has no flag to disable Back: a
                           // Back key-up always cancels.
                           if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_UP) && !pEvent.isCanceled()) {
                               pDialog.cancel();
                               return true;
                           }
                           return false;
                       }
                   });

            if (pNegativeButtonOnClickListener != null) {
                builder.setNegativeButton(pNegativeButtonText, pNegativeButtonOnClickListener);
            }

            return builder.create();
        }

        return null;
    }

    /**
     * Create an AlertDialog displaying a custom view inside the standard dialog content layout
     *
     * @param pTitle                               The title of the popup
     * @param pCustomView                          The content view of the popup
     * @param pPositiveButtonText                  The text of the positive button of the popup
     * @param pPositiveButtonOnClickListener       The listener for the positive button
     * @param pNegativeButtonText                  The text of the negative button of the popup
     * @param pNegativeButtonOnClickListener       The listener for the negative button
     * @param pCustomBackgroundColor               Whether the content background is made transparent
     * @param pPositiveButtonBackgroundColorResID The custom positive button background color resource, or a negative value for white
     * @param pPositiveButtonTextColorResID       The custom positive button text color resource, or a negative value for none
     * @return The built dialog
     */
    public static AlertDialog createCustomMapAlertDialog(Activity pActivity, final LayoutInflater pLayoutInflater, String pTitle, View pCustomView,
                                                         String pPositiveButtonText, DialogInterface.OnClickListener pPositiveButtonOnClickListener,
                                                         String pNegativeButtonText, final DialogInterface.OnClickListener pNegativeButtonOnClickListener,
                                                         final boolean pCustomBackgroundColor, final int pPositiveButtonBackgroundColorResID,
                                                         final int pPositiveButtonTextColorResID) {
        // Puts the custom view inside the FrameLayout of the shared alertdialog_content layout,
        // under an optional title with a divider, and styles the buttons once the dialog is shown.
        // Unlike the other builders, it uses the default dialog theme.
        if (pActivity != null && !pActivity.isFinishing()) {
            View dialogView = pLayoutInflater.inflate(R.layout.alertdialog_content, (ViewGroup) pActivity.findViewById(R.id.alertdialog_layout_root));

            if (pCustomBackgroundColor) {
                LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.alertdialog_layout_root);
                // The flag only switches transparency on for the layout root; it carries no colour
                // of its own.
                linearLayout.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(R.color.transparent));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
            builder.setView(dialogView);

            TextView textViewTitle = (TextView) dialogView.findViewById(R.id.textViewTitle);
            View viewLine = dialogView.findViewById(R.id.viewTitle);

            // A null or empty title hides both the title and its divider line, with GONE so they
            // take no space. Otherwise both are shown and the title gets the app typeface.
            if (!TextUtils.isEmpty(pTitle)) {
                textViewTitle.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                textViewTitle.setText(pTitle);

                ArrayList<TextView> lTextViewArray = new ArrayList<>(Collections.singletonList(textViewTitle));
                ViewUtils.updateTypeFace(lTextViewArray);
                lTextViewArray.clear();

            }
            else {
                textViewTitle.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
            }

            FrameLayout frameLayoutContent = (FrameLayout) dialogView.findViewById(R.id.frameLayoutContent);
            // The custom view is added here as a child, so it must not already have a parent;
            // addView throws if it does.
            frameLayoutContent.addView(pCustomView);

            builder.setCancelable(false).setPositiveButton(pPositiveButtonText, pPositiveButtonOnClickListener);

            if (pNegativeButtonOnClickListener != null) {
                builder.setNegativeButton(pNegativeButtonText, pNegativeButtonOnClickListener);
            }

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface pDialog, int pKeyCode, KeyEvent pEvent) {
                    // Back always cancels here too, and no parameter can disable it.
                    if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_UP) && !pEvent.isCanceled()) {
                        pDialog.cancel();
                        return true;
                    }
                    return false;
                }
            });

            AlertDialog alertDialog = builder.create();
            // Button styling waits for the show listener because getButton returns null until the
            // dialog has been shown and its buttons exist.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface pDialog) {
                    AlertDialog alertDialog = (AlertDialog) pDialog;
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    // Any value of 0 or above is a color resource. A negative value means white.
                    if (pPositiveButtonBackgroundColorResID > -1) {
                        b.setBackgroundColor(ChatApplication.getInstance().getResources().getColor(pPositiveButtonBackgroundColorResID));
                    }
                    else {
                        b.setBackgroundColor(Color.WHITE);
                    }

                    // A text colour also sets the button's layout width to wrap its content. With
                    // a negative id, neither the text colour nor the width changes.
                    if (pPositiveButtonTextColorResID > -1) {
                        b.setTextColor(ChatApplication.getInstance().getResources().getColor(pPositiveButtonTextColorResID));
                        b.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    }

                    // The negative button is looked up under the same non-null listener condition
                    // that added it, and it always gets a white background.
                    if (pNegativeButtonOnClickListener != null) {
                        b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        b.setBackgroundColor(Color.WHITE);
                    }
                }
            });
            return alertDialog;
        }

        return null;
    }
}
