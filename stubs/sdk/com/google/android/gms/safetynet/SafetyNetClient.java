/*
 * Stand-in for the Google Play services SafetyNet client, which cannot run here.
 * A reCAPTCHA check shows nothing and answers at once with a new token. Only a test can make it
 * fail as on a device without Play services, through setUnavailableForTests (called only from code
 * among the tests).
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {

    /** The status of a call to an API that Play services can't connect (none on this device). */
    private static final int API_NOT_CONNECTED = 17;

    private static volatile boolean unavailable;

    SafetyNetClient() {
    }

    /** Whether the checks fail from now on as on a device without Play services (false: they answer a token). */
    static void setUnavailableForTests(boolean unavailableForTests) {
        unavailable = unavailableForTests;
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (unavailable) {
            return Tasks.forException(new ApiException(API_NOT_CONNECTED));
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(UUID.randomUUID().toString()));
    }
}
