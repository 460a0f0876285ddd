/*
 * Checks two parts of the settings screen for a signed-in man. Clicking the vibrate toggle must
 * flip the stored PREFERENCES_PROFILE_VIBRATOR value at once. The toggle must show that flipped
 * state again after a round trip through the account screen. On SettingsAccountFragment, the
 * gender is changed to woman and a new password is set. After saving returns to SettingsFragment,
 * a new Manager logs in with that password and must read the woman sex value from the server.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.MenuTestSupport.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;


import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.business.Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen keeps its toggles; the account form saves to the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A new one is opened in setUp and closed in tearDown for every test.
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

    @Test
    public void theVibrateToggleIsKeptAndTheAccountIsSavedOnTheServer() throws Exception {
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        // The nickname is read before the account changes so the fresh login at the end can use
        // it.
        String nickname = AppTestSupport.manager().getUser().getNickname();
        MenuTestSupport.tapDrawerItem(app, menu, 7, SettingsFragment.class);

        ToggleButton vibrate = content(menu).getView().findViewById(R.id.toggleButtonSettingsMyAlertVibrate);
        // The starting state is read rather than assumed, so the test holds whichever way the
        // preference started.
        boolean before = vibrate.isChecked();
        vibrate.performClick();
        // No wait comes before this check, so the click must write the preference before it
        // returns.
        assertEquals(!before, AppTestSupport.preferences().getBooleanPrefs("PREFERENCES_PROFILE_VIBRATOR"));

        content(menu).getView().findViewById(R.id.textViewSettingsMyAccount).performClick();
        // The update button must be enabled before any field is changed, so the form has loaded
        // its values first.
        app.waitUntil(() -> content(menu) instanceof SettingsAccountFragment
                && content(menu).getView().findViewById(R.id.updateAccountButton).isEnabled());
        CheckBox woman = content(menu).getView().findViewById(R.id.genderWomanUpdateAccountCheckBox);
        woman.performClick();
        EditText password = content(menu).getView().findViewById(R.id.passwordUpdateAccountEditText);
        password.setText("secret2");
        content(menu).getView().findViewById(R.id.updateAccountButton).performClick();
        app.waitUntil(() -> content(menu) instanceof SettingsFragment);
        // The toggle is looked up again in the current SettingsFragment view, because coming back
        // from the account screen can rebuild it.
        assertEquals(!before, ((ToggleButton) content(menu).getView().findViewById(R.id.toggleButtonSettingsMyAlertVibrate)).isChecked());

        // read back by a fresh login with the new password
        Manager fresh = new Manager(AppTestSupport.manager().getConfigurationId());
        // Unlike in MyProfileTest, the configuration call must return 0 here before login is
        // tried.
        assertEquals(0, fresh.getConfigurationApplication());
        // Logging in with the new password shows that the password change was saved.
        assertEquals(0, fresh.login(nickname, "secret2"));
        // getSex returns an Integer, so the expected constant is boxed and compared with equals.
        assertEquals(Integer.valueOf(Constants.USER_SEX_WOMAN), fresh.getUser().getSex());
    }
}
