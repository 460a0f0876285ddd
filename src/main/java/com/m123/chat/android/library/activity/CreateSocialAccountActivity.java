package com.m123.chat.android.library.activity;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Sign-up form for a Facebook or Google user with no profile yet, prefilled from the social
 * profile that MainActivity puts in the Bundle extra "BUNDLE_DATA". The e-mail stays locked when
 * the network gave one, since the social sign-in finds the profile by that address.
 */
public class CreateSocialAccountActivity extends CreateAccountActivity {

    /**
     * True for Facebook, false for Google.
     */
    private boolean fromFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("BUNDLE_DATA");
        if (bundle != null) {
            fromFacebook = Boolean.parseBoolean(bundle.getString("FACEBOOK_INFOS"));

            String mail = bundle.getString("FACEBOOK_INFOS_EMAIL");
            if (!TextUtils.isEmpty(mail)) {
                editTextCreateAccountMail.setText(mail);
                editTextCreateAccountMail.setEnabled(false);
            }

            // MainActivity already made a nickname of the first name.
            String firstName = bundle.getString("FACEBOOK_INFOS_FIRSTNAME");
            if (!TextUtils.isEmpty(firstName)) {
                editTextCreateAccountPseudo.setText(firstName);
            }

            String gender = bundle.getString("FACEBOOK_INFOS_GENDER");
            checkBoxCreateAccountMan.setChecked("male".equalsIgnoreCase(gender));
            checkBoxCreateAccountWoman.setChecked("female".equalsIgnoreCase(gender));
        }
    }

    @Override
    protected String getScreenName() {
        return fromFacebook ? "Create Account (FB)" : "Create Account (G)";
    }

    @Override
    protected String getSignupMethod() {
        return fromFacebook ? "facebook" : "google";
    }

    @Override
    protected void onAccountSignedIn() {
        // As after a social sign-in in MainActivity.
        manager.setUserFromSns(true);
    }
}
