/*
 * Stand-in for the Facebook SDK's access token, which cannot run here.
 * It carries the Graph fields of the account a test handed to the login stand-in.
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    final JSONObject accountFields;

    /** Made by the login stand-in with the signed-in account's Graph fields. */
    public AccessToken(JSONObject accountFields) {
        this.accountFields = accountFields;
    }
}
