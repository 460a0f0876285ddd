/*
 * Drives conversations in MenuActivity against ChatServerProcess. The other user acts through her
 * own Manager, while the phone's user signs in through ChatTestSupport and taps views. Each test
 * opens her chat, from the users list or, for a user who has logged out, from the contacts. It
 * then checks the profile header, the message list or the messages she received. Buddy and block
 * taps are checked both by toast and by polling the contact lists with waitUntil: list 0 after a
 * buddy add and list 1 after a block.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.MenuTestSupport.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.ChatTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.bean.UserIdentifiers;
import com.m123.chat.android.library.business.Manager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A conversation with another user: opened from the conversations list, written and received;
 * buddy and block from the chat's profile header.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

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
    public void aConversationOpenedFromTheUsersListIsWrittenAndAnswered() throws Exception {
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        ChatTestSupport.openChatFromUsersList(app, menu, other.getUser().getNickname());
        // The opened profile must show her age of 28, as she was created with.
        assertTrue(ChatTestSupport.texts(content(menu).getView()).contains("28"));

        content(menu).getView().findViewById(R.id.linearLayoutButtonChat).performClick();
        EditText box = content(menu).getView().findViewById(R.id.editTextMessage);
        box.setText("hi there");
        content(menu).getView().findViewById(R.id.buttonSend).performClick();
        app.waitUntil(() -> ChatTestSupport.texts(content(menu).getView()).contains("hi there"));
        // The box must be empty once the message shows in the chat.
        assertEquals("", box.getText().toString());
        // Her own received messages are polled until the text arrives.
        app.waitUntil(() -> ChatTestSupport.received(other).contains("hi there"));

        MenuTestSupport.send(other, AppTestSupport.manager(), "hello from her");
        // the menu's poll (every 15 s) brings the answer into the open chat
        app.waitUntil(25000, () -> ChatTestSupport.texts(content(menu).getView()).contains("hello from her"));
    }

    @Test
    public void buddyAndBlockFromTheProfileHeader() throws Exception {
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        ChatTestSupport.openChatFromUsersList(app, menu, other.getUser().getNickname());
        View page = content(menu).getView();
        String herId = other.getUser().getPersistentId();

        page.findViewById(R.id.buttonBuddyFullProfile).performClick();
        app.waitUntil(() -> menu.getString(R.string.profileBuddyAdd).equals(ShadowToast.getTextOfLatestToast()));
        // Contacts list 0 must then hold her persistent id.
        app.waitUntil(() -> ids(AppTestSupport.manager().getContacts(0)).contains(herId));

        page.findViewById(R.id.buttonBlockedFullProfile).performClick();
        app.waitUntil(() -> menu.getString(R.string.profileBlockedAdd).equals(ShadowToast.getTextOfLatestToast()));
        // blocking her ends the buddy link
        app.waitUntil(() -> ids(AppTestSupport.manager().getContacts(1)).contains(herId)
                && !ids(AppTestSupport.manager().getContacts(0)).contains(herId));

        // A second tap on the same button undoes the block, shown by the remove toast.
        page.findViewById(R.id.buttonBlockedFullProfile).performClick();
        app.waitUntil(() -> menu.getString(R.string.profileBlockedRemove).equals(ShadowToast.getTextOfLatestToast()));
        // she is told that she can write again
        app.waitUntil(() -> ChatTestSupport.received(other).toString().contains("unblocked you"));

    }

    @Test
    public void theProfileOfAUserWithADepartmentAndNoCountryShowsTheDepartment() throws Exception {
        // She is created directly with null and "75" in the two slots before the sign-up flag,
        // which the test name calls no country and a department. The profile must then show that
        // department.
        Manager other = new Manager(ChatApplication.getContext().getString(R.string.HTTP_CONFIGURATION_ID));
        String name = ChatServerProcess.newNickname();
        Calendar birthDate = Calendar.getInstance();
        // Birth date is set 29 years before now.
        birthDate.add(Calendar.YEAR, -29);
        assertEquals(0, other.createProfile(name, AppTestSupport.PASSWORD, name + "@example.com", Constants.USER_SEX_WOMAN,
                birthDate.getTime(), null, "75", false, 170, 60, Constants.SERVICE_TYPE_ALL, false).getErrorCode());
        // Loading the configuration and then signing in must both succeed before the phone looks
        // her up by name.
        assertTrue(other.getConfigurationApplicationSingle().blockingGet().isSuccess());
        assertTrue(other.signInUser(new UserIdentifiers(name, AppTestSupport.PASSWORD), null).blockingGet().isSuccess());
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        ChatTestSupport.openChatFromUsersList(app, menu, name);

        // The country field shows the department value 75.
        assertEquals("75", ((TextView) content(menu).getView().findViewById(R.id.textViewCountry)).getText().toString());
    }

    @Test
    public void aBlockedUserWhoLeftIsUnblockedFromHerProfile() throws Exception {
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        String herId = other.getUser().getPersistentId();
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        // She is put in contacts list 1, the one the block taps fill, before she logs out.
        AppTestSupport.manager().addContact(1, AppTestSupport.manager().getProfileVIPUser(other.getUser().getProfileId()));
        other.logout();

        View contacts = MenuTestSupport.tapDrawerItem(app, menu, 6, ContactTabBarFragment.class).getView();
        // The blocked tab must be chosen before her nickname can be found and tapped.
        contacts.findViewById(R.id.buttonContactBlocked).performClick();
        app.waitUntil(() -> MenuTestSupport.tapShown(contacts, other.getUser().getNickname()));
        app.waitUntil(() -> content(menu) instanceof ChatPagerFragment && content(menu).getView() != null);
        content(menu).getView().findViewById(R.id.buttonBlockedFullProfile).performClick();
        // the notice to her is tried before the user is told
        app.waitUntil(() -> ShadowToast.showedToast(menu.getString(R.string.profileBlockedRemove)));
        // Finally she must leave contacts list 1.
        app.waitUntil(() -> !ids(AppTestSupport.manager().getContacts(1)).contains(herId));
    }

    /**
     * Maps users to their persistent ids, treating a null list as empty.
     */
    private static List<String> ids(List<User> users) {
        List<String> ids = new ArrayList<>();
        for (User user : users == null ? new ArrayList<User>() : users) {
            ids.add(user.getPersistentId());
        }
        return ids;
    }
}
