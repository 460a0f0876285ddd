/*
 * Checks that a profile search through Manager returns exactly the accounts that match on gender
 * and age, split into pages. The test creates one more matching account than a page holds, plus
 * two near misses. It then compares the count, both pages and their union against the set of
 * created nicknames. getProfiles fills the result that getProfilesByCriteria then reads, so each
 * page is fetched before it is read.
 */
package com.m123.chat.android.library.business;

import static com.m123.chat.android.library.ChatServerProcess.signedIn;
import static org.junit.Assert.assertEquals;

import com.m123.chat.android.library.ChatServerProcess;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.bean.CriteriaUser;
import com.m123.chat.android.library.bean.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile search through Manager against the chat server replacement, page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerSearchTest {

    @Before
    public void setUp() throws Exception {
        ChatServerProcess.start();
    }

    /**
     * Maps users to their nicknames. A null list gives an empty list instead of failing.
     */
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
    public void aSearchByGenderAndAgeReturnsJustTheMatchingUsersPageByPage() throws Exception {
        Manager searcher = signedIn(Constants.USER_SEX_MAN, 40);
        Set<String> matching = new HashSet<>();
        // The loop runs SEARCH_MAX_NUMBER_PER_PAGE + 1 times. For example, if a page holds 10,
        // then 11 accounts are made: 10 go on page 0 and 1 on page 1.
        for (int i = 0; i <= Constants.SEARCH_MAX_NUMBER_PER_PAGE; i++) {
            matching.add(ChatServerProcess.createAccount(searcher, Constants.USER_SEX_WOMAN, 77));
        }
        // A man of 77 and a woman of 76 each fail one criterion, so a gender or age filter that
        // lets them through would raise the count.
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
        // Comparing sizes as well catches a nickname returned on both pages, which the set
        // comparison alone would hide.
        assertEquals(found.size(), matching.size());
    }
}
