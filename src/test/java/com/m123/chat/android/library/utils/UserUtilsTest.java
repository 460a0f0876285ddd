package com.m123.chat.android.library.utils;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    /** A user cell shows the age and the place, or the age alone for a user without a place. */
    @Test
    public void ageAndPlaceOrTheAgeAlone() {
        TextView text = new TextView(ChatApplication.getContext());
        User user = new User();
        user.setAge(33);
        String age = ChatApplication.getContext().getString(R.string.year, 33);

        user.setCountryLabel("France");
        UserUtils.updateLocationAndAgeTextView(user, text);
        assertEquals(age + ", France", text.getText().toString());

        user.setCountryLabel("");
        UserUtils.updateLocationAndAgeTextView(user, text);
        assertEquals(age, text.getText().toString());
    }
}
