package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.safetynet.SafetyNetTestSupport;
import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * From a chat: the other user's album in the viewer, a content of one's own album sent with a
 * message, and the reports of the other user's profile and of her message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAlbumReportTest {

    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        SafetyNetTestSupport.setUnavailable(false);
        app.close();
    }

    @Test
    public void herAlbumIsViewedAndMyAlbumContentIsSent() throws Exception {
        Manager her = signedIn(AppTestSupport.createAccount(Constants.USER_SEX_WOMAN, 28), true);
        assertEquals(0, her.uploadAlbumImage(picture(Color.BLUE), 2, 2));
        long herContent = her.getContentsUploaded().get(0).getDatabaseId();
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        Manager mine = signedIn(nickname, false);
        assertEquals(0, mine.uploadAlbumImage(picture(Color.GREEN), 2, 2));
        long myContent = mine.getContentsUploaded().get(0).getDatabaseId();
        MenuActivity menu = openChat(nickname, her.getUser().getNickname());
        View page = MenuTestSupport.content(menu).getView();

        // her profile shows her album; a tap opens it full screen
        page.findViewById(R.id.linearLayoutButtonProfile).performClick();
        LinearLayout albums = page.findViewById(R.id.linearLayoutProfileDetailAlbums);
        app.waitUntil(() -> albums.getChildCount() > 0);
        ((ViewGroup) albums.getChildAt(0)).getChildAt(0).performClick();
        app.waitUntil(() -> dialog(menu, "fragment_album") != null && dialog(menu, "fragment_album").getView() != null);
        View viewer = dialog(menu, "fragment_album").getView();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.buttonAbuse).getVisibility());
        app.waitUntil(() -> {
            ImageView shown = viewer.findViewById(R.id.imageViewAlbumContent);
            return shown != null && shown.getDrawable() instanceof BitmapDrawable
                    && String.valueOf(shown.getTag()).contains("id=" + herContent + "&");
        });
        dialog(menu, "fragment_album").requireDialog().onBackPressed();
        app.waitUntil(() -> dialog(menu, "fragment_album") == null);

        // in the chat, the media button offers my album; the picked content goes with the message
        page.findViewById(R.id.linearLayoutButtonChat).performClick();
        ImageView media = page.findViewById(R.id.buttonEditAlbum);
        media.performClick();
        app.waitUntil(() -> dialog(menu, "fragment_albumContentSelect") != null && dialog(menu, "fragment_albumContentSelect").getView() != null);
        GridView grid = dialog(menu, "fragment_albumContentSelect").getView().findViewById(R.id.gridViewAlbumContentSelect);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        app.waitUntil(() -> dialog(menu, "fragment_albumContentSelect") == null
                && String.valueOf(media.getTag()).contains("id=" + myContent + "&"));
        ((EditText) page.findViewById(R.id.editTextMessage)).setText("a picture of me");
        page.findViewById(R.id.buttonSend).performClick();
        app.waitUntil(() -> "tag_btn_chat_msg_media".equals(media.getTag()));
        app.waitUntil(() -> {
            Message received = received(her, "a picture of me");
            return received != null && received.getContents() != null && !received.getContents().isEmpty()
                    && received.getContents().get(0).getDatabaseId() == myContent;
        });
    }

    @Test
    public void herProfileAndHerMessageAreReported() throws Exception {
        // no Play services on this phone: the reCAPTCHA check fails, and the report goes ahead
        SafetyNetTestSupport.setUnavailable(true);
        Manager her = signedIn(AppTestSupport.createAccount(Constants.USER_SEX_WOMAN, 28), true);
        String herId = her.getUser().getPersistentId();
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        send(her, signedIn(nickname, false).getUser(), "you will regret it");
        MenuActivity menu = openChat(nickname, her.getUser().getNickname());
        View page = MenuTestSupport.content(menu).getView();

        page.findViewById(R.id.buttonAbuseFullProfile).performClick();
        app.waitUntil(() -> dialog(menu, "fragment_reportabuse_profile") != null && dialog(menu, "fragment_reportabuse_profile").getView() != null);
        View form = dialog(menu, "fragment_reportabuse_profile").getView();
        assertTrue(String.join("\n", MenuTestSupport.texts(form)).contains(her.getUser().getNickname()));
        form.findViewById(R.id.buttonReportAbuseSend).performClick();
        app.waitUntil(() -> menu.getString(R.string.reportAbuseSent).equals(ShadowToast.getTextOfLatestToast())
                && dialog(menu, "fragment_reportabuse_profile") == null);
        ShadowToast.reset();

        // a long press on her message opens the message report
        page.findViewById(R.id.linearLayoutButtonChat).performClick();
        ListView list = page.findViewById(R.id.listViewChat);
        app.waitUntil(() -> row(list, "you will regret it") != null);
        row(list, "you will regret it").performLongClick();
        app.waitUntil(() -> dialog(menu, "fragment_reportabuse_message") != null && dialog(menu, "fragment_reportabuse_message").getView() != null);
        View messageForm = dialog(menu, "fragment_reportabuse_message").getView();
        assertTrue(String.join("\n", MenuTestSupport.texts(messageForm)).contains(her.getUser().getNickname()));
        ListView reasons = messageForm.findViewById(R.id.listViewReportAbuseReason);
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        messageForm.findViewById(R.id.buttonReportAbuseSend).performClick();
        app.waitUntil(() -> menu.getString(R.string.reportAbuseSent).equals(ShadowToast.getTextOfLatestToast())
                && dialog(menu, "fragment_reportabuse_message") == null);
        // she is blocked and the conversation is gone, here and on the server
        assertTrue(AppTestSupport.manager().isBlocked(herId));
        assertNull(AppTestSupport.manager().getDialog(herId));
        app.waitUntil(() -> ids(AppTestSupport.manager().getContacts(1)).contains(herId));
    }

    /** A user signed in on a Manager of its own (and on the live chat, as one who uses the app now). */
    private static Manager signedIn(String nickname, boolean live) {
        Manager manager = new Manager(AppTestSupport.manager().getConfigurationId());
        assertEquals(0, manager.getConfigurationApplication());
        assertEquals(0, manager.login(nickname, AppTestSupport.PASSWORD));
        if (live) {
            assertEquals(0, manager.connectToLive(null, null));
        }
        return manager;
    }

    /** The phone's user opens the app and then the chat with her from the users list. */
    private MenuActivity openChat(String nickname, String herNickname) throws Exception {
        AppTestSupport.storeAccount(nickname, AppTestSupport.PASSWORD);
        app.launch();
        MenuActivity menu = app.follow(MenuActivity.class);
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof UserListFragment);
        RecyclerView users = menu.findViewById(R.id.recyclerViewUsers);
        app.waitUntil(() -> tapRow(users, herNickname));
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ChatPagerFragment && MenuTestSupport.content(menu).getView() != null);
        return menu;
    }

    private static boolean tapRow(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && MenuTestSupport.texts(row.itemView).toString().toLowerCase().contains(text.toLowerCase())) {
                return row.itemView.performClick();
            }
        }
        return false;
    }

    /** The text of the chat's row that shows this message. */
    private static TextView row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.textViewChatMessageText);
            if (text.equals(shown.getText().toString())) {
                return shown;
            }
        }
        return null;
    }

    private static DialogFragment dialog(MenuActivity menu, String tag) {
        Fragment fragment = menu.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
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

    /** The message with this text among those the user has received, or null. */
    private static Message received(Manager by, String text) {
        ChatResult<ArrayList<Dialog>> result = by.getNewMessages();
        if (result instanceof Success && ((Success<ArrayList<Dialog>>) result).getValue() != null) {
            for (Dialog dialog : ((Success<ArrayList<Dialog>>) result).getValue()) {
                for (Message message : dialog.getMessages()) {
                    if (text.equals(message.getText())) {
                        return message;
                    }
                }
            }
        }
        return null;
    }

    private static List<String> ids(List<User> users) {
        List<String> ids = new ArrayList<>();
        for (User user : users == null ? new ArrayList<User>() : users) {
            ids.add(user.getPersistentId());
        }
        return ids;
    }
}
