package com.m123.chat.android.library.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CallResult;
import com.m123.chat.android.library.bean.UserIdentifiers;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Configuration, sign-in, account and profile calls of Manager against the chat server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    private Manager manager;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        ChatServerProcess.start();
        manager = ChatApplication.getInstance().getManager();
        preferences = new AppPreferences(ChatApplication.getContext());
    }

    @Test
    public void readsTheConfigurationOfItsConfigurationId() {
        assertEquals(0, manager.getConfigurationApplication());
        assertTrue(manager.getConfiguration().isAllowOffline());
        assertEquals(3, manager.getConfiguration().getITRefreshTimers().size());
    }

    @Test
    public void signsInFromStoredPreferencesAndWithIdentifiers() {
        String nickname = ChatServerProcess.createAccount(manager, Constants.USER_SEX_MAN, 30);
        preferences.setStringPrefs("PREFERENCES_LOGIN", nickname);
        preferences.setStringPrefs("PREFERENCES_PASSWORD", "secret1");

        CallResult stored = manager.signInUser(preferences, false, null).blockingGet();
        assertTrue(stored.isSuccess());
        assertEquals(nickname, manager.getUser().getNickname());

        CallResult wrong = manager.signInUser(new UserIdentifiers(nickname, "wrong12"), null).blockingGet();
        assertTrue(wrong.is(Constants.HTTP_RESPONSE_CODE_ERROR_PASSWORD_INVALID));
        assertTrue(manager.signInUser(new UserIdentifiers(nickname, "secret1"), null).blockingGet().isSuccess());
    }

    @Test
    public void noStoredLoginGivesTheEmptyResult() {
        CallResult result = manager.signInUser(preferences, false, null).blockingGet();
        assertFalse(result.isSuccess());
        assertFalse(result.isAbort());
        assertEquals(0, result.getResponseCode());
    }

    @Test
    public void createsAnAccountOnceForANickname() {
        String nickname = ChatServerProcess.createAccount(manager, Constants.USER_SEX_WOMAN, 25);
        Calendar birthDate = Calendar.getInstance();
        birthDate.add(Calendar.YEAR, -40);
        int code = manager.createProfile(nickname, "secret2", "other" + nickname + "@example.com",
                Constants.USER_SEX_MAN, birthDate.getTime(), "FRA", null, false, 170, 60,
                Constants.SERVICE_TYPE_ALL, false).getErrorCode();
        assertEquals(Constants.HTTP_RESPONSE_CODE_ERROR_LOGIN_ALREADY_EXIST, code);
    }

    @Test
    public void accountSettingsAreUpdatedAndReadBack() {
        String nickname = ChatServerProcess.createAccount(manager, Constants.USER_SEX_MAN, 30);
        manager.getConfigurationApplication();
        assertEquals(0, manager.login(nickname, "secret1"));
        Calendar birthDate = Calendar.getInstance();
        birthDate.add(Calendar.YEAR, -45);

        assertEquals(0, manager.updateSettingsAccount(Constants.USER_SEX_WOMAN, birthDate.getTime(), "BEL", null,
                "secret9", "Belgium", null));

        assertEquals(0, manager.login(nickname, "secret9"));
        assertEquals(Integer.valueOf(Constants.USER_SEX_WOMAN), manager.getUser().getSex());
        assertEquals("BEL", manager.getUser().getCountry());
    }

    @Test
    public void logoutEndsTheSession() {
        String nickname = ChatServerProcess.createAccount(manager, Constants.USER_SEX_MAN, 30);
        manager.getConfigurationApplication();
        assertEquals(0, manager.login(nickname, "secret1"));
        assertEquals(0, manager.deleteDescription());

        manager.logout();

        assertEquals(Constants.HTTP_RESPONSE_CODE_ERROR_SESSION_INVALID, manager.deleteDescription());
    }
}
