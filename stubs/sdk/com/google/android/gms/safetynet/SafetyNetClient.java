/*
 * Stand-in for the Google Play services SafetyNet client, which cannot run here.
 * A reCAPTCHA check shows nothing and answers at once with a new token, signed with TOKEN_KEY so that the
 * reCAPTCHA verify stand-in of the chat server replacement (stubs/server/src/server/Recaptcha.java) knows it.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {

    /** The key that signs the tokens; the verify stand-in checks them with the same key. */
    private static final String TOKEN_KEY = "safetynet-stand-in";

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        String nonce = UUID.randomUUID().toString();
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(nonce + "." + Integer.toHexString((TOKEN_KEY + nonce).hashCode())));
    }
}
