/*
 * Checks what Manager does with a send made after its own session has been ended by logout, with
 * the server run by ChatServerProcess. Two Managers sign in, and the man sets a dialog with the
 * woman as current. He then logs out before sending, so the send must fail. An anonymous
 * SendMessageHandler subclass records each result code before handing the message to the app's
 * normal handling, and the test waits on that list.
 */
package com.m123.chat.android.library.business;

import static com.m123.chat.android.library.AppTestSupport.idleUntil;
import static com.m123.chat.android.library.ChatServerProcess.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Message;

import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.handler.SendMessageHandler;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A message sent through Manager after the chat server replacement ended the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerMessagesTest {

    @Test
    public void aMessageSentAfterTheSessionEndedIsRefusedWith1001() throws Exception {
        ChatServerProcess.start();
        Manager man = signedIn(Constants.USER_SEX_MAN, 30);
        Manager woman = signedIn(Constants.USER_SEX_WOMAN, 28);
        // The woman's profile is fetched through the man's own Manager, so the dialog is keyed on
        // her as he sees her.
        User womanSeen = man.getProfileVIPUser(woman.getUser().getProfileId());
        man.setCurrentDialog(man.getDialog(womanSeen));
        // Logging out after the current dialog is set is what makes the later send run without a
        // session.
        man.logout();
        List<Integer> codes = new ArrayList<>();

        // the app's own handler of a send, noting the result codes it receives
        man.sendMessage(new SendMessageHandler(man, null, null) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
                super.handleMessage(msg);
            }
        }, "Still there?", (Content) null);

        // Waits up to 10000 ms for a first code. The checks then expect, in order: the
        // invalid-session code first, the failure toast, no new message counted for her, and no
        // dialog with her left in his map.
        idleUntil(10000, () -> !codes.isEmpty());
        assertEquals(Integer.valueOf(Constants.HTTP_RESPONSE_CODE_ERROR_SESSION_INVALID), codes.get(0));
        assertEquals(ChatApplication.getContext().getString(R.string.httpFailure), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), ((Success<Integer>) woman.getNewMessagesCounter()).getValue());
        assertFalse(man.getDialogs().containsKey(woman.getUser().getPersistentId()));
    }
}
