package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.widget.FloatingWidgetService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The new-message bubble: a message that arrives while the app is in the background starts the
 * floating widget with the number of new messages.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {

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
    public void aMessageReceivedInTheBackgroundStartsTheWidgetWithItsCount() throws Exception {
        Manager her = signedIn(AppTestSupport.createAccount(Constants.USER_SEX_WOMAN, 28));
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        AppTestSupport.storeAccount(nickname, AppTestSupport.PASSWORD);
        app.launch();
        MenuActivity menu = app.follow(MenuActivity.class);
        app.waitUntil(() -> MenuTestSupport.content(menu) != null && MenuTestSupport.content(menu).isResumed());
        // the user has let the app draw over other apps, then goes to the home screen
        ShadowSettings.setCanDrawOverlays(true);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(menu);
        instrumentation.callActivityOnStop(menu);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // earlier starts are not this job's
        }

        send(her, AppTestSupport.manager().getUser(), "are you there?");
        // the menu's poll (every 15 s) goes on in the background
        Intent started = null;
        long end = System.currentTimeMillis() + 30000;
        while (started == null && System.currentTimeMillis() < end) {
            app.step();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Thread.sleep(50);
        }
        assertTrue("no service started", started != null);
        assertEquals(FloatingWidgetService.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("FLOATING_SERVICE_MSG_COUNTER"));

        // the user comes back to the app
        instrumentation.callActivityOnRestart(menu);
        instrumentation.callActivityOnStart(menu);
        instrumentation.callActivityOnResume(menu);
        ShadowLooper.idleMainLooper();
    }

    /** Another user, signed in on a Manager of its own and on the live chat. */
    private static Manager signedIn(String nickname) {
        Manager manager = new Manager(AppTestSupport.manager().getConfigurationId());
        assertEquals(0, manager.getConfigurationApplication());
        assertEquals(0, manager.login(nickname, AppTestSupport.PASSWORD));
        assertEquals(0, manager.connectToLive(null, null));
        return manager;
    }

    /** The sender writes to the recipient and waits until it is sent. */
    private static void send(Manager sender, User recipient, String text) throws Exception {
        User to = sender.getProfileVIPUser(recipient.getProfileId());
        final List<Integer> codes = new ArrayList<>();
        sender.setCurrentDialog(sender.getDialog(to));
        sender.sendMessage(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                codes.add(msg.what);
            }
        }, text, (Content) null);
        long end = System.currentTimeMillis() + 10000;
        while (!codes.contains(999008) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("sent: " + codes, codes.contains(999008));
    }
}
