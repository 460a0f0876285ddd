/*
 * Stand-in for the Ogury consent manager's listener, which cannot run here.
 */
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {

    void onComplete(OguryChoiceManager.Answer answer);

    void onError(OguryError error);
}
