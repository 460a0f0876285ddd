package com.m123.chat.android.library.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    /**
     * The chat page accepts tab and contact taps only while its progress bar is INVISIBLE, so a
     * hidden progress bar must be INVISIBLE, not GONE.
     */
    @Test
    public void hiddenProgressBarIsInvisible() {
        ProgressBar progressBar = new ProgressBar(RuntimeEnvironment.getApplication());

        ViewUtils.activeProgressBar(progressBar, true);
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        ViewUtils.activeProgressBar(progressBar, false);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }
}
