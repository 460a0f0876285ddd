package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        assertTrue(nickname.equalsIgnoreCase(((TextView) menu.findViewById(R.id.pseudoHeaderLeftDrawerTextView)).getText().toString()));
    }
}
