package com.m123.chat.android.library.view.alertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.promotionalAdvantages.DialogEvent;

/**
 * Offers a subscription product. The positive button starts its purchase, the negative one closes
 * the dialog and the neutral one ("do not show again") stops the promotions
 * ({@link DialogEvent#KEY_PREFS_PROMOTION_NOT_DISPLAY}).
 */
public class AdvantagePromotionDialog extends Dialog {

    private final Activity activity;
    private int drawableId;
    private String negativeButtonText;
    private String neutralButtonText;
    private String skuProduct;

    public AdvantagePromotionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void setNeutralButtonText(String neutralButtonText) {
        this.neutralButtonText = neutralButtonText;
    }

    public void setSkuProduct(String skuProduct) {
        this.skuProduct = skuProduct;
    }

    @Override
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = super.createBuilder();
        if (drawableId != 0) {
            builder.setIcon(drawableId);
        }
        builder.setNegativeButton(negativeButtonText, null);
        builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AppPreferences(ChatApplication.getContext()).setBooleanPrefs(DialogEvent.KEY_PREFS_PROMOTION_NOT_DISPLAY, true);
            }
        });
        return builder;
    }

    /**
     * Starts the purchase of the product through the menu's billing, when its details are loaded.
     */
    @Override
    public void onPositiveButtonListener() {
        Manager manager = ChatApplication.getInstance().getManager();
        if (activity instanceof MenuActivity && manager.getBillingSkusDetails() != null && manager.getBillingSkusDetails().get(skuProduct) != null) {
            ((MenuActivity) activity).purchaseSubscriptionProduct(manager.getBillingSkusDetails().get(skuProduct), null);
        }
    }
}
