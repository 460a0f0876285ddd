package com.m123.chat.android.library.business.thread;

import android.content.Intent;

import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.UserUtils;

/**
 * Watches the live user of the conversation on screen (Manager.getCurrentDialog()). When that user,
 * shown as connected, is no longer on the live platform, it sends the broadcast
 * "com.m123.chat.android.library.RecipientDisconnectedEvent", which ChatPagerFragment turns into
 * the disconnected status of the page. Profile users (with a profile id) are not watched.
 */
public class UsersStatusThread extends Thread {

    private static final long CHECK_PERIOD_MS = 30 * 1000;

    private volatile boolean running = true;

    public UsersStatusThread() {
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(CHECK_PERIOD_MS);
            } catch (InterruptedException e) {
                // shutdown interrupts the sleep
            }
            if (!running) {
                break;
            }
            try {
                checkCurrentUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkCurrentUser() {
        Manager manager = ChatApplication.getInstance().getManager();
        Dialog currentDialog = manager.getCurrentDialog();
        if (currentDialog == null || currentDialog.getOtherUser() == null) {
            return;
        }
        User otherUser = currentDialog.getOtherUser();
        // The user object is shared with the pager, which marks it disconnected itself on the
        // broadcast; it is only read here.
        if (!Boolean.TRUE.equals(otherUser.getConnected()) || otherUser.getPersistentId() == null
                || UserUtils.getProfileId(otherUser.getPersistentId()) > 0) {
            return;
        }
        // null: the user is no longer on the live platform.
        User liveUser = manager.getUserToLive(otherUser.getPersistentId());
        if (running && (liveUser == null || Boolean.FALSE.equals(liveUser.getConnected()))) {
            ChatApplication.getContext().sendBroadcast(new Intent("com.m123.chat.android.library.RecipientDisconnectedEvent"));
        }
    }

    public void shutdown() {
        running = false;
        interrupt();
    }
}
