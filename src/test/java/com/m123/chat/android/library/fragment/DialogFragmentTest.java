/*
 * Checks the conversations screen against a chat server. Two accounts exchange messages before the
 * app signs in as the first one, so the other account's reply is already stored when the list
 * loads. The first test long-presses the top row, waits for the delete bar, confirms, and expects
 * both the row and the bar to go away. The second test drags a row only part way and lets go. It
 * then has a new message sent and expects the list to still show it.
 */
package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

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

/** The conversations screen lists a conversation with the other user's answer; deleting it removes it. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentTest {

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
    public void aConversationIsListedAndDeleted() throws Exception {
        Manager myOtherPhone = ChatServerProcess.signedIn(Constants.USER_SEX_MAN, 30);
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 29);
        String nickname = other.getUser().getNickname();
        // Messages go both ways, so a conversation exists for the signed-in account and its latest
        // line is the reply the list is expected to show.
        MenuTestSupport.send(myOtherPhone, other, "Hello");
        MenuTestSupport.send(other, myOtherPhone, "Hi there");

        MenuActivity menu = MenuTestSupport.signInToMenu(app, myOtherPhone.getUser().getNickname());
        DialogFragment conversations = MenuTestSupport.tapDrawerItem(app, menu, 4, DialogFragment.class);
        View screen = conversations.getView();
        // Both the nickname and the reply text must be on screen before the row is touched, so the
        // long press hits a filled row.
        app.waitUntil(() -> MenuTestSupport.shows(screen, nickname) && MenuTestSupport.shows(screen, "Hi there"));

        ((ViewGroup) screen.findViewById(R.id.recyclerViewDialog)).getChildAt(0).performLongClick();
        // Waiting for the bar keeps the click below from reaching the delete button before the
        // long press has shown it.
        app.waitUntil(() -> screen.findViewById(R.id.relativeLayoutDelete).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.relativeLayoutDelete).findViewById(R.id.buttonDelete).performClick();

        app.waitUntil(() -> !MenuTestSupport.shows(screen, nickname));
        // After the delete, the bar must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayoutDelete).getVisibility());
    }

    @Test
    public void aRowLetGoBeforeItOpensStillShowsNewMessages() throws Exception {
        Manager myOtherPhone = ChatServerProcess.signedIn(Constants.USER_SEX_MAN, 30);
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 29);
        MenuTestSupport.send(myOtherPhone, other, "Hello");
        MenuTestSupport.send(other, myOtherPhone, "Hi there");

        MenuActivity menu = MenuTestSupport.signInToMenu(app, myOtherPhone.getUser().getNickname());
        // Only the view is kept, because the later checks search it directly.
        View screen = MenuTestSupport.tapDrawerItem(app, menu, 4, DialogFragment.class).getView();
        app.waitUntil(() -> MenuTestSupport.shows(screen, "Hi there"));

        // the finger moves 60 px to the left and lets go, short of the 200 px that open the row
        MenuTestSupport.swipe(((ViewGroup) screen.findViewById(R.id.recyclerViewDialog)).getChildAt(0), 400, 340);

        // This message is sent after the swipe, with no further action by the test, so the screen
        // must pick it up while the row is still part way open.
        MenuTestSupport.send(other, myOtherPhone, "Still there?");
        // The longer wait bound gives the new message time to reach the open screen.
        app.waitUntil(25000, () -> MenuTestSupport.shows(screen, "Still there?"));
    }
}
