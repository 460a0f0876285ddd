/*
 * Checks the advantages page and the menu's banner ad for a signed-in user, with and without a
 * subscription. BillingTestSupport.setPaid decides what the store reports as paid. The subscriber
 * test sets it before sign-in so the menu starts with it, and tearDown sets it back to null. The
 * non-subscriber test also taps buy and expects the buy button and the ad to stay visible
 * afterwards.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.MenuTestSupport.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;


import com.android.billingclient.api.BillingTestSupport;
import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advantages offered, a purchase that the store ends as cancelled, and the banner ad that only non-subscribers see. */
@RunWith(RobolectricTestRunner.class)
public class AdvantagesTest {

    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // Reset before the harness closes, so a paid list set by one test never reaches the next.
        BillingTestSupport.setPaid(null);
        app.close();
    }

    @Test
    public void aNonSubscriberSeesTheOffersAndAds() throws Exception {
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        app.settle(1000, 5000);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.frameLayoutAd).getVisibility());

        // Drawer entry 1 is tapped, and the helper waits for AdvantagesFragment as the content.
        MenuTestSupport.tapDrawerItem(app, menu, 1, AdvantagesFragment.class);
        ViewGroup offers = content(menu).getView().findViewById(R.id.linearLayoutAdvantages);
        app.waitUntil(() -> offers.getChildCount() > 0);
        String shown = ChatTestSupport.texts(offers);
        assertTrue(shown.contains(menu.getString(R.string.advantageNotSubscribed)));
        // Only the subscribed text followed by a newline is ruled out, so that text may still
        // appear inside another line.
        assertTrue(!shown.contains(menu.getString(R.string.advantageSubscribed) + "\n"));

        // the store ends the purchase as cancelled: nothing changes
        offers.getChildAt(0).findViewById(R.id.buttonAdvantageBuy).performClick();
        app.settle(1000, 5000);
        // The list is looked up again from the current content rather than reusing offers, so the
        // check reads whatever the page shows after the purchase flow.
        ViewGroup after = content(menu).getView().findViewById(R.id.linearLayoutAdvantages);
        assertEquals(View.VISIBLE, after.getChildAt(0).findViewById(R.id.buttonAdvantageBuy).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.frameLayoutAd).getVisibility());
    }

    @Test
    public void aSubscriberSeesNoAds() throws Exception {
        // The subscription id is read from the app's own string resource, so the paid list holds
        // the id the app uses.
        BillingTestSupport.setPaid(Collections.singletonList(RuntimeEnvironmentHolder.string(R.string.NA_SUBSCRIPTION_ID)));
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        app.settle(1000, 5000);
        assertEquals(View.GONE, menu.findViewById(R.id.frameLayoutAd).getVisibility());
    }

    /**
     * Reads a string resource from the Robolectric application, which works before any activity
     * exists.
     */
    private static final class RuntimeEnvironmentHolder {
        static String string(int id) {
            return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
        }
    }
}
