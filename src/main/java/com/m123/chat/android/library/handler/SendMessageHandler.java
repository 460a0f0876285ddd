package com.m123.chat.android.library.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.adapter.ChatMessagesAdapter;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.ChatFragment;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Receives the result of a message send (SendMessage) on the main thread, code in Message.what and
 * details in the data Bundle.
 * <p>
 * On NOTIFICATION_MESSAGE_SENT (999008) the sent message (Bundle "messageId", "messageText",
 * optional "messageContents") is added to the manager's dialog with the recipient ("USER", or the
 * other user of the current dialog), which is registered in the manager if it is new, and to the
 * current dialog when it is the same conversation; then the chat page is redrawn. Any other code
 * is an error: 3001 (recipient not connected) shows userDisconnected with the Bundle's
 * "messageReceiverPseudo", everything else httpFailure.
 */
public class SendMessageHandler extends Handler {

    private final Manager manager;
    private final ChatFragment chatFragment;
    private final ChatMessagesAdapter chatMessagesAdapter;

    public SendMessageHandler(Manager manager, ChatFragment chatFragment, ChatMessagesAdapter chatMessagesAdapter) {
        super(Looper.getMainLooper());
        this.manager = manager;
        this.chatFragment = chatFragment;
        this.chatMessagesAdapter = chatMessagesAdapter;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (msg.what == Constants.NOTIFICATION_MESSAGE_SENT) {
            ChatApplication.getInstance().incrCounterMsgSent();
            addSentMessage(data);

            if (chatFragment != null && chatFragment.isAdded() && chatFragment.getView() != null) {
                chatFragment.reloadMessage();
            } else if (chatMessagesAdapter != null) {
                chatMessagesAdapter.notifyDataSetChanged();
            }
        } else {
            String pseudo = data.getString("messageReceiverPseudo");
            if (msg.what == Constants.HTTP_RESPONSE_CODE_ERROR_USER_NOT_CONNECTED && pseudo != null) {
                ViewUtils.alert(ChatApplication.getInstance().getString(R.string.userDisconnected).replace("{pseudo}", UserUtils.getPseudoToDisplay(pseudo)));
            } else {
                ViewUtils.alert(ChatApplication.getInstance().getString(R.string.httpFailure));
            }
        }
    }

    private void addSentMessage(Bundle data) {
        Dialog currentDialog = manager.getCurrentDialog();
        // The user the server answers with is the recipient; without it (or if it is the user
        // himself), the other user of the conversation on screen.
        User recipient = data.getParcelable("USER");
        if ((recipient == null || recipient.equals(manager.getUser())) && currentDialog != null) {
            recipient = currentDialog.getOtherUser();
        }
        if (recipient == null || recipient.getPersistentId() == null || manager.getUser() == null) {
            return;
        }

        com.m123.chat.android.library.bean.Message message = new com.m123.chat.android.library.bean.Message();
        message.setId(data.getLong("messageId"));
        message.setText(data.getString("messageText"));
        message.setSenderPersistentIdentification(manager.getUser().getPersistentId());
        message.setDate(new Date());
        message.setIsRead(Boolean.TRUE);
        Content content = data.getParcelable("messageContents");
        if (content != null) {
            message.setContents(new ArrayList<>(Collections.singletonList(content)));
        }

        boolean isCurrentConversation = currentDialog != null && recipient.equals(currentDialog.getOtherUser());
        Dialog dialog = manager.getDialog(recipient.getPersistentId());
        if (dialog == null) {
            // First message of the conversation: it now counts among the dialogs.
            if (isCurrentConversation) {
                dialog = currentDialog;
            } else {
                dialog = new Dialog();
                dialog.setOtherUser(recipient);
            }
            manager.addDialog(recipient.getPersistentId(), dialog);
        }
        if (!dialog.getMessages().contains(message)) {
            dialog.getMessages().add(message);
        }
        if (isCurrentConversation && currentDialog != dialog && !currentDialog.getMessages().contains(message)) {
            currentDialog.getMessages().add(message);
        }
    }
}
