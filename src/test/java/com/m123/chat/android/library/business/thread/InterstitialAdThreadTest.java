package com.m123.chat.android.library.business.thread;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdThreadTest {

    /**
     * MenuActivity.updateView switches on Message.what: the elapsed timer must arrive there as
     * what 999014, once.
     */
    @Test
    public void postsRefreshCodeInWhatOnceTimerElapses() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };

        InterstitialAdThread thread = new InterstitialAdThread(handler, 1);
        thread.start();
        thread.join(5000);
        ShadowLooper.idleMainLooper();

        assertEquals(1, codes.size());
        assertEquals(999014, (int) codes.get(0));
    }
}
