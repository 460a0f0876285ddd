/*
 * One test walks the drawer: the menu starts on the users list, and each tapped entry must put a
 * resumed fragment of the expected class in the content frame with a non-empty action-bar title.
 * The About screen must then show the app's name and the text "19.00". Disconnect is confirmed in
 * its alert dialog and leads to MainActivity. Afterwards the closed menu must have no network
 * callback left registered with the ConnectivityManager.
 */
package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.fragment.AboutFragment;
import com.m123.chat.android.library.fragment.AdvantagesFragment;
import com.m123.chat.android.library.fragment.ContactTabBarFragment;
import com.m123.chat.android.library.fragment.CustomMapFragment;
import com.m123.chat.android.library.fragment.DialogFragment;
import com.m123.chat.android.library.fragment.MessageFragment;
import com.m123.chat.android.library.fragment.SearchFragment;
import com.m123.chat.android.library.fragment.SettingsFragment;
import com.m123.chat.android.library.fragment.UserListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each drawer entry of the menu opens its screen, whose title the action bar shows; Disconnect leads to the home screen, and the closed menu no longer watches the network. */
@RunWith(RobolectricTestRunner.class)
public class MenuDrawerTest {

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
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        MenuActivity menu = MenuTestSupport.signInToMenu(app, Constants.USER_SEX_MAN);
        assertTrue(MenuTestSupport.content(menu) instanceof UserListFragment);

        // The two arrays run in parallel: entries[i] is the drawer position that must open
        // screens[i]. Position 0 comes last and returns to the users list, the first screen.
        // DialogFragment here is the app's fragment, not the androidx class.
        Class<?>[] screens = {AdvantagesFragment.class, SearchFragment.class, MessageFragment.class, DialogFragment.class,
                CustomMapFragment.class, ContactTabBarFragment.class, SettingsFragment.class, AboutFragment.class, UserListFragment.class};
        int[] entries = {1, 2, 3, 4, 5, 6, 7, 8, 0};
        for (int i = 0; i < entries.length; i++) {
            // The Class<?> elements are cast to fragment classes, which the compiler cannot check.
            @SuppressWarnings("unchecked")
            Fragment screen = MenuTestSupport.tapDrawerItem(app, menu, entries[i], (Class<? extends Fragment>) screens[i]);
            // The fragment's simple name is the assertion message, so a failure names the screen
            // whose title was empty.
            assertTrue(screens[i].getSimpleName(), MenuTestSupport.title(menu).length() > 0);
        }

        AboutFragment about = MenuTestSupport.tapDrawerItem(app, menu, 8, AboutFragment.class);
        View screen = about.getView();
        assertTrue(MenuTestSupport.shows(screen, ChatApplication.getInstance().getString(R.string.app_name)));
        // On failure, the message lists every text the About screen shows.
        assertTrue(MenuTestSupport.texts(screen).toString(), MenuTestSupport.shows(screen, "19.00"));

        MenuTestSupport.tapDrawerItem(app, menu, 9, AboutFragment.class); // Disconnect: asks first, over the About screen
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the latest alert confirms the disconnect, and the test then
        // follows the app to the home screen.
        app.follow(MainActivity.class);
        // the closed menu no longer watches the network
        assertTrue(shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
    }
}
