package com.m123.chat.android.library.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.business.Manager;

import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilsTest {

    private Manager manager;
    private AppPreferences appPreferences;
    private String ppSku;
    private String naSku;

    @Before
    public void setUp() {
        ppSku = RuntimeEnvironment.getApplication().getString(R.string.PP_SUBSCRIPTION_ID);
        naSku = RuntimeEnvironment.getApplication().getString(R.string.NA_SUBSCRIPTION_ID);
        manager = new Manager("test");
        LinkedHashMap<String, BillingSkuDetails> billingSkusDetails = new LinkedHashMap<>();
        billingSkusDetails.put(ppSku, new BillingSkuDetails());
        billingSkusDetails.put(naSku, new BillingSkuDetails());
        manager.setBillingSkusDetails(billingSkusDetails);
        appPreferences = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void purchasedStateSubscribesAndIsKeptInPreferences() {
        BillingUtils.updateSubscribed(manager, appPreferences, ppSku, 4);

        assertTrue(manager.isSubscribed(ppSku));
        // MenuActivity.signInComplete restores the flag from this preference
        assertTrue(appPreferences.getBooleanPrefs("PREFERENCES_PP_SUBSCRIBER"));
    }

    @Test
    public void onHoldStateUnsubscribesAndIsKeptInPreferences() {
        BillingUtils.updateSubscribed(manager, appPreferences, naSku, 4);

        BillingUtils.updateSubscribed(manager, appPreferences, naSku, 5);

        assertFalse(manager.isSubscribed(naSku));
        assertFalse(appPreferences.getBooleanPrefs("PREFERENCES_NOAD_SUBSCRIBER"));
    }
}
