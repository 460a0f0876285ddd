/*
 * Exercises the new-messages screen against a chat server. Other accounts send to the account the
 * app then signs in with, so their conversations arrive unread. The first test waits for both
 * senders and opens the message filtering screen through the link. It sets a maximum age of 40,
 * validates, and expects the same list to come back with the older sender gone and the younger one
 * kept. The second test drags a row 60 px without opening it, then checks that a conversation from
 * a third account still appears.
 */
package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

/** The new messages screen lists the unread conversations; the message filtering hides one that does not match. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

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
    public void unreadConversationsAreListedAndFiltered() throws Exception {
        Manager myOtherPhone = ChatServerProcess.signedIn(Constants.USER_SEX_MAN, 30);
        Manager young = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 25);
        // The ages 25 and 60 sit on either side of the 40 limit typed below, so the filter is
        // expected to keep the first sender and drop the second.
        Manager older = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 60);
        MenuTestSupport.send(young, myOtherPhone, "Hello from the young one");
        MenuTestSupport.send(older, myOtherPhone, "Hello from the older one");

        MenuActivity menu = MenuTestSupport.signInToMenu(app, myOtherPhone.getUser().getNickname());
        MessageFragment newMessages = MenuTestSupport.tapDrawerItem(app, menu, 3, MessageFragment.class);
        View screen = newMessages.getView();
        // Both nicknames must be shown before filtering, so the later disappearance is caused by
        // the filter and not by a list that has not loaded yet.
        app.waitUntil(() -> MenuTestSupport.shows(screen, young.getUser().getNickname())
                && MenuTestSupport.shows(screen, older.getUser().getNickname()));

        screen.findViewById(R.id.textViewFilteredMessageViewLink).performClick();
        // Waiting for the validate button to be enabled keeps the click below from landing on a
        // disabled button.
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof MessageFilteringFragment
                && MenuTestSupport.content(menu).getView().findViewById(R.id.buttonFilteringValidate).isEnabled());
        View filters = MenuTestSupport.content(menu).getView();
        ((EditText) filters.findViewById(R.id.editTextFilteringAgeMax)).setText("40");
        filters.findViewById(R.id.buttonFilteringValidate).performClick();

        // The identity check against newMessages confirms that the original fragment came back.
        // Because of that, the screen view captured earlier is still the one being searched.
        app.waitUntil(() -> MenuTestSupport.content(menu) == newMessages
                && !MenuTestSupport.shows(screen, older.getUser().getNickname()));
        assertTrue(MenuTestSupport.shows(screen, young.getUser().getNickname()));
    }

    @Test
    public void aRowLetGoBeforeItOpensStillShowsNewMessages() throws Exception {
        Manager myOtherPhone = ChatServerProcess.signedIn(Constants.USER_SEX_MAN, 30);
        Manager first = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 25);
        Manager second = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 27);
        // Only the first sender writes before sign-in. The second writes after the swipe, so the
        // list has to add a row it did not start with.
        MenuTestSupport.send(first, myOtherPhone, "Hello");

        MenuActivity menu = MenuTestSupport.signInToMenu(app, myOtherPhone.getUser().getNickname());
        View screen = MenuTestSupport.tapDrawerItem(app, menu, 3, MessageFragment.class).getView();
        app.waitUntil(() -> MenuTestSupport.shows(screen, first.getUser().getNickname()));

        // the finger moves 60 px to the right and lets go, short of the 200 px that open the row
        MenuTestSupport.swipe(((ViewGroup) screen.findViewById(R.id.recyclerViewMessage)).getChildAt(0), 300, 360);

        MenuTestSupport.send(second, myOtherPhone, "Hello too");
        // The wait bound is raised for a message that arrives while the screen is already open.
        app.waitUntil(25000, () -> MenuTestSupport.shows(screen, second.getUser().getNickname()));
    }
}
