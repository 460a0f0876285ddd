/*
 * Shows one row for each subscription product in the Manager's SKU details map. Each row holds a
 * title and price read from the product's JSON, a subscribed or not-subscribed state, and a buy
 * button. loadAdvantages rebuilds every row from the Manager's current state on each resume, and
 * again whenever the purchase flow posts to the main-thread handler. The handler reaches the
 * fragment only through a weak reference, so a flow that ends after the fragment has been
 * collected changes nothing. Until onCreateView has set the container, loadAdvantages builds
 * nothing.
 */
package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * My advantages fragment class: the subscriptions offered on the app, each with its state, and a
 * purchase button for those not subscribed (drawer entry 1)
 */
public class AdvantagesFragment extends Fragment {

    /** Manager instance */
    private Manager manager;
    /** Container of the subscription rows */
    private LinearLayout linearLayoutAdvantages;
    /** Text shown when no subscription is offered */
    private TextView textViewNoAdvantage;
    /** Handler given to the purchase flow; any message it receives ends the flow */
    private WeakRefHandler weakRefHandler;

    //------------------------
    // FACTORY
    //------------------------

    /**
     * AdvantagesFragment factory
     *
     * @return AdvantagesFragment instance
     */
    public static AdvantagesFragment newInstance() {
        return new AdvantagesFragment();
    }

    //------------------------
    // METHODS OF THE FRAGMENT CLASS
    //------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again in onResume, so later calls use the Manager the application holds at that
        // time.
        manager = ChatApplication.getInstance().getManager();
        // One handler per fragment instance; every buy button of every rebuild passes this same
        // object to the purchase flow.
        weakRefHandler = new WeakRefHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_advantages, container, false);
        setHasOptionsMenu(true);
        linearLayoutAdvantages = rootView.findViewById(R.id.linearLayoutAdvantages);
        textViewNoAdvantage = rootView.findViewById(R.id.textViewNoAdvantage);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        manager = ChatApplication.getInstance().getManager();
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), AnalyticsUtils.FIREBASE_SCREEN_NAME_ADVANTAGES, getClass().getSimpleName());
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(ChatApplication.getInstance().getString(R.string.myAdvantagesMenu)));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }
        // The states may have changed while another screen was shown (purchase, RTDN refresh).
        loadAdvantages();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The overflow item is disabled before the superclass call, on every preparation of the
        // menu.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    //------------------------
    // METHODS
    //------------------------

    /**
     * Builds one row per subscription of the manager's SKU map, in the map's order
     */
    private void loadAdvantages() {
        // Guards calls made before onCreateView or while the fragment has no activity. A handler
        // message can arrive at any time after a purchase starts.
        if (linearLayoutAdvantages == null || getActivity() == null) {
            return;
        }
        // The old rows are removed first, so repeated calls on resume or at the end of a purchase
        // do not stack duplicate rows.
        linearLayoutAdvantages.removeAllViews();
        LinkedHashMap<String, BillingSkuDetails> skusDetails = manager.getBillingSkusDetails();
        // Empty covers three cases: advantages are off on the app, the map is null, or the map has
        // no entry. In each case only the no-advantage text remains, since the rows were already
        // removed.
        boolean isEmpty = !manager.isAdvantageAvailableOnApp() || skusDetails == null || skusDetails.isEmpty();
        textViewNoAdvantage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (isEmpty) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // LinkedHashMap iterates in insertion order, so rows appear in the order the products were
        // put in the map.
        for (Map.Entry<String, BillingSkuDetails> entry : skusDetails.entrySet()) {
            final BillingSkuDetails billingSkuDetails = entry.getValue();
            View row = inflater.inflate(R.layout.item_advantage, linearLayoutAdvantages, false);
            TextView textViewTitle = row.findViewById(R.id.textViewAdvantageTitle);
            TextView textViewPrice = row.findViewById(R.id.textViewAdvantagePrice);
            TextView textViewState = row.findViewById(R.id.textViewAdvantageState);
            Button buttonBuy = row.findViewById(R.id.buttonAdvantageBuy);

            // Title and price come from the product's Play details; the product id stands in
            // for a missing title.
            String title = entry.getKey();
            // The price stays blank when there are no details or the JSON has no price key.
            String price = "";
            if (billingSkuDetails != null) {
                try {
                    // optString keeps the product id when the JSON has no title key; for example,
                    // a JSON with only a price shows the key as title. If parsing throws, title
                    // and price keep the values set before the try.
                    JSONObject json = new JSONObject(billingSkuDetails.getOriginalJson());
                    title = json.optString("title", title);
                    price = json.optString("price", "");
                } catch (JSONException | NullPointerException e) {
                    // Keep the product id as title
                }
            }
            textViewTitle.setText(title);
            textViewPrice.setText(price);

            // The state is looked up by product id, independently of whether Play details exist
            // for it.
            boolean isSubscribed = manager.isSubscribed(entry.getKey());
            textViewState.setText(isSubscribed ? R.string.advantageSubscribed : R.string.advantageNotSubscribed);
            // The button is hidden when subscribed, or when the details are null, because the
            // purchase call receives that details object.
            buttonBuy.setVisibility(isSubscribed || billingSkuDetails == null ? View.GONE : View.VISIBLE);
            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at tap time, because the row and its listener can outlive the
                    // fragment's attachment to MenuActivity.
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).purchaseSubscriptionProduct(billingSkuDetails, weakRefHandler);
                        ((MenuActivity) getActivity()).incrCounterAction();
                    }
                }
            });
            linearLayoutAdvantages.addView(row);
        }
    }

    /**
     * End of a purchase flow (MSG_TYPE_END_IAB_PURCHASE): the states are shown again
     */
    private void updateView(Message message) {
        // The message content is not read; any message leads to a full rebuild of the rows.
        loadAdvantages();
    }

    private static class WeakRefHandler extends Handler {
        private final WeakReference<AdvantagesFragment> weakReference;

        private WeakRefHandler(AdvantagesFragment fragment) {
            // Bound to the main looper, so updateView touches the views on the UI thread whatever
            // thread sends the message.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Null once the fragment has been garbage collected; the message is then dropped.
            AdvantagesFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.updateView(message);
            }
        }
    }
}
