package com.m123.chat.android.library.business.thread;

import android.os.Handler;

import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.application.ChatApplication;

/**
 * Checks the account activation of the signed-in user while the menu runs. When the activation
 * reminder count reaches 4 or -4 (the limit at which sign-in refuses the account), it posts
 * NOTIFICATION_ACTIVATION_ALERT_DIALOG (999015) in Message.what to the handler, once, and ends.
 */
public class ActivationAccountCheckThread extends Thread {

    /**
     * Time between two checks. Sign-in has just checked, so the first check waits one period.
     */
    private static final long CHECK_PERIOD_MS = 5 * 60 * 1000;

    private final Handler handler;
    private volatile boolean running = true;

    public ActivationAccountCheckThread(Handler handler) {
        this.handler = handler;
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
                int reminderCount = ChatApplication.getInstance().getManager().getActivationProfileReminderCount();
                if (reminderCount == 4 || reminderCount == -4) {
                    running = false;
                    handler.sendMessage(handler.obtainMessage(Constants.NOTIFICATION_ACTIVATION_ALERT_DIALOG));
                }
            } catch (Exception e) {
                // A failed check is tried again after the next period.
                e.printStackTrace();
            }
        }
    }

    public void shutdown() {
        running = false;
        interrupt();
    }
}
