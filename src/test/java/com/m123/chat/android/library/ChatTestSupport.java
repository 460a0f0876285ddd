package com.m123.chat.android.library;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The parts the menu's screens need beyond {@link AppTestSupport}: a stored account signed in up to
 * the menu, the other user of a conversation on a Manager of its own, the drawer, and what a screen
 * shows as text.
 */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** A new account stored on the phone as a returning user's, followed from the launcher to the menu. */
    public static MenuActivity signedInMenu(AppTestSupport app, int sex) throws Exception {
        String nickname = createAccountIn(sex, "75");
        AppTestSupport.storeAccount(nickname, AppTestSupport.PASSWORD);
        app.launch();
        MenuActivity menu = app.follow(MenuActivity.class);
        app.waitUntil(() -> AppTestSupport.manager().getUser() != null && menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return menu;
    }

    /** A new account of a user who lives in this French department, as the sign-up form makes it. */
    public static String createAccountIn(int sex, String department) {
        String nickname = ChatServerProcess.newNickname();
        Calendar birthDate = Calendar.getInstance();
        birthDate.add(Calendar.YEAR, -30);
        int code = AppTestSupport.manager().createProfile(nickname, AppTestSupport.PASSWORD, nickname + "@example.com", sex,
                birthDate.getTime(), "FRA", department, false, 180, 70, Constants.SERVICE_TYPE_ALL, false).getErrorCode();
        assertEquals(0, code);
        return nickname;
    }

    /**
     * The other user of a conversation: a new account signed in and connected on its own Manager. Its
     * login writes the phone's identifiers as every login does, so call it before storing the app's
     * account.
     */
    public static Manager otherUser(int sex) {
        String nickname = AppTestSupport.createAccount(sex, 28);
        Manager other = new Manager(AppTestSupport.manager().getConfigurationId());
        assertEquals(0, other.getConfigurationApplication());
        assertEquals(0, other.login(nickname, AppTestSupport.PASSWORD));
        assertEquals(0, other.connectToLive(null, null));
        return other;
    }

    /** The other user writes to this user. */
    public static void send(Manager from, User to, String text) {
        User recipient = new User();
        recipient.setPersistentId(to.getPersistentId());
        recipient.setNickname(to.getNickname());
        from.setCurrentDialog(from.getDialog(recipient));
        from.sendMessage(null, text, (com.m123.chat.android.library.bean.Content) null);
    }

    /** The texts of the messages the other user has received from this one. */
    public static List<String> received(Manager by) {
        List<String> texts = new ArrayList<>();
        ChatResult<ArrayList<Dialog>> result = by.getNewMessages();
        if (result instanceof Success && ((Success<ArrayList<Dialog>>) result).getValue() != null) {
            for (Dialog dialog : ((Success<ArrayList<Dialog>>) result).getValue()) {
                for (com.m123.chat.android.library.bean.Message message : dialog.getMessages()) {
                    texts.add(message.getText());
                }
            }
        }
        return texts;
    }

    /** Taps an entry of the menu's drawer. */
    public static void tapDrawerItem(MenuActivity menu, int position) {
        ListView drawer = menu.findViewById(R.id.listViewLeftDrawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** Taps the first row of a list that shows this text (in any case), as the user does; false if none does. */
    public static boolean tapRowShowing(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).toLowerCase().contains(text.toLowerCase())) {
                row.itemView.performClick();
                return true;
            }
        }
        return false;
    }

    /** Every text the view and its children show, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Follows the app until the condition holds; fails after the given seconds (the message poll runs every 15 s). */
    public static void waitUntil(AppTestSupport app, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            app.step();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + app.current());
            }
            Thread.sleep(50);
        }
    }
}
