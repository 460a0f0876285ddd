/*
 * Walks through the profile screen as a signed-in woman. It opens MyProfileFragment from the
 * settings, checks the height and weight loaded into the form, then saves a new description and
 * waits for the saved toast. Next it answers the screen's gallery request, through Robolectric's
 * ShadowActivity, with a small PNG written to a temporary folder. It then waits for a second saved
 * toast and for the delete-picture button to show. Last, a separate Manager signs in with the same
 * nickname and password and reads the description and picture back from the server.
 */
package com.m123.chat.android.library.fragment;

import static com.m123.chat.android.library.MenuTestSupport.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;


import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatTestSupport;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.business.Manager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** My profile, reached from the settings: the height and weight kept, a new description and a picture from the phone's gallery. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * JUnit creates and removes this folder around each test. It holds the picture returned as the
     * gallery's answer.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    public void aNewDescriptionAndPictureAreSaved() throws Exception {
        MenuActivity menu = ChatTestSupport.signedInMenu(app, Constants.USER_SEX_WOMAN);
        // The nickname is read now because the fresh login at the end needs it.
        String nickname = AppTestSupport.manager().getUser().getNickname();
        MenuTestSupport.tapDrawerItem(app, menu, 7, SettingsFragment.class);
        content(menu).getView().findViewById(R.id.textViewSettingsMyProfile).performClick();
        // The profile is reached only through the settings entry, so the test waits for the
        // content to switch before reading its view.
        app.waitUntil(() -> content(menu) instanceof MyProfileFragment);
        View screen = content(menu).getView();
        // The height is awaited because the form fills after the screen opens. The weight is then
        // asserted directly on the same loaded form.
        app.waitUntil(() -> "180".equals(((EditText) screen.findViewById(R.id.editTextMyProfileHeight)).getText().toString()));
        assertEquals("70", ((EditText) screen.findViewById(R.id.editTextMyProfileWeight)).getText().toString());

        ((EditText) screen.findViewById(R.id.editTextMyProfileDescription)).setText("I like long walks");
        screen.findViewById(R.id.buttonMyProfileSaveDescription).performClick();
        app.waitUntil(() -> menu.getString(R.string.myProfileSaved).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the shadow toasts ensures that the next wait sees only a toast shown after the
        // picture is chosen, not the one left by the description.
        ShadowToast.reset();

        // the gallery answers with a picture
        screen.findViewById(R.id.buttonMyProfileChangePicture).performClick();
        // The click must have started an activity for result. Its intent is kept so that the
        // result below answers that same request.
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = folder.newFile("me.png");
        // A 60 by 60 bitmap filled red and compressed to PNG at quality 100 gives a real image
        // file rather than empty bytes.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered through the menu activity with RESULT_OK and the file's Uri as
        // its data.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.waitUntil(() -> menu.getString(R.string.myProfileSaved).equals(ShadowToast.getTextOfLatestToast()));
        // The delete button becoming visible shows that the screen now knows of a picture.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonMyProfileDeletePicture).getVisibility());

        // another look at the profile, from the server
        Manager fresh = new Manager(AppTestSupport.manager().getConfigurationId());
        // The configuration is fetched before login, the same order SettingsTest uses. Here its
        // return value is not checked.
        fresh.getConfigurationApplication();
        // login must return 0 for the read-back below to mean anything.
        assertEquals(0, fresh.login(nickname, AppTestSupport.PASSWORD));
        assertEquals("I like long walks", fresh.getUser().getComment());
        // Only the presence of picture content is checked, not its bytes.
        assertNotNull(fresh.getUser().getContent());
    }
}
