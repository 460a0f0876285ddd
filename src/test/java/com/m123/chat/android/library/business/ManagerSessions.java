package com.m123.chat.android.library.business;

import static org.junit.Assert.assertTrue;

import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.UserIdentifiers;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Users of the messages, contacts, search, media and subscription tests: each its own Manager,
 * signed in and connected to the live against the chat server replacement.
 */
final class ManagerSessions {

    private ManagerSessions() {
    }

    /** A new account of that sex and age, signed in on a Manager of its own. */
    static Manager signedIn(int sex, int age) {
        Manager manager = new Manager(ChatApplication.getContext().getString(R.string.HTTP_CONFIGURATION_ID));
        String nickname = ChatServerProcess.createAccount(manager, sex, age);
        assertTrue(manager.getConfigurationApplicationSingle().blockingGet().isSuccess());
        assertTrue(manager.signInUser(new UserIdentifiers(nickname, "secret1"), null).blockingGet().isSuccess());
        return manager;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
