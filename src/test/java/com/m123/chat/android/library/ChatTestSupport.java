package com.m123.chat.android.library;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.ChatPagerFragment;
import com.m123.chat.android.library.fragment.UserListFragment;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts the menu's screens need beyond {@link AppTestSupport} and {@link MenuTestSupport}: a stored
 * account signed in up to the menu, what the other user of a conversation received, and what a screen
 * shows as text.
 */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /**
     * A new account of a user who lives in Paris (department 75), stored on the phone as a returning user's,
     * followed from the launcher to the menu and signed in.
     */
    public static MenuActivity signedInMenu(AppTestSupport app, int sex) throws Exception {
        MenuActivity menu = MenuTestSupport.signInToMenu(app, ChatServerProcess.createAccount(AppTestSupport.manager(), sex, 30, "75"));
        app.waitUntil(() -> AppTestSupport.manager().getUser() != null);
        return menu;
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

    /** On the menu's first screen, the users list, the user taps this user's row and the chat with that user opens. */
    public static void openChatFromUsersList(AppTestSupport app, MenuActivity menu, String nickname) throws Exception {
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof UserListFragment);
        RecyclerView users = menu.findViewById(R.id.recyclerViewUsers);
        app.waitUntil(() -> tapRowShowing(users, nickname));
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ChatPagerFragment && MenuTestSupport.content(menu).getView() != null);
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

    /** Every text the view and its children show (a ListView: all its rows), one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (String text : view == null ? new ArrayList<String>() : MenuTestSupport.texts(view, true)) {
            out.append(text).append('\n');
        }
        return out.toString();
    }
}
