/*
 * Runs the search form against a chat server where a woman aged 91 is signed in. With both age
 * bounds set to 91 and women selected, the form's count must read one match, in the searchCount
 * format. Pressing search must then bring up a ResultFragment that lists her nickname. Tapping her
 * must bring up a resumed ChatPagerFragment titled with that name.
 */
package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.business.Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search form counts the matching users, shows them, and a tap opens the chat pager on one. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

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
        app.close();
    }

    @Test
    public void aSearchCountsShowsAndOpensTheMatchingUser() throws Exception {
        // The expected count of one depends on no other signed-in woman being aged 91.
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 91);
        String nickname = other.getUser().getNickname();
        MenuActivity menu = MenuTestSupport.signInToMenu(app, Constants.USER_SEX_MAN);

        SearchFragment search = MenuTestSupport.tapDrawerItem(app, menu, 2, SearchFragment.class);
        View form = search.getView();
        ((EditText) form.findViewById(R.id.editTextSearchAgeMin)).setText("91");
        ((EditText) form.findViewById(R.id.editTextSearchAgeMax)).setText("91");
        // The count is awaited without pressing search, so the form must update it on its own once
        // the ages and sex are set.
        form.findViewById(R.id.radioButtonSearchSexWoman).performClick();
        TextView count = form.findViewById(R.id.textViewSearchCount);
        // The expected text is built from the app's own format string with 1, so it follows any
        // change to that resource.
        String one = menu.getString(R.string.searchCount, 1);
        app.waitUntil(() -> one.contentEquals(count.getText()));

        form.findViewById(R.id.buttonSearch).performClick();
        // The wait covers both the switch to ResultFragment and the nickname appearing in its
        // view, because the results may load after the fragment shows.
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ResultFragment
                && MenuTestSupport.shows(MenuTestSupport.content(menu).getView(), nickname));

        assertTrue(MenuTestSupport.tapShown(MenuTestSupport.content(menu).getView(), nickname));
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ChatPagerFragment && MenuTestSupport.content(menu).isResumed());
        // The title is passed as the failure message, so a failing run shows what the title
        // actually was.
        assertTrue(MenuTestSupport.title(menu), MenuTestSupport.title(menu).equalsIgnoreCase(nickname));
    }
}
