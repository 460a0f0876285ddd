package com.m123.chat.android.library;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * The menu's part for tests: a stored account reaching MenuActivity through the launcher, drawer taps,
 * what the content frame and the action bar show, and messages between users signed in on Managers of their own.
 */
public class MenuTestSupport {

    private MenuTestSupport() {
    }

    /** A returning user with a new account of this sex reaches the menu through the launcher and sees its first screen. */
    public static MenuActivity signInToMenu(AppTestSupport app, int sex) throws Exception {
        return signInToMenu(app, AppTestSupport.createAccount(sex, 30));
    }

    /** A returning user with this account reaches the menu through the launcher and sees its first screen. */
    public static MenuActivity signInToMenu(AppTestSupport app, String nickname) throws Exception {
        MenuActivity menu = app.launchToMenu(nickname);
        app.waitUntil(() -> content(menu) != null && content(menu).isResumed());
        return menu;
    }

    /** The sender writes the text to the recipient, as in an opened chat, and waits until it is sent. */
    public static void send(Manager sender, Manager recipient, String text) throws Exception {
        User to = sender.getProfileVIPUser(recipient.getUser().getProfileId());
        final List<Integer> codes = new ArrayList<>();
        sender.setCurrentDialog(sender.getDialog(to));
        sender.sendMessage(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        }, text, (Content) null);
        AppTestSupport.idleUntil(10000, () -> !codes.isEmpty());
        sender.setCurrentDialog(null);
        if (!codes.contains(999008)) {
            throw new AssertionError("not sent: " + codes);
        }
    }

    /** Taps a drawer entry and follows the app until the content frame holds a resumed fragment of that class. */
    public static <T extends Fragment> T tapDrawerItem(AppTestSupport app, MenuActivity menu, int position, Class<T> screen) throws Exception {
        ListView drawer = menu.findViewById(R.id.listViewLeftDrawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        app.waitUntil(() -> screen.isInstance(content(menu)) && content(menu).isResumed());
        return screen.cast(content(menu));
    }

    /** The screen in the content frame. */
    public static Fragment content(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The action bar's title. */
    public static String title(MenuActivity menu) {
        return ((TextView) menu.getActionBar().getCustomView().findViewById(R.id.textViewTitle)).getText().toString();
    }

    /** Every visible text under the view. */
    public static List<String> texts(View view) {
        return texts(view, false);
    }

    /** Every visible text under the view; with wholeLists, a ListView's texts are those of all its adapter's rows. */
    public static List<String> texts(View view, boolean wholeLists) {
        List<String> texts = new ArrayList<>();
        collect(view, wholeLists, texts);
        return texts;
    }

    private static void collect(View view, boolean wholeLists, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (wholeLists && view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), wholeLists, texts);
            }
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wholeLists, texts);
            }
        }
    }

    /** Whether a visible text under the view contains the string, in any case. */
    public static boolean shows(View view, String text) {
        for (String shown : texts(view)) {
            if (shown.toLowerCase().contains(text.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the list down, as a user does, until it shows the text; false if it never does. */
    public static boolean scrollUntilShown(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (shows(list, text)) {
                return true;
            }
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        return shows(list, text);
    }

    /** The finger moves on the row from x to toX and lets go. */
    public static void swipe(View row, float x, float toX) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, 40, 0));
    }

    /** Taps the row or cell that shows the text (its nearest clickable parent); false if none shows it. */
    public static boolean tapShown(View root, String text) {
        TextView shown = find(root, text.toLowerCase());
        for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable()) {
                return view.performClick();
            }
        }
        return false;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().toLowerCase().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
