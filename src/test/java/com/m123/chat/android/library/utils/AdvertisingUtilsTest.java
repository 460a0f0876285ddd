package com.m123.chat.android.library.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.business.Manager;

import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingUtilsTest {

    private Manager manager;

    @Before
    public void setUp() {
        manager = new Manager("test");
        LinkedHashMap<String, BillingSkuDetails> billingSkusDetails = new LinkedHashMap<>();
        for (int id : new int[]{R.string.PP_SUBSCRIPTION_ID, R.string.VOICE_SUBSCRIPTION_ID,
                R.string.TM_SUBSCRIPTION_ID, R.string.NA_SUBSCRIPTION_ID}) {
            billingSkusDetails.put(sku(id), new BillingSkuDetails());
        }
        manager.setBillingSkusDetails(billingSkusDetails);
    }

    private static String sku(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void adsShownWithoutPremiumOrNoAdsSubscription() {
        manager.updateSubscribed(sku(R.string.VOICE_SUBSCRIPTION_ID), true);
        manager.updateSubscribed(sku(R.string.TM_SUBSCRIPTION_ID), true);

        assertTrue(AdvertisingUtils.isAdVisible(manager));
    }

    @Test
    public void adsHiddenForPremiumSubscriber() {
        manager.updateSubscribed(sku(R.string.PP_SUBSCRIPTION_ID), true);

        assertFalse(AdvertisingUtils.isAdVisible(manager));
    }

    @Test
    public void adsHiddenForNoAdsSubscriber() {
        manager.updateSubscribed(sku(R.string.NA_SUBSCRIPTION_ID), true);

        assertFalse(AdvertisingUtils.isAdVisible(manager));
    }
}
