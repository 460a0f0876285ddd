/*
 * Stand-in for the Google Play services SafetyNet API (its reCAPTCHA response), which cannot run here.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    /** The answer to a reCAPTCHA check. */
    class RecaptchaTokenResponse {

        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
