package com.m123.chat.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.facebook.login.LoginManager;
import com.m123.chat.android.library.activity.IntentForwardingActivity;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for tests that run the app as a phone does: the chat server replacement, accounts
 * made through the app's own Manager, a returning user's stored identifiers, and activities that are
 * launched and then followed as the system follows them (the next started activity is built, the
 * finished one is stopped and destroyed, a permission request is answered by the user).
 * One instance a test; call {@link #close()} at its end.
 */
public class AppTestSupport {

    /** Password of the accounts made by {@link #createAccount(int, int)}. */
    public static final String PASSWORD = ChatServerProcess.PASSWORD;

    /** Generous: a loaded machine runs the first test of a JVM slowly. */
    private static final long TIMEOUT_MILLIS = 20000;

    private ActivityController<? extends Activity> current;

    /** Whether the user grants the location permission when the app asks for it. */
    private boolean grantLocation = true;

    /** The last permission request the user answered. */
    private ShadowActivity.PermissionsRequest answered;

    /** Whether the activity on top has been destroyed (finished, and nothing started after it). */
    private boolean destroyed;

    public AppTestSupport() throws Exception {
        ChatServerProcess.start();
        // a phone's active network has link properties (here: no private DNS)
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), new LinkProperties());
    }

    public static Manager manager() {
        return ChatApplication.getInstance().getManager();
    }

    public static AppPreferences preferences() {
        return new AppPreferences(ChatApplication.getContext());
    }

    /** A new account on the server, made through the app's request; its password is {@link #PASSWORD}. */
    public static String createAccount(int sex, int age) {
        return ChatServerProcess.createAccount(manager(), sex, age);
    }

    /** Writes the identifiers as a returning user's phone holds them after a login. */
    public static void storeAccount(String nickname, String password) {
        AppPreferences preferences = preferences();
        preferences.setStringPrefs("PREFERENCES_LOGIN", nickname);
        preferences.setStringPrefs("PREFERENCES_PASSWORD", password);
        preferences.setBooleanPrefs("PREFERENCES_AUTO_LOGIN", true);
    }

    /** The Google Sign-In stand-in signs in the account with this e-mail and name from now on (null e-mail: none). */
    public static void setGoogleAccount(String email, String displayName) throws Exception {
        GoogleSignInAccount account = null;
        if (email != null) {
            Constructor<GoogleSignInAccount> make = GoogleSignInAccount.class.getDeclaredConstructor(String.class, String.class);
            make.setAccessible(true);
            account = make.newInstance(email, displayName);
        }
        Method set = GoogleSignIn.class.getDeclaredMethod("setAccountForTests", GoogleSignInAccount.class);
        set.setAccessible(true);
        set.invoke(null, account);
    }

    /** The Facebook login stand-in signs in the account with these Graph fields from now on (null: none). */
    public static void setFacebookAccount(JSONObject graphFields) throws Exception {
        Method set = LoginManager.class.getDeclaredMethod("setAccountForTests", JSONObject.class);
        set.setAccessible(true);
        set.invoke(null, graphFields);
    }

    public void setGrantLocation(boolean grant) {
        grantLocation = grant;
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), IntentForwardingActivity.class);
        return start(IntentForwardingActivity.class, intent);
    }

    /** A returning user whose phone holds this account (password {@link #PASSWORD}) starts the app and reaches the menu. */
    public MenuActivity launchToMenu(String nickname) throws Exception {
        storeAccount(nickname, PASSWORD);
        launch();
        return follow(MenuActivity.class);
    }

    /** Starts one activity directly with a plain intent, as if an earlier screen had started it. */
    public <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Starts one activity directly, as if an earlier screen had started it. */
    public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> next = Robolectric.buildActivity(activityClass, intent);
        boolean previous = current != null && !destroyed;
        if (previous) {
            current.pause();
        }
        next.setup();
        if (previous) {
            current.stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        current = next;
        destroyed = false;
        return next.get();
    }

    /** The activity on top. */
    public Activity current() {
        return current == null ? null : current.get();
    }

    /**
     * Runs the main looper once and does what the system does next: answers a permission request,
     * starts the activity that was asked for, or destroys a finished activity. True if anything happened.
     */
    public boolean step() {
        ShadowLooper.idleMainLooper();
        Activity top = current();
        if (top != null && !destroyed) {
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    boolean granted = grantLocation && Manifest.permission.ACCESS_FINE_LOCATION.equals(request.requestedPermissions[i]);
                    if (granted) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
                    }
                    results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return true;
            }
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(activityClass(next), next);
            return true;
        }
        if (top != null && !destroyed && top.isFinishing()) {
            current.pause().stop().destroy();
            destroyed = true;
            return true;
        }
        return false;
    }

    /** Follows the app until the activity on top is of this class (or fails after ~20 s). */
    public <T extends Activity> T follow(Class<T> activityClass) throws Exception {
        waitUntil(() -> activityClass.isInstance(current()));
        return activityClass.cast(current());
    }

    /** Follows the app until the condition holds; fails after ~20 s. */
    public void waitUntil(Callable<Boolean> condition) throws Exception {
        waitUntil(TIMEOUT_MILLIS, condition);
    }

    /** Follows the app until the condition holds; fails after timeoutMillis. */
    public void waitUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        poll(this::step, timeoutMillis, condition,
                () -> "timed out on " + current() + ", latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper (no activity followed) until the condition holds; fails after timeoutMillis. */
    public static void idleUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        poll(ShadowLooper::idleMainLooper, timeoutMillis, condition, () -> "timed out");
    }

    private static void poll(Runnable each, long timeoutMillis, Callable<Boolean> condition, Supplier<String> failure) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            each.run();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure.get());
            }
            Thread.sleep(50);
        }
    }

    /** Follows the app until nothing has happened for quietMillis (or until timeoutMillis). */
    public Activity settle(long quietMillis, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return current();
    }

    /** Draws the window of the activity on top into a PNG file (needs the NATIVE graphics mode). */
    public void screenshot(File file) throws Exception {
        View view = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Closes the activity on top as the system does when the app goes away, and forgets the stand-ins' accounts. */
    public void close() throws Exception {
        if (current != null && !destroyed) {
            current.pause().stop().destroy();
        }
        current = null;
        ShadowLooper.idleMainLooper();
        setGoogleAccount(null, null);
        setFacebookAccount(null);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
