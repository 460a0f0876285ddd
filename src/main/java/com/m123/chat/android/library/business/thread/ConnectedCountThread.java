package com.m123.chat.android.library.business.thread;

import android.os.Handler;
import android.os.Message;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.CriteriaUser;

/**
 * Counts the connected users of the chosen sex, at once and then periodically, and posts each
 * count to the handler: NOTIFICATION_USERS_CONNECTED_COUNTER (999013) in Message.arg1, the count
 * as an Integer in Message.obj. A failed count (-1) is not posted.
 */
public class ConnectedCountThread extends Thread {

    private static final long REFRESH_PERIOD_MS = 30 * 1000;

    private final Handler handler;
    private volatile int sex;
    private volatile boolean running = true;

    /**
     * @param handler receives the counts
     * @param sex     -1 all, 0 men, 1 women
     */
    public ConnectedCountThread(Handler handler, int sex) {
        this.handler = handler;
        this.sex = sex;
    }

    @Override
    public void run() {
        while (running) {
            try {
                CriteriaUser criteriaUser = new CriteriaUser();
                criteriaUser.setOnlyOnline(true);
                criteriaUser.setGender(sex);
                int count = ChatApplication.getInstance().getManager().getProfilesCount(criteriaUser);
                if (running && count >= 0) {
                    Message message = handler.obtainMessage();
                    message.arg1 = Constants.NOTIFICATION_USERS_CONNECTED_COUNTER;
                    message.obj = Integer.valueOf(count);
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(REFRESH_PERIOD_MS);
            } catch (InterruptedException e) {
                // shutdown or setSex interrupts the sleep
            }
        }
    }

    /**
     * Changes the sex counted and counts again at once.
     *
     * @param sex -1 all, 0 men, 1 women
     */
    public void setSex(int sex) {
        this.sex = sex;
        interrupt();
    }

    /**
     * Ends the loop; nothing is posted afterwards.
     */
    public void shutdown() {
        running = false;
        interrupt();
    }
}
