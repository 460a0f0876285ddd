package com.m123.chat.android.library.business;

import static com.m123.chat.android.library.AppTestSupport.idleUntil;
import static com.m123.chat.android.library.ChatServerProcess.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.bean.rtdn.LastRTDNProductState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contacts, profile search, profile picture and subscription state through Manager against the
 * chat server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerContactsSearchMediaTest {

    @Before
    public void setUp() throws Exception {
        ChatServerProcess.start();
    }

    private static List<String> nicknames(List<User> users) {
        List<String> nicknames = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                nicknames.add(user.getNickname());
            }
        }
        return nicknames;
    }

    @Test
    public void aBuddyAndABlockedUserAreAddedListedAndRemoved() throws Exception {
        Manager man = signedIn(Constants.USER_SEX_MAN, 33);
        Manager woman = signedIn(Constants.USER_SEX_WOMAN, 31);
        User other = man.getProfileVIPUser(woman.getUser().getProfileId());
        List<String> her = Collections.singletonList(woman.getUser().getNickname());

        man.addContact(0, other);
        assertTrue(man.isBuddy(other.getPersistentId()));
        assertEquals(her, nicknames(man.getContacts(0)));

        man.addContact(1, other);
        assertFalse(man.isBuddy(other.getPersistentId()));
        assertTrue(man.isBlocked(other.getPersistentId()));
        assertEquals(her, nicknames(man.getContacts(1)));
        idleUntil(10000, () -> man.getContacts(0) == null);

        man.addContact(0, other);
        assertFalse(man.isBlocked(other.getPersistentId()));
        idleUntil(10000, () -> man.getContacts(1) == null);
        assertEquals(her, nicknames(man.getContacts(0)));

        man.removeContact(0, other, null, 0);
        assertFalse(man.isBuddy(other.getPersistentId()));
        idleUntil(10000, () -> man.getContacts(0) == null);
    }

    @Test
    public void aSearchByGenderAndAgeReturnsJustTheMatchingUsersPageByPage() throws Exception {
        Manager searcher = signedIn(Constants.USER_SEX_MAN, 40);
        Set<String> matching = new HashSet<>();
        for (int i = 0; i <= Constants.SEARCH_MAX_NUMBER_PER_PAGE; i++) {
            matching.add(ChatServerProcess.createAccount(searcher, Constants.USER_SEX_WOMAN, 77));
        }
        ChatServerProcess.createAccount(searcher, Constants.USER_SEX_MAN, 77);
        ChatServerProcess.createAccount(searcher, Constants.USER_SEX_WOMAN, 76);
        CriteriaUser criteria = new CriteriaUser();
        criteria.setGender(Constants.USER_SEX_WOMAN);
        criteria.setAgeMin(77);
        criteria.setAgeMax(77);

        assertEquals(matching.size(), searcher.getProfilesCount(criteria));
        assertEquals(0, searcher.getProfiles(0, criteria));
        List<String> found = nicknames(searcher.getProfilesByCriteria());
        assertEquals(Constants.SEARCH_MAX_NUMBER_PER_PAGE, found.size());
        assertEquals(0, searcher.getProfiles(1, criteria));
        List<String> next = nicknames(searcher.getProfilesByCriteria());
        assertEquals(1, next.size());
        found.addAll(next);
        assertEquals(matching, new HashSet<>(found));
        assertEquals(found.size(), matching.size());
    }

    @Test
    public void anUploadedPictureShowsAsTheProfilesContent() throws Exception {
        Manager man = signedIn(Constants.USER_SEX_MAN, 35);
        Manager viewer = signedIn(Constants.USER_SEX_WOMAN, 30);
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);

        assertEquals(0, man.uploadPictureProfile(picture));

        Content uploaded = man.getContentsUploaded().get(0);
        Content shown = viewer.getProfileVIPUser(man.getUser().getProfileId()).getContent();
        assertEquals(uploaded.getDatabaseId(), shown.getDatabaseId());
        assertEquals(uploaded.getExternalUrl(), shown.getExternalUrl());
        try (Response served = ChatApplication.getInstance().getOkHttpClientInstance()
                .newCall(new Request.Builder().url(shown.getExternalUrl()).build()).execute()) {
            assertEquals(200, served.code());
            assertTrue(served.body().bytes().length > 0);
        }
    }

    @Test
    public void theRtdnStateComesBackForAProductWhoseTokenWasSet() throws Exception {
        Manager man = signedIn(Constants.USER_SEX_MAN, 36);
        String product = ChatApplication.getContext().getString(R.string.TM_SUBSCRIPTION_ID);

        man.setRTDNPurchaseToken("token-" + man.getUser().getNickname(), product);

        List<LastRTDNProductState> states = man.getLastRTDNProductsState();
        assertEquals(1, states.size());
        assertEquals(product, states.get(0).getSku());
        assertEquals(4, states.get(0).getState());
    }
}
