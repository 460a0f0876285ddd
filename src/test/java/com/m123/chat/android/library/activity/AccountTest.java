/*
 * Covers two flows, each test with its own AppTestSupport that is closed after it. In the first,
 * the home screen's create button opens CreateAccountActivity, the form is filled and submitted,
 * and the test follows it to the menu and checks the Manager's user. In the others, a stored
 * account reaches the menu, and deleteButton opens Settings and the deletion dialog. A confirmed
 * deletion must lead to MainActivity, clear the stored login and stop the nickname from signing
 * in. A deletion made after logout must show the HTTP failure toast and leave the stored login in
 * place.
 */
package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * An account made on the sign-up form, and an account deleted from the settings (or kept when the server refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
    public void theSignUpFormCreatesTheAccountAndOpensTheMenu() throws Exception {
        String nickname = ChatServerProcess.newNickname();
        MainActivity home = app.start(MainActivity.class);
        home.findViewById(R.id.buttonMainCreateAccount).performClick();
        CreateAccountActivity form = app.follow(CreateAccountActivity.class);
        // The fields are filled only once the create button has turned enabled, so the test waits
        // for that state instead of assuming it on arrival.
        app.waitUntil(() -> form.findViewById(R.id.buttonCreateAccount).isEnabled());

        ((EditText) form.findViewById(R.id.editTextCreateAccountPseudo)).setText(nickname);
        ((EditText) form.findViewById(R.id.editTextCreateAccountPassword)).setText("secret7");
        ((EditText) form.findViewById(R.id.editTextCreateAccountMail)).setText(nickname + "@example.com");
        form.findViewById(R.id.checkBoxCreateAccountWoman).performClick();
        form.findViewById(R.id.editTextCreateAccountBirthDate).performClick();
        // The latest dialog is the date picker that the click on the birth date field just opened,
        // so the cast holds as long as nothing else opens a dialog in between.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the date set is 12 May 1990.
        datePicker.updateDate(1990, 4, 12);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the picker's confirm button before the remaining
        // fields are typed and the form is submitted.
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.editTextCreateAccountHeight)).setText("170");
        ((EditText) form.findViewById(R.id.editTextCreateAccountWeight)).setText("60");
        form.findViewById(R.id.buttonCreateAccount).performClick();

        app.follow(MenuActivity.class);
        assertEquals(nickname, AppTestSupport.manager().getUser().getNickname());
        // getSex gives an object, so the expected constant is boxed as well and the values are
        // compared with equals.
        assertEquals(Integer.valueOf(Constants.USER_SEX_WOMAN), AppTestSupport.manager().getUser().getSex());
    }

    @Test
    public void deletingTheAccountLeadsBackToTheHomeScreen() throws Exception {
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 35);
        View delete = deleteButton(app.launchToMenu(nickname));
        // the confirmation shows its buttons: Delete can be pressed
        assertTrue(delete.getWidth() > 0);
        delete.performClick();

        app.follow(MainActivity.class);
        // A successful deletion leaves an empty stored login, so the next launch has no account to
        // sign in with.
        assertEquals("", AppTestSupport.preferences().getStringPrefs("PREFERENCES_LOGIN"));
        // Configuration is fetched before login, the same order that LauncherTest uses for a new
        // Manager. A non-zero result there means the server refused the sign-in, which shows the
        // deleted account is gone.
        AppTestSupport.manager().getConfigurationApplication();
        assertNotEquals(0, AppTestSupport.manager().login(nickname, AppTestSupport.PASSWORD));
    }

    @Test
    public void aDeletionRefusedByTheServerKeepsTheUserSignedIn() throws Exception {
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 35);
        MenuActivity menu = app.launchToMenu(nickname);
        View delete = deleteButton(menu);
        AppTestSupport.manager().logout(); // the session ends: the server refuses the deletion (1001)
        delete.performClick();

        // The failure is seen only through the toast, so the test polls until the latest toast
        // holds the httpFailure string.
        app.waitUntil(() -> menu.getString(R.string.httpFailure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(nickname, AppTestSupport.preferences().getStringPrefs("PREFERENCES_LOGIN"));
    }

    /** The confirm button of the deletion dialog, opened from the settings. */
    private View deleteButton(MenuActivity menu) throws Exception {
        // Drawer position 7 opens SettingsFragment, the same mapping that MenuDrawerTest checks.
        MenuTestSupport.tapDrawerItem(app, menu, 7, SettingsFragment.class);
        app.waitUntil(() -> menu.findViewById(R.id.settingsMyAccountDeleteButton) != null);
        menu.findViewById(R.id.settingsMyAccountDeleteButton).performClick();
        // The dialog is found by its tag, and the test waits because showing a dialog fragment is
        // committed later, not at the click.
        app.waitUntil(() -> menu.getSupportFragmentManager().findFragmentByTag("fragment_delete_profile") != null);
        DialogFragment dialog = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("fragment_delete_profile");
        // The button is taken from the dialog fragment's own view, not from the activity, since
        // the dialog's layout is separate from the menu's.
        return dialog.getView().findViewById(R.id.buttonDeleteProfileConfirm);
    }
}
