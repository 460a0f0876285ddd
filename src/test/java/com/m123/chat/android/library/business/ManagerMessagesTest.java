package com.m123.chat.android.library.business;

import static com.m123.chat.android.library.AppTestSupport.idleUntil;
import static com.m123.chat.android.library.ChatServerProcess.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.handler.SendMessageHandler;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Two users exchanging messages through their own Managers against the chat server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerMessagesTest {

    private Manager man;
    private Manager woman;

    @Before
    public void setUp() throws Exception {
        ChatServerProcess.start();
        man = signedIn(Constants.USER_SEX_MAN, 30);
        woman = signedIn(Constants.USER_SEX_WOMAN, 28);
    }

    /** The app's own handler of a send, noting the result codes it received. */
    private static SendMessageHandler handler(Manager manager, final List<Integer> codes) {
        return new SendMessageHandler(manager, null, null) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
                super.handleMessage(msg);
            }
        };
    }

    /** Opens the chat with other on sender's side, sends text and leaves the chat once it is sent. */
    private static void send(Manager sender, User other, String text) throws Exception {
        List<Integer> codes = new ArrayList<>();
        sender.setCurrentDialog(sender.getDialog(other));
        sender.sendMessage(handler(sender, codes), text, (Content) null);
        idleUntil(10000, () -> !codes.isEmpty());
        assertEquals(Integer.valueOf(999008), codes.get(0));
        sender.setCurrentDialog(null);
    }

    /** The dialogs the manager fetches now, handed to updateDialogs; answers its unread count. */
    private static int fetch(Manager manager) {
        ChatResult<ArrayList<Dialog>> result = manager.getNewMessages();
        assertTrue(result instanceof Success);
        return manager.updateDialogs(((Success<ArrayList<Dialog>>) result).getValue());
    }

    private static int counter(Manager manager) {
        return ((Success<Integer>) manager.getNewMessagesCounter()).getValue();
    }

    @Test
    public void eachFindsTheOthersMessageUnreadUntilMarkedAsRead() throws Exception {
        User womanSeen = man.getProfileVIPUser(woman.getUser().getProfileId());
        send(man, womanSeen, "Hello there");

        assertEquals(1, fetch(woman));
        assertEquals(1, counter(woman));
        Dialog withMan = woman.getDialog(man.getUser().getPersistentId());
        assertNotNull(withMan);
        assertEquals("Hello there", withMan.getMessages().get(0).getText());
        assertEquals(man.getUser().getNickname(), withMan.getOtherUser().getNickname());

        send(woman, withMan.getOtherUser(), "Hi!");
        assertEquals(1, fetch(man));
        Dialog withWoman = man.getDialog(woman.getUser().getPersistentId());
        assertEquals(2, withWoman.getMessages().size());
        assertEquals("Hi!", withWoman.getMessages().get(1).getText());

        woman.markMessageAsRead(withMan.getMessages().get(0).getId());
        idleUntil(10000, () -> counter(woman) == 0);
        assertEquals(0, fetch(woman));
        assertEquals(1, fetch(man));
    }

    @Test
    public void aDeletedDialogIsGoneForItsOwnerOnly() throws Exception {
        send(man, man.getProfileVIPUser(woman.getUser().getProfileId()), "Anyone?");
        assertEquals(1, fetch(woman));
        User other = woman.getDialog(man.getUser().getPersistentId()).getOtherUser();
        List<Integer> codes = new ArrayList<>();

        woman.deleteDialog(other, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });

        idleUntil(10000, () -> !codes.isEmpty());
        assertEquals(Integer.valueOf(999009), codes.get(0));
        assertNull(woman.getDialog(man.getUser().getPersistentId()));
        idleUntil(10000, () -> ((Success<ArrayList<Dialog>>) woman.getNewMessages()).getValue().isEmpty());
        assertEquals(0, fetch(woman));
        fetch(man);
        assertNotNull(man.getDialog(woman.getUser().getPersistentId()));
    }

    @Test
    public void aMessageSentAfterTheSessionEndedIsRefusedWith1001() throws Exception {
        User womanSeen = man.getProfileVIPUser(woman.getUser().getProfileId());
        man.setCurrentDialog(man.getDialog(womanSeen));
        man.logout();
        List<Integer> codes = new ArrayList<>();

        man.sendMessage(handler(man, codes), "Still there?", (Content) null);

        idleUntil(10000, () -> !codes.isEmpty());
        assertEquals(Integer.valueOf(Constants.HTTP_RESPONSE_CODE_ERROR_SESSION_INVALID), codes.get(0));
        assertEquals(ChatApplication.getContext().getString(R.string.httpFailure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, counter(woman));
        assertFalse(man.getDialogs().containsKey(woman.getUser().getPersistentId()));
    }
}
