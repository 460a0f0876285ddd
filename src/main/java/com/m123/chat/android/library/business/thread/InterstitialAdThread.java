package com.m123.chat.android.library.business.thread;

import android.os.Handler;

import com.m123.chat.android.library.Constants;

/**
 * Counts down the seconds until the next interstitial ad, then posts
 * NOTIFICATION_REFRESH_INTERSTITIEL (999014) in Message.what to the handler, once. The count stops
 * while the thread is paused.
 */
public class InterstitialAdThread extends Thread {

    private final Handler handler;
    private final int timer;
    private volatile boolean running = true;
    private volatile boolean pause = false;

    /**
     * @param handler receives the code
     * @param timer   seconds to count down
     */
    public InterstitialAdThread(Handler handler, int timer) {
        this.handler = handler;
        this.timer = timer;
    }

    @Override
    public void run() {
        int elapsedSeconds = 0;
        while (running && elapsedSeconds < timer) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // shutdown interrupts the sleep
            }
            if (running && !pause) {
                elapsedSeconds++;
            }
        }
        if (running) {
            handler.sendMessage(handler.obtainMessage(Constants.NOTIFICATION_REFRESH_INTERSTITIEL));
        }
    }

    /**
     * Stops the count; nothing is posted afterwards.
     */
    public void shutdown() {
        running = false;
        interrupt();
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * @return the seconds the thread was started with
     */
    public int getTimer() {
        return timer;
    }
}
