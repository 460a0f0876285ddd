package com.google.android.gms.safetynet;

/** Test code's way to the SafetyNet stand-in's unavailable state. */
public final class SafetyNetTestSupport {

    private SafetyNetTestSupport() {
    }

    /** Whether reCAPTCHA checks fail from now on as on a device without Play services. */
    public static void setUnavailable(boolean unavailable) {
        SafetyNetClient.setUnavailableForTests(unavailable);
    }
}
