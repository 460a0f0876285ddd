package com.android.billingclient.api;

import java.util.List;

/** Test code's way to the billing stand-in's paid state. */
public final class BillingTestSupport {

    private BillingTestSupport() {
    }

    /** The SKUs that the stand-in answers as paid from now on (null: none). */
    public static void setPaid(List<String> skus) {
        BillingClient.setPaidSkusForTests(skus);
    }
}
