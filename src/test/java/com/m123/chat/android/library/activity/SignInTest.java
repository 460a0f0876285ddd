/*
 * Drives sign-in from the app's home screen through the UI and checks where each path lands. Each
 * test builds a fresh AppTestSupport in setUp and closes it in tearDown, so activities started or
 * followed in one test do not carry into the next. The login-form tests type credentials and then
 * wait for a toast or for the next activity. The social tests preset an account on AppTestSupport
 * and then tap the home screen's button, so the preset must come before the click.
 */
package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in from the home screen: the login form, and Google and Facebook through their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Per-test harness that starts and follows activities, waits on conditions and reports the
     * current activity. setUp replaces it before every test.
     */
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /**
     * Starts MainActivity on the harness. The tests that begin from the home screen call this
     * once, before their first tap.
     */
    private MainActivity home() {
        return app.start(MainActivity.class);
    }

    @Test
    public void theLoginFormRefusesAWrongPasswordThenSignsIn() throws Exception {
        // The account is created before the form opens, so that the final sign-in has a real
        // nickname to match against the drawer header.
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        home().findViewById(R.id.buttonMainConnection).performClick();
        VipEntranceActivity form = app.follow(VipEntranceActivity.class);

        ((EditText) form.findViewById(R.id.editTextVipEntranceLogin)).setText(nickname);
        ((EditText) form.findViewById(R.id.editTextVipEntrancePassword)).setText("wrong12");
        form.findViewById(R.id.buttonVipEntranceConnection).performClick();
        String passwordError = form.getString(R.string.passwordError);
        // The wait needs the button to be enabled again as well as the toast. That way the failed
        // request has fully finished before the retry below, and the activity must still be the
        // form.
        app.waitUntil(() -> passwordError.equals(ShadowToast.getTextOfLatestToast()) && form.findViewById(R.id.buttonVipEntranceConnection).isEnabled());
        assertEquals(form, app.current());

        ((EditText) form.findViewById(R.id.editTextVipEntrancePassword)).setText(AppTestSupport.PASSWORD);
        form.findViewById(R.id.buttonVipEntranceConnection).performClick();
        MenuActivity menu = app.follow(MenuActivity.class);
        // The header is compared ignoring case, so a nickname shown with other capitals still
        // passes.
        assertTrue(nickname.equalsIgnoreCase(((TextView) menu.findViewById(R.id.pseudoHeaderLeftDrawerTextView)).getText().toString()));
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        VipEntranceActivity form = app.start(VipEntranceActivity.class);
        ((EditText) form.findViewById(R.id.editTextVipEntranceLogin)).setText("someone");

        form.findViewById(R.id.buttonVipEntranceConnection).performClick();
        // settle is given a fixed window rather than a condition, because nothing is expected to
        // change. The null configuration and null user then show that the form stopped before
        // sign-in.
        app.settle(300, 2000);

        assertEquals(form.getString(R.string.passwordEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(form, app.current());
        assertNull(AppTestSupport.manager().getConfiguration());
        assertNull(AppTestSupport.manager().getUser());
    }

    @Test
    public void googleSignsInTheAccountOfItsEmail() throws Exception {
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_WOMAN, 28);
        // The email is built from the created nickname, which ties the preset account to the one
        // created above. It must be set before the tap.
        AppTestSupport.setGoogleAccount(nickname + "@example.com", "Ann");

        home().findViewById(R.id.linearLayoutMainGoogleLogin).performClick();

        MenuActivity menu = app.follow(MenuActivity.class);
        assertTrue(nickname.equalsIgnoreCase(((TextView) menu.findViewById(R.id.pseudoHeaderLeftDrawerTextView)).getText().toString()));
    }

    @Test
    public void facebookWithAnUnknownEmailOpensTheSocialSignUpForm() throws Exception {
        // System.nanoTime makes the email different on every run, so it cannot match an existing
        // account.
        AppTestSupport.setFacebookAccount(new JSONObject().put("email", "new" + System.nanoTime() + "@example.com")
                .put("first_name", "Bob").put("gender", "male"));

        home().findViewById(R.id.linearLayoutMainFacebookLogin).performClick();

        CreateSocialAccountActivity form = app.follow(CreateSocialAccountActivity.class);
        // The sign-up form arrives with its email field disabled and the man box ticked, which
        // matches the preset gender of male.
        assertEquals(false, form.findViewById(R.id.editTextCreateAccountMail).isEnabled());
        assertEquals(true, ((CheckBox) form.findViewById(R.id.checkBoxCreateAccountMan)).isChecked());
    }
}
