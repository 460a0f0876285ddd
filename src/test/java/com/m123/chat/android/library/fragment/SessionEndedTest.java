/*
 * Checks that the menu recovers when its server session is ended from outside. After the app signs
 * in and shows the users list, the stored session identifier is read from preferences. It is
 * handed to a second Manager, which logs out with it. Opening the list again must make the app
 * store a new identifier without finishing the activity. A later visit must then show a new
 * UserListFragment in which the other user's row opens the chat pager.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.MenuTestSupport.content;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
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

/** The server ends the menu's session: the users list signs in again on its own and goes on. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndedTest {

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
    public void theUsersListReconnectsAfterTheServerEndedTheSession() throws Exception {
        // The other user is signed in first so the list has a row to tap at the end.
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        app.waitUntil(() -> content(menu) instanceof UserListFragment);
        String ended = AppTestSupport.preferences().getStringPrefs("PREFERENCES_SESSION_ID");
        // A separate Manager on the same configuration id ends the session. Only the identifier is
        // shared with the app.
        Manager server = new Manager(AppTestSupport.manager().getConfigurationId());
        server.setSessionIdentifier(ended);
        server.logout();

        // This visit is the one whose request meets the ended session.
        MenuTestSupport.tapDrawerItem(app, menu, 0, UserListFragment.class);
        // the list's request is refused; the app signs in again with the stored identifiers
        app.waitUntil(() -> !ended.equals(AppTestSupport.preferences().getStringPrefs("PREFERENCES_SESSION_ID")));
        // The activity must stay open through the reconnect.
        assertFalse(menu.isFinishing());
        // The app is given time to settle before the next navigation.
        app.settle(500, 3000);

        // the next visit of the list shows the users again
        Fragment before = content(menu);
        MenuTestSupport.tapDrawerItem(app, menu, 0, UserListFragment.class);
        // Comparing with before ensures the wait ends on a newly created list, not the one that
        // saw the refused request.
        app.waitUntil(() -> content(menu) instanceof UserListFragment && content(menu) != before);
        RecyclerView users = content(menu).getView().findViewById(R.id.recyclerViewUsers);
        // tapRowShowing is polled until it succeeds, because the row can appear only after the
        // list has loaded.
        app.waitUntil(() -> ChatTestSupport.tapRowShowing(users, other.getUser().getNickname()));
        app.waitUntil(() -> content(menu) instanceof ChatPagerFragment);
    }
}
