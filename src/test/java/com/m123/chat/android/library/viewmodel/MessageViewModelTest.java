package com.m123.chat.android.library.viewmodel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.utils.result.Error;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageViewModelTest {

    /**
     * The menu refreshes its badges from getMessageLiveData and the floating widget from
     * getMessageCountSubject: a loaded list must reach both, and a failed load neither.
     */
    @Test
    public void loadedDialogsReachLiveDataAndSubjectErrorsDoNot() {
        MessageViewModel viewModel = new MessageViewModel();
        TestObserver<List<Dialog>> observer = viewModel.getMessageCountSubject().test();

        viewModel.publish(new Error<ArrayList<Dialog>>(1));
        ShadowLooper.idleMainLooper();
        assertNull(viewModel.getMessageLiveData().getValue());
        observer.assertNoValues();

        ArrayList<Dialog> dialogs = new ArrayList<>();
        dialogs.add(new Dialog());
        viewModel.publish(new Success<ArrayList<Dialog>>(dialogs));
        ShadowLooper.idleMainLooper();
        assertSame(dialogs, viewModel.getMessageLiveData().getValue());
        observer.assertValue(dialogs);

        viewModel.onCleared();
    }
}
