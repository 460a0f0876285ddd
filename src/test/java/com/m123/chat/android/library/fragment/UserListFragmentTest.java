package com.m123.chat.android.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.AppTestSupport;
import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.MenuTestSupport;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.business.Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The users lists: the connected users grid and its pages, and the last registered women that a link opens. */
@RunWith(RobolectricTestRunner.class)
public class UserListFragmentTest {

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
    public void theConnectedUsersGridShowsAnotherConnectedUserAndANativeAd() throws Exception {
        Manager other = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 27);
        String nickname = other.getUser().getNickname();
        ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 28);

        MenuActivity menu = MenuTestSupport.signInToMenu(app, Constants.USER_SEX_MAN);

        app.waitUntil(() -> MenuTestSupport.scrollUntilShown(MenuTestSupport.content(menu).getView().findViewById(R.id.recyclerViewUsers), nickname));
        // two users or more: the grid has a native ad, which shows its headline
        app.waitUntil(() -> MenuTestSupport.scrollUntilShown(menu.findViewById(R.id.recyclerViewUsers), "Native ad"));
        assertTrue(MenuTestSupport.title(menu).endsWith(menu.getString(R.string.usersFragmentTitleConnected)));
    }

    @Test
    public void theGridOfBothGendersGoesOnToTheWomenOfTheSecondPage() throws Exception {
        // a man online, then, a second later, a woman and 40 more women: she is on the women's second page
        ChatServerProcess.signedIn(Constants.USER_SEX_MAN, 30);
        Thread.sleep(1100);
        String nickname = ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 27).getUser().getNickname();
        for (int i = 0; i < 40; i++) {
            ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 27);
        }

        MenuActivity menu = MenuTestSupport.signInToMenu(app, Constants.USER_SEX_MAN);

        app.waitUntil(() -> MenuTestSupport.scrollUntilShown(menu.findViewById(R.id.recyclerViewUsers), nickname));
    }

    @Test
    public void aUserTappedAfterAnEmptyNextPageOpensTheChat() throws Exception {
        // as many women online as fill whole pages of 40, so that the page after them is empty
        CriteriaUser onlineWomen = new CriteriaUser();
        onlineWomen.setOnlyOnline(true);
        onlineWomen.setGender(Constants.USER_SEX_WOMAN);
        ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 27);
        for (int i = ChatServerProcess.signedIn(Constants.USER_SEX_MAN, 30).getProfilesCount(onlineWomen) % 40; i > 0 && i < 40; i++) {
            ChatServerProcess.signedIn(Constants.USER_SEX_WOMAN, 27);
        }
        // the phone keeps the women's list as the chosen one
        AppTestSupport.preferences().setStringPrefs("PREFERENCES_CONNECTED_LIST_GENDER", "1");
        MenuActivity menu = MenuTestSupport.signInToMenu(app, Constants.USER_SEX_MAN);
        RecyclerView users = menu.findViewById(R.id.recyclerViewUsers);

        // the user scrolls down until the list tells its end, past the empty page, then taps the first woman
        app.waitUntil(() -> {
            users.scrollToPosition(0);
            ShadowLooper.idleMainLooper();
            users.scrollToPosition(users.getAdapter() == null ? 0 : users.getAdapter().getItemCount() - 1);
            return menu.getString(R.string.endList).equals(ShadowToast.getTextOfLatestToast());
        });
        users.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.waitUntil(() -> MenuTestSupport.content(menu) instanceof ChatPagerFragment);
    }

    @Test
    public void aLinkOpensTheLastRegisteredWomen() throws Exception {
        AppTestSupport.storeAccount(AppTestSupport.createAccount(Constants.USER_SEX_MAN, 40), AppTestSupport.PASSWORD);
        String nickname = AppTestSupport.createAccount(Constants.USER_SEX_WOMAN, 33);

        // as the launcher starts the menu for a notification's link
        MenuActivity menu = app.start(MenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("GO_TO_SCREEN", "lrw"));

        // the connected women come first, then the others, latest registered first
        app.waitUntil(() -> MenuTestSupport.content(menu) != null && MenuTestSupport.content(menu).getView() != null
                && MenuTestSupport.scrollUntilShown(MenuTestSupport.content(menu).getView().findViewById(R.id.recyclerViewUsers), nickname));
        assertEquals(menu.getString(R.string.usersFragmentTitleLrw), MenuTestSupport.title(menu));
    }
}
