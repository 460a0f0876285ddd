package com.m123.chat.android.library;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone does (README, "Start"): the chat server replacement, then the launcher
 * activity under ChatApplication, followed until it settles; the screen it reaches is saved to
 * target/screens/. With -Dchat.login and -Dchat.password the phone holds that returning user's
 * identifiers; -Dchat.create=true first makes that account on the server. Asserts nothing; the
 * normal build excludes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppTestSupport app = new AppTestSupport();
        String login = System.getProperty("chat.login");
        String password = System.getProperty("chat.password");
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            if (Boolean.getBoolean("chat.create")) {
                Calendar birthDate = Calendar.getInstance();
                birthDate.add(Calendar.YEAR, -30);
                System.out.println("account " + login + " created: " + AppTestSupport.manager().createProfile(login, password,
                        login + "@example.com", Constants.USER_SEX_MAN, birthDate.getTime(), "FRA", null, false, 180, 70,
                        Constants.SERVICE_TYPE_ALL, false).getErrorCode());
            }
            AppTestSupport.storeAccount(login, password);
        }
        app.launch();
        Activity reached = app.settle(3000, 30000);
        File screen = new File("target/screens/" + reached.getClass().getSimpleName() + ".png");
        app.screenshot(screen);
        System.out.println("reached " + reached.getClass().getSimpleName() + ", screen saved to " + screen);
        app.close();
    }
}
