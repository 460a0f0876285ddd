/*
 * Stand-in for the Ogury consent manager, which cannot run here.
 * It shows no consent screen and answers at once that the user gave no answer: editing is not
 * available and no vendor, purpose or special feature is accepted.
 */
package com.ogury.cm;

import android.app.Activity;

public final class OguryChoiceManager {

    public enum Answer {
        FULL_APPROVAL,
        PARTIAL_APPROVAL,
        REFUSAL,
        NO_ANSWER
    }

    private OguryChoiceManager() {
    }

    public static void ask(Activity activity, OguryConsentListener listener) {
        listener.onComplete(Answer.NO_ANSWER);
    }

    public static void edit(Activity activity, OguryConsentListener listener) {
        listener.onComplete(Answer.NO_ANSWER);
    }

    /** Editing needs an earlier answer, and none is ever given. */
    public static boolean isEditAvailable() {
        return false;
    }

    /** The IAB TCF v2 choices. */
    public static final class TcfV2 {

        private TcfV2() {
        }

        public static boolean isAccepted(int vendorId) {
            return false;
        }

        public static boolean isPurposeAccepted(int purpose) {
            return false;
        }

        public static boolean isSpecialFeatureAccepted(int specialFeature) {
            return false;
        }
    }
}
