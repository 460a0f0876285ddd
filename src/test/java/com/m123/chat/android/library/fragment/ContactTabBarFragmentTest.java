/*
 * Drives the contacts screen from start to finish under Robolectric, against a chat server.
 * Accounts are signed in through ChatServerProcess, and one of them stores a buddy and a blocked
 * user on the server before the app signs in as that account. The test then clicks the two tab
 * buttons. On each tab it waits for the expected nickname to appear and checks that the other is
 * absent. Tapping the buddy must leave a resumed ChatPagerFragment in the menu, titled with the
 * buddy's nickname.
 */
package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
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

/** The contacts screen shows the buddies and, on its second tab, the blocked users; a buddy opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactTabBarFragmentTest {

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
    public void buddiesAndBlockedUsersAreShownOnTheirTabs() throws Exception {
        Manager myOtherPhone = ChatServerProcess.signedIn(Constants.USER_SEX_MAN, 30);
        Manager buddy = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 26);
        Manager blocked = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 31);
        String buddyName = buddy.getUser().getNickname();
        String blockedName = blocked.getUser().getNickname();
        // The contacts are stored by the same account before the app signs in, so they exist
        // before the screen first asks for them. The buddy and the blocked user differ only in the
        // first argument, and the tab checks below rely on that.
        myOtherPhone.addContact(0, myOtherPhone.getProfileVIPUser(buddy.getUser().getProfileId()));
        myOtherPhone.addContact(1, myOtherPhone.getProfileVIPUser(blocked.getUser().getProfileId()));

        MenuActivity menu = MenuTestSupport.signInToMenu(app, myOtherPhone.getUser().getNickname());
        ContactTabBarFragment contacts = MenuTestSupport.tapDrawerItem(app, menu, 6, ContactTabBarFragment.class);
        View screen = contacts.getView();
        // The list fills asynchronously, so the buddy is awaited rather than asserted. This way
        // the blocked name's absence on the next line is checked against a loaded list.
        app.waitUntil(() -> MenuTestSupport.shows(screen, buddyName));
        assertFalse(MenuTestSupport.shows(screen, blockedName));

        screen.findViewById(R.id.buttonContactBlocked).performClick();
        app.waitUntil(() -> MenuTestSupport.shows(screen, blockedName));
        assertFalse(MenuTestSupport.shows(screen, buddyName));

        screen.findViewById(R.id.buttonContactBuddies).performClick();
        app.waitUntil(() -> MenuTestSupport.shows(screen, buddyName));
        // tapShown must report that a visible row with the buddy's name was found and tapped.
        assertTrue(MenuTestSupport.tapShown(screen, buddyName));
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ChatPagerFragment && MenuTestSupport.content(menu).isResumed());
        // The comparison ignores case, so a title shown in a different case from the nickname
        // still passes.
        assertTrue(MenuTestSupport.title(menu).equalsIgnoreCase(buddyName));
    }
}
