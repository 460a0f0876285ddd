package com.m123.chat.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.widget.FloatingWidgetService;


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
        Manager her = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        MenuActivity menu = MenuTestSupport.signInToMenu(app, Constants.USER_SEX_MAN);
        // the user has let the app draw over other apps, then goes to the home screen
        ShadowSettings.setCanDrawOverlays(true);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(menu);
        instrumentation.callActivityOnStop(menu);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // earlier starts are not this job's
        }

        MenuTestSupport.send(her, AppTestSupport.manager(), "are you there?");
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
}
