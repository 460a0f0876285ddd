/*
 * Stand-in for the Facebook SDK's login manager, which cannot run here.
 * A login opens no screen. It ends, on the main thread, as cancelled, unless a test handed over
 * an account through setAccountForTests (called only from code among the tests); then it succeeds
 * with a token whose Graph "me" request answers with that account's fields.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    /** Graph fields of the account a test handed over (e.g. email, first_name, gender), or null. */
    private static JSONObject account;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    /** For tests only: the account that signs in from now on, by its Graph fields, or null for none. */
    static void setAccountForTests(JSONObject graphFields) {
        account = graphFields;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The result goes to the callback registered by the time the main thread takes it. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final JSONObject signingIn = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (signingIn == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(signingIn)));
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** No session is kept, so there is nothing to end. */
    public void logOut() {
    }
}
