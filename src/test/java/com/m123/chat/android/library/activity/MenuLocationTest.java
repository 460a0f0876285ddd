/*
 * A second user signs in on a Manager of their own and reports coordinates 45.75, 4.85. The
 * phone's GPS provider is enabled before the menu opens, and a fix at 43.3, 5.4 is simulated once
 * the menu is up. The test polls the server, through the other user's Manager, until this user's
 * stored position matches the fix. It then opens the map from drawer position 5, which must list
 * the other user's nickname and their coordinates.
 */
package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.CustomMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu sends the phone's position to the server, and the map lists the users where they are. */
@RunWith(RobolectricTestRunner.class)
public class MenuLocationTest {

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
    public void thePositionIsSentAndTheMapShowsTheUsers() throws Exception {
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 35);
        // The other user's position is on the server before the menu starts, so the map has it to
        // list.
        other.updateUserGPSCoordinate(45.75, 4.85);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MenuActivity menu = MenuTestSupport.signInToMenu(app, Constants.USER_SEX_MAN);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.3);
        fix.setLongitude(5.4);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix reaches whatever location listener the menu has registered with the
        // LocationManager.
        shadowOf(locationManager).simulateLocation(fix);

        // The persistent id lets the other user's Manager look up this user's live record on the
        // server.
        String me = AppTestSupport.manager().getUser().getPersistentId();
        app.waitUntil(() -> {
            User seen = other.getUserToLive(me);
            // The server gives latitude and longitude as strings, so the check compares their text
            // with the fix's values.
            return seen != null && "43.3".equals(seen.getLatitude()) && "5.4".equals(seen.getLongitude());
        });

        CustomMapFragment map = MenuTestSupport.tapDrawerItem(app, menu, 5, CustomMapFragment.class);
        View screen = map.getView();
        app.waitUntil(() -> MenuTestSupport.shows(screen, other.getUser().getNickname()));
        // The map shows a user's position as latitude and longitude joined by a comma and a space.
        assertEquals(true, MenuTestSupport.shows(screen, "45.75, 4.85"));
    }
}
