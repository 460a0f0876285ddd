/*
 * Tests the record button of an open chat for two kinds of account. Without a paid voice
 * subscription, pressing it must add AdvantagesDialogFragment under the advantages_dialog tag,
 * showing the voice title and a visible subscribe button. With the subscription marked paid
 * through BillingTestSupport and the microphone permission granted, it must open
 * RecordMessageDialogFragment instead. In that dialog the record button starts and stops
 * recording, and stopping enables send. Sending returns to ChatPagerFragment. The receiving
 * account is then polled through getNewMessages until a message with the voice label carries sound
 * content.
 */
package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingTestSupport;
import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.ChatTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.AdvantagesDialogFragment;
import com.m123.chat.android.library.fragment.dialog.RecordMessageDialogFragment;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat's voice button: the voice offer for a non-subscriber; recording and sending for a subscriber. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    /**
     * A new one is opened in setUp and closed in tearDown for every test.
     */
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // The paid list set by the subscriber test is cleared after each test so it cannot reach
        // the next one.
        BillingTestSupport.setPaid(null);
        app.close();
    }

    @Test
    public void aNonSubscriberIsOfferedTheVoiceSubscription() throws Exception {
        Manager her = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        ChatTestSupport.openChatFromUsersList(app, menu, her.getUser().getNickname());
        View page = MenuTestSupport.content(menu).getView();
        // The chat area is opened first; the record button is clicked only after that.
        page.findViewById(R.id.linearLayoutButtonChat).performClick();

        page.findViewById(R.id.buttonRecord).performClick();
        // Both the fragment and its view are awaited, because a dialog fragment can be added
        // before its view exists.
        app.waitUntil(() -> offer(menu) != null && offer(menu).getView() != null);
        View offer = offer(menu).getView();
        assertTrue(MenuTestSupport.texts(offer).contains(menu.getString(R.string.advantagesDialogVoiceTitle)));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.buttonAdvantagesSubscribe).getVisibility());
    }

    @Test
    public void aVoiceSubscriberRecordsAndSendsAVoiceMessage() throws Exception {
        // The product id comes from the app's VOICE_SUBSCRIPTION_ID resource, so
        // BillingTestSupport reports that exact subscription as paid.
        BillingTestSupport.setPaid(Collections.singletonList(RuntimeEnvironment.getApplication().getString(R.string.VOICE_SUBSCRIPTION_ID)));
        // the user allowed the microphone before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Manager her = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        ChatTestSupport.openChatFromUsersList(app, menu, her.getUser().getNickname());
        View page = MenuTestSupport.content(menu).getView();
        page.findViewById(R.id.linearLayoutButtonChat).performClick();

        page.findViewById(R.id.buttonRecord).performClick();
        // Here the recorder replaces the menu's content and is found through content. The offer,
        // by contrast, is found by tag.
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof RecordMessageDialogFragment && MenuTestSupport.content(menu).isResumed());
        View recorder = MenuTestSupport.content(menu).getView();
        Button record = recorder.findViewById(R.id.buttonRecordMessageRecord);
        Button send = recorder.findViewById(R.id.buttonRecordMessageSend);
        record.performClick();
        // The state text is read straight after the click, so starting a recording must update it
        // synchronously.
        assertEquals(menu.getString(R.string.recordMessageStateRecording), state(recorder));
        // the microphone's sound: Robolectric's recorder writes none
        File sound = new File(menu.getCacheDir(), "voice_message.3gp");
        // The bytes are written into the cache directory file between the two record clicks, while
        // recording is on, so a non-empty sound file exists when recording stops.
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0x3c, 0x48, 0x77, 0x01});
        }
        // A second click on the same button stops the recording.
        record.performClick();
        assertEquals(menu.getString(R.string.recordMessageStateRecorded), state(recorder));
        // Send must be enabled once the recording has stopped.
        assertTrue(send.isEnabled());

        send.performClick();
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ChatPagerFragment);
        // This is polled because the message reaches the other account through the server. The
        // check requires non-empty contents whose first entry has the sound content type.
        app.waitUntil(() -> {
            Message received = receivedVoice(her, menu.getString(R.string.voiceMessage));
            return received != null && received.getContents() != null && !received.getContents().isEmpty()
                    && received.getContents().get(0).getType() == Constants.CONTENT_TYPE_SOUND;
        });
    }

    /**
     * Reads the recorder's state label as plain text, for comparison with the string resources.
     */
    private static String state(View recorder) {
        return ((TextView) recorder.findViewById(R.id.textViewRecordMessageState)).getText().toString();
    }

    private static DialogFragment offer(MenuActivity menu) {
        // The offer is looked up by the tag it is expected to be shown under.
        Fragment fragment = menu.getSupportFragmentManager().findFragmentByTag("advantages_dialog");
        // Null is returned while the fragment is missing, of another type or not yet added, so the
        // wait in the first test keeps polling.
        return fragment instanceof AdvantagesDialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    /** The message whose text starts with the voice-message label among those the user has received, or null. */
    private static Message receivedVoice(Manager by, String label) {
        // The dialogs come from this account's new messages as seen by the server at this moment.
        ChatResult<ArrayList<Dialog>> result = by.getNewMessages();
        // Any result other than a Success holding a list counts as no message yet.
        if (result instanceof Success && ((Success<ArrayList<Dialog>>) result).getValue() != null) {
            for (Dialog dialog : ((Success<ArrayList<Dialog>>) result).getValue()) {
                // Every message of every dialog is scanned, and the first one whose text starts
                // with label is returned.
                for (Message message : dialog.getMessages()) {
                    // Messages without text are skipped, so a null text cannot fail the scan.
                    if (message.getText() != null && message.getText().startsWith(label)) {
                        return message;
                    }
                }
            }
        }
        // Null makes the caller's wait try again.
        return null;
    }
}
