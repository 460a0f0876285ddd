/*
 * Tests the contact form that opens as a dialog from the About screen, once with a send that
 * succeeds and once with a send the server refuses after the session has ended. Each test starts
 * from a signed-in menu, and the write helper fills the form: it taps drawer item 8 expecting an
 * AboutFragment, opens the dialog tagged fragment_contact_hotline, picks the first reason and
 * types a fixed message. Each send is then judged by the text of the latest toast and by whether
 * the dialog is still added. A new AppTestSupport is made before each test and closed after it.
 */
package com.m123.chat.android.library.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.AboutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The support form, opened from the About screen, sends the signed-in user's mail, and keeps a message the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ContactHotlineTest {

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
    public void aMessageWithAReasonIsSent() throws Exception {
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        ContactHotlineDialogFragment form = write(menu);
        form.getView().findViewById(R.id.btnContactHotlineSend).performClick();

        // The send finishes later, so the test polls until the success text is the latest toast,
        // not just until some toast appears.
        app.waitUntil(() -> menu.getString(R.string.contactHotlineSended).equals(ShadowToast.getTextOfLatestToast()));
        // Closing the dialog may come after the toast, so it gets its own wait.
        app.waitUntil(() -> !form.isAdded());
        // Exactly one toast means no failure toast came before the success.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aMessageTheServerRefusesStaysInTheForm() throws Exception {
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_MAN);
        ContactHotlineDialogFragment form = write(menu);
        // the session ends just before the send, so that the menu's own requests don't sign in again first
        Manager server = new Manager(AppTestSupport.manager().getConfigurationId());
        server.setSessionIdentifier(AppTestSupport.preferences().getStringPrefs("PREFERENCES_SESSION_ID"));
        server.logout();
        form.getView().findViewById(R.id.btnContactHotlineSend).performClick();

        app.waitUntil(() -> menu.getString(R.string.httpFailure).equals(ShadowToast.getTextOfLatestToast()));
        // A refused send leaves the dialog open.
        assertTrue(form.isAdded());
        // The typed text is still in the form, so the user can send it again.
        assertEquals("I cannot see my new messages.", ((EditText) form.getView().findViewById(R.id.edittextContactHotlineMessage)).getText().toString());
    }

    /** The user opens the form from the About screen, picks the first reason and writes a message. */
    private ContactHotlineDialogFragment write(MenuActivity menu) throws Exception {
        MenuTestSupport.tapDrawerItem(app, menu, 8, AboutFragment.class).getView().findViewById(R.id.textViewAboutContactHotline).performClick();
        // The dialog is added by a fragment transaction that may not have run yet, and
        // findFragmentByTag gives null until it has; the cast below needs this wait first.
        app.waitUntil(() -> menu.getSupportFragmentManager().findFragmentByTag("fragment_contact_hotline") != null);
        ContactHotlineDialogFragment form = (ContactHotlineDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("fragment_contact_hotline");
        View screen = form.getView();

        ListView reasons = screen.findViewById(R.id.listViewContactHotlineReason);
        // The row view comes fresh from the adapter, not from the screen; position 0 and id 0
        // still fire the list's item-click listener as a tap on the first reason would.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        ((EditText) screen.findViewById(R.id.edittextContactHotlineMessage)).setText("I cannot see my new messages.");
        return form;
    }
}
