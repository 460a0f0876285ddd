/*
 * Each test drives the launcher with its own AppTestSupport, closed after the test, and follows it
 * to the screen it reaches. With nothing stored, the launcher ends on MainActivity with its
 * connection and create-account buttons shown. With a stored account, it ends on the menu, whose
 * drawer header shows the nickname. For an account signed in three times elsewhere without
 * activation, the launcher's sign-in ends on VipEntranceActivity with a reminder and a toast. Once
 * the account is activated, the password typed there leads to the menu.
 */
package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.business.Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher goes through configuration, gates, consent and the location permission, then signs in
 * with what the phone holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    @Test
    public void withNoStoredAccountReachesTheLoginScreen() throws Exception {
        app.launch();

        MainActivity main = app.follow(MainActivity.class);

        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonMainConnection).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonMainCreateAccount).getVisibility());
    }

    @Test
    public void withAStoredAccountReachesTheMenu() throws Exception {
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);

        MenuActivity menu = app.launchToMenu(nickname);

        // The nickname is compared with the header text without regard to case.
        assertTrue(nickname.equalsIgnoreCase(((TextView) menu.findViewById(R.id.pseudoHeaderLeftDrawerTextView)).getText().toString()));
    }

    @Test
    public void theFourthSignInOfAnAccountNeverActivatedReachesTheLoginForm() throws Exception {
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        // Three sign-ins from separate Managers that share the app's configuration id each return
        // 0, which means success. The launcher's sign-in is then the fourth.
        for (int i = 0; i < 3; i++) {
            Manager elsewhere = new Manager(AppTestSupport.manager().getConfigurationId());
            assertEquals(0, elsewhere.getConfigurationApplication());
            assertEquals(0, elsewhere.login(nickname, AppTestSupport.PASSWORD));
        }

        // The identifiers are stored only after those three sign-ins, so the launcher's attempt
        // really is the fourth.
        AppTestSupport.storeAccount(nickname, AppTestSupport.PASSWORD);
        app.launch();
        VipEntranceActivity form = app.follow(VipEntranceActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewVipEntranceReminder).getVisibility());
        assertEquals(form.getString(R.string.activationAccountNotActivated), ShadowToast.getTextOfLatestToast());

        // activated from the link of its mail, the account signs in as before
        ChatServerProcess.activate(nickname);
        ((EditText) form.findViewById(R.id.editTextVipEntrancePassword)).setText(AppTestSupport.PASSWORD);
        // After activation on the server, the form's connection button signs in with the typed
        // password and leads to the menu.
        form.findViewById(R.id.buttonVipEntranceConnection).performClick();
        app.follow(MenuActivity.class);
    }
}
