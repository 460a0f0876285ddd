/*
 * Drives a chat screen end to end against ChatServerProcess. It covers viewing the other user's
 * album, sending one of one's own album pictures with a message, and reporting her profile and her
 * message. She acts directly through her Manager, while the phone's user taps views in
 * MenuActivity. Dialogs are found by fragment tag through dialog(), and report forms are sent and
 * confirmed through send(). Effects are then checked with ChatServerProcess.sent, or by polling
 * her received messages or the contact lists.
 */
package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.ChatTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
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
import org.robolectric.shadows.ShadowToast;

/**
 * From a chat: the other user's album in the viewer, a content of one's own album sent with a
 * message, and the reports of the other user's profile and of her message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAlbumReportTest {

    /**
     * Fresh harness for each test, closed in tearDown.
     */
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
    public void herAlbumIsViewedAndMyAlbumContentIsSent() throws Exception {
        Manager her = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        // Each upload sends a 60x60 solid picture and must return 0. The database id of the first
        // uploaded content is kept so the test can recognise that picture later in view tags and
        // on the server.
        assertEquals(0, her.uploadAlbumImage(picture(Color.BLUE), 2, 2));
        long herContent = her.getContentsUploaded().get(0).getDatabaseId();
        // The phone's account is created and signed in on a separate Manager, so its album picture
        // exists before the app opens.
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        Manager mine = signedIn(nickname);
        assertEquals(0, mine.uploadAlbumImage(picture(Color.GREEN), 2, 2));
        long myContent = mine.getContentsUploaded().get(0).getDatabaseId();
        MenuActivity menu = openChat(nickname, her.getUser().getNickname());
        View page = MenuTestSupport.content(menu).getView();

        // her profile shows her album; a tap opens it full screen
        page.findViewById(R.id.linearLayoutButtonProfile).performClick();
        LinearLayout albums = page.findViewById(R.id.linearLayoutProfileDetailAlbums);
        // The albums row fills in later, so the test waits for it and then taps the first child of
        // the first row.
        app.waitUntil(() -> albums.getChildCount() > 0);
        ((ViewGroup) albums.getChildAt(0)).getChildAt(0).performClick();
        // Both the tagged fragment and its view are required before the viewer's buttons are
        // looked up.
        app.waitUntil(() -> dialog(menu, "fragment_album") != null && dialog(menu, "fragment_album").getView() != null);
        View viewer = dialog(menu, "fragment_album").getView();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.buttonAbuse).getVisibility());
        // The viewer must show a loaded bitmap whose tag holds "id=" + herContent + "&". The
        // trailing & keeps an id of 12 from matching a tag that holds id=123.
        app.waitUntil(() -> {
            ImageView shown = viewer.findViewById(R.id.imageViewAlbumContent);
            return shown != null && shown.getDrawable() instanceof BitmapDrawable
                    && String.valueOf(shown.getTag()).contains("id=" + herContent + "&");
        });
        View screen = menu.getWindow().getDecorView();
        // Width and height are joined into one string, so a failure shows both sizes; the viewer
        // must fill the whole window.
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), viewer.getWidth() + "x" + viewer.getHeight());
        // the shown picture is reported to the moderation
        viewer.findViewById(R.id.buttonAbuse).performClick();
        send(menu, "fragment_reportabuse_media");
        // The report must carry kind=user, her persistent id and the id of the picture being
        // shown.
        app.waitUntil(() -> ChatServerProcess.sent("report", "kind=user", "reportedPersistentId=" + her.getUser().getPersistentId(), "picture=" + herContent) != null);
        // Back closes the viewer, and the wait makes sure it is gone before the chat tab is
        // tapped.
        dialog(menu, "fragment_album").requireDialog().onBackPressed();
        app.waitUntil(() -> dialog(menu, "fragment_album") == null);

        // in the chat, the media button offers my album; the picked content goes with the message
        page.findViewById(R.id.linearLayoutButtonChat).performClick();
        ImageView media = page.findViewById(R.id.buttonEditAlbum);
        media.performClick();
        app.waitUntil(() -> dialog(menu, "fragment_albumContentSelect") != null && dialog(menu, "fragment_albumContentSelect").getView() != null);
        GridView grid = dialog(menu, "fragment_albumContentSelect").getView().findViewById(R.id.gridViewAlbumContentSelect);
        // The grid holds exactly the one picture uploaded for this account.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The selection dialog must close, and the media button's tag must then name my content
        // id.
        app.waitUntil(() -> dialog(menu, "fragment_albumContentSelect") == null
                && String.valueOf(media.getTag()).contains("id=" + myContent + "&"));
        ((EditText) page.findViewById(R.id.editTextMessage)).setText("a picture of me");
        page.findViewById(R.id.buttonSend).performClick();
        // After the send, the button's tag goes back to the plain media tag, which shows the
        // picked content was used.
        app.waitUntil(() -> "tag_btn_chat_msg_media".equals(media.getTag()));
        // Her new messages are polled until the text arrives with my picture as its first content.
        app.waitUntil(() -> {
            Message received = received(her, "a picture of me");
            return received != null && received.getContents() != null && !received.getContents().isEmpty()
                    && received.getContents().get(0).getDatabaseId() == myContent;
        });
    }

    @Test
    public void herProfileAndHerMessageAreReported() throws Exception {
        Manager her = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        String herId = her.getUser().getPersistentId();
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        // Her message is sent to the phone's account before the app opens, so it is already there
        // when the chat list loads.
        MenuTestSupport.send(her, signedIn(nickname), "you will regret it");
        MenuActivity menu = openChat(nickname, her.getUser().getNickname());
        View page = MenuTestSupport.content(menu).getView();

        page.findViewById(R.id.buttonAbuseFullProfile).performClick();
        app.waitUntil(() -> dialog(menu, "fragment_reportabuse_profile") != null && dialog(menu, "fragment_reportabuse_profile").getView() != null);
        // The profile report form must show her nickname.
        assertTrue(String.join("\n", MenuTestSupport.texts(dialog(menu, "fragment_reportabuse_profile").getView())).contains(her.getUser().getNickname()));
        send(menu, "fragment_reportabuse_profile");
        app.waitUntil(() -> ChatServerProcess.sent("report", "kind=user", "reportedPersistentId=" + herId) != null);

        // a long press on her message opens the message report
        page.findViewById(R.id.linearLayoutButtonChat).performClick();
        ListView list = page.findViewById(R.id.listViewChat);
        app.waitUntil(() -> row(list, "you will regret it") != null);
        // The row is found by its text, and a long press on it opens the message report.
        row(list, "you will regret it").performLongClick();
        app.waitUntil(() -> dialog(menu, "fragment_reportabuse_message") != null && dialog(menu, "fragment_reportabuse_message").getView() != null);
        View messageForm = dialog(menu, "fragment_reportabuse_message").getView();
        assertTrue(String.join("\n", MenuTestSupport.texts(messageForm)).contains(her.getUser().getNickname()));
        ListView reasons = messageForm.findViewById(R.id.listViewReportAbuseReason);
        // The first reason in the list is picked before sending.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        send(menu, "fragment_reportabuse_message");
        // A message report goes as kind=message, with her id under reported.
        app.waitUntil(() -> ChatServerProcess.sent("report", "kind=message", "reported=" + herId) != null);
        // she is blocked and the conversation is gone, here and on the server
        assertTrue(AppTestSupport.manager().isBlocked(herId));
        assertNull(AppTestSupport.manager().getDialog(herId));
        // Contacts list 1 is polled until it holds her id.
        app.waitUntil(() -> ids(AppTestSupport.manager().getContacts(1)).contains(herId));
    }

    @Test
    public void theProfileOfABuddyWhoLeftIsReported() throws Exception {
        Manager her = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        String herId = her.getUser().getPersistentId();
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_MAN, 30);
        Manager mine = signedIn(nickname);
        // She is added to his contacts list 0 through his own Manager and then logs out, so the
        // contact exists while she is offline.
        mine.addContact(0, mine.getProfileVIPUser(her.getUser().getProfileId()));
        her.logout();

        // her profile opens from the contacts, where she shows offline
        MenuActivity menu = MenuTestSupport.signInToMenu(app, nickname);
        // Drawer entry 6 opens ContactTabBarFragment, and tapShown is retried until her nickname
        // is on screen and tapped.
        View contacts = MenuTestSupport.tapDrawerItem(app, menu, 6, ContactTabBarFragment.class).getView();
        app.waitUntil(() -> MenuTestSupport.tapShown(contacts, her.getUser().getNickname()));
        // Tapping the contact must bring up ChatPagerFragment with a view before the report button
        // is looked up.
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ChatPagerFragment && MenuTestSupport.content(menu).getView() != null);
        MenuTestSupport.content(menu).getView().findViewById(R.id.buttonAbuseFullProfile).performClick();
        send(menu, "fragment_reportabuse_profile");
        app.waitUntil(() -> ChatServerProcess.sent("report", "kind=user", "reportedPersistentId=" + herId) != null);
    }

    /** The user sends the report form that opened with this tag, and is told that it is sent. */
    private void send(MenuActivity menu, String tag) throws Exception {
        app.waitUntil(() -> dialog(menu, tag) != null && dialog(menu, tag).getView() != null);
        // Earlier toasts are cleared, so the wait below can match only the confirmation of this
        // send.
        ShadowToast.reset();
        View report = dialog(menu, tag).getView().findViewById(R.id.buttonReportAbuseSend);
        // A zero width would mean the button was never laid out, so the click must land on a
        // measured view.
        assertTrue(report.getWidth() > 0);
        report.performClick();
        // Both the toast and the dialog's removal are awaited, so the next step never finds the
        // form still open.
        app.waitUntil(() -> menu.getString(R.string.reportAbuseSent).equals(ShadowToast.getTextOfLatestToast()) && dialog(menu, tag) == null);
    }

    /** The phone's user signed in on a Manager of its own. */
    private static Manager signedIn(String nickname) {
        // Uses the same configuration id as the app's Manager. Loading the configuration and
        // logging in must each return 0.
        Manager manager = new Manager(AppTestSupport.manager().getConfigurationId());
        assertEquals(0, manager.getConfigurationApplication());
        assertEquals(0, manager.login(nickname, AppTestSupport.PASSWORD));
        return manager;
    }

    /** The phone's user opens the app and then the chat with her from the users list. */
    private MenuActivity openChat(String nickname, String herNickname) throws Exception {
        MenuActivity menu = MenuTestSupport.signInToMenu(app, nickname);
        ChatTestSupport.openChatFromUsersList(app, menu, herNickname);
        return menu;
    }

    /** The text of the chat's row that shows this message. */
    private static TextView row(ListView list, String text) {
        // getView is called for every row with no recycled view, so rows off screen are found too.
        // A null adapter ends the loop at once.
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
        // A fragment still registered under the tag but no longer added counts as absent, so waits
        // for null end once the dialog is dismissed.
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    private static Bitmap picture(int color) {
        // A 60x60 ARGB_8888 picture filled with one colour; the two accounts use different
        // colours.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The message with this text among those the user has received, or null. */
    private static Message received(Manager by, String text) {
        ChatResult<ArrayList<Dialog>> result = by.getNewMessages();
        // Only a Success with a value is searched. Any other result gives null, so the caller's
        // wait just tries again.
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
        // A null list is treated as empty.
        for (User user : users == null ? new ArrayList<User>() : users) {
            ids.add(user.getPersistentId());
        }
        return ids;
    }
}
