/*
 * Shows what one subscription product, chosen by the id passed to newInstance, gives, and lets the
 * user buy it when it is not already held. The subscribe button passes the product's billing
 * details and a main-looper handler to MenuActivity.purchaseSubscriptionProduct. When that handler
 * receives the end-of-purchase message, updateState reads the manager again, so the button and the
 * subscribed label follow the result. updateState also runs once while the view is built.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offer of one subscription product: what it gives and whether the user already has it. The
 * purchase goes through MenuActivity.purchaseSubscriptionProduct; the billing handler's message
 * at the end of the purchase flow refreshes the state shown.
 */
public class AdvantagesDialogFragment extends DialogFragment {

    /**
     * Read from the SKU_PRODUCT argument in onCreate, and null when there are no arguments; it is
     * the key for both the manager's billing map and isSubscribed.
     */
    private String subscriptionId;
    private Manager manager;
    private TextView textViewAdvantagesState;
    private Button buttonAdvantagesSubscribe;
    /**
     * Created in onCreateView and handed over with each purchase; it is bound to the main looper,
     * so updateState changes the views on the UI thread.
     */
    private Handler handlerBillingPurchase;

    public static AdvantagesDialogFragment newInstance(String subscriptionId) {
        AdvantagesDialogFragment instance = new AdvantagesDialogFragment();

        Bundle args = new Bundle();
        args.putString("SKU_PRODUCT", subscriptionId);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();

        if (getArguments() != null) {
            subscriptionId = getArguments().getString("SKU_PRODUCT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Removes the dialog's title bar; a window only accepts this request before its
            // content is set, which is why it comes before the inflate.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_fragment_advantages, container, false);

        TextView textViewAdvantagesTitle = view.findViewById(R.id.textViewAdvantagesTitle);
        TextView textViewAdvantagesText = view.findViewById(R.id.textViewAdvantagesText);
        textViewAdvantagesState = view.findViewById(R.id.textViewAdvantagesState);
        buttonAdvantagesSubscribe = view.findViewById(R.id.buttonAdvantagesSubscribe);
        Button buttonAdvantagesClose = view.findViewById(R.id.buttonAdvantagesClose);

        // The product is one of the four configured subscription ids.
        if (getString(R.string.PP_SUBSCRIPTION_ID).equals(subscriptionId)) {
            // Each branch sets the title and text together; an id matching none of the four leaves
            // both as the layout defines them.
            textViewAdvantagesTitle.setText(getString(R.string.advantagesDialogPPTitle));
            textViewAdvantagesText.setText(getString(R.string.advantagesDialogPPText));
        } else if (getString(R.string.VOICE_SUBSCRIPTION_ID).equals(subscriptionId)) {
            textViewAdvantagesTitle.setText(getString(R.string.advantagesDialogVoiceTitle));
            textViewAdvantagesText.setText(getString(R.string.advantagesDialogVoiceText));
        } else if (getString(R.string.TM_SUBSCRIPTION_ID).equals(subscriptionId)) {
            textViewAdvantagesTitle.setText(getString(R.string.advantagesDialogTMTitle));
            textViewAdvantagesText.setText(getString(R.string.advantagesDialogTMText));
        } else if (getString(R.string.NA_SUBSCRIPTION_ID).equals(subscriptionId)) {
            textViewAdvantagesTitle.setText(getString(R.string.advantagesDialogNATitle));
            textViewAdvantagesText.setText(getString(R.string.advantagesDialogNAText));
        }

        handlerBillingPurchase = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // BillingManager posts MSG_TYPE_END_IAB_PURCHASE when the purchase flow ends.
                if (msg.arg1 == Constants.MSG_TYPE_END_IAB_PURCHASE) {
                    // Any other message type is ignored.
                    updateState();
                }
            }
        };

        buttonAdvantagesSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is null when the manager has no billing map or no entry for this id, and
                // then the click does nothing; the same check hides the button in updateState.
                BillingSkuDetails billingSkuDetails = manager.getBillingSkusDetails() != null ? manager.getBillingSkusDetails().get(subscriptionId) : null;
                if (billingSkuDetails != null && getActivity() != null) {
                    ((MenuActivity) getActivity()).purchaseSubscriptionProduct(billingSkuDetails, handlerBillingPurchase);
                }
            }
        });

        buttonAdvantagesClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Sets the initial visibility before the first purchase can happen.
        updateState();

        List<TextView> listTextView = new ArrayList<TextView>(Arrays.asList(textViewAdvantagesTitle, textViewAdvantagesText, textViewAdvantagesState,
                buttonAdvantagesSubscribe, buttonAdvantagesClose));
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();

        return view;
    }

    /**
     * A subscribed product shows its state instead of the subscribe button, which is also hidden
     * when the product is not on sale in the app.
     */
    private void updateState() {
        // For example, a product already held shows the state and hides the button; one that is
        // not held and is on sale shows only the button; one that is neither hides both.
        boolean subscribed = manager.isSubscribed(subscriptionId);
        boolean onSale = manager.getBillingSkusDetails() != null && manager.getBillingSkusDetails().get(subscriptionId) != null;
        textViewAdvantagesState.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        buttonAdvantagesSubscribe.setVisibility(!subscribed && onSale ? View.VISIBLE : View.GONE);
    }
}
