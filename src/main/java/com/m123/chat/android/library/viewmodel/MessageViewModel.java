package com.m123.chat.android.library.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.result.ChatResult;
import com.m123.chat.android.library.utils.result.Success;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Polls the new messages of the signed-in user for the menu and its screens (one instance per
 * MenuActivity).
 * <p>
 * At creation and then every POLLING_PERIOD_SECONDS, on an io thread, it asks the server's new-message counter; when the
 * counter is not 0, or has changed since the last poll, it loads the dialogs with their messages.
 * {@link #refreshNewMessages()} loads them at once. Each loaded list goes to
 * {@link #getMessageLiveData()} (read while the menu is on screen) and to
 * {@link #getMessageCountSubject()} (read also in the background, for the floating widget), both
 * delivered on the main thread.
 * Results that are not a success (errors, no session, no network) publish nothing.
 * <p>
 * {@link #getMessageCountLiveData()} holds the unfiltered number of new messages that the menu
 * computes from those lists ({@link #setMessageCountValue(int)}); it starts at 0.
 */
public class MessageViewModel extends ViewModel {

    private static final long POLLING_PERIOD_SECONDS = 15;

    private final MutableLiveData<Integer> messageCountLiveData = new MutableLiveData<>(0);
    private final MutableLiveData<List<Dialog>> messageLiveData = new MutableLiveData<>();
    private final Subject<List<Dialog>> messageCountSubject = PublishSubject.<List<Dialog>>create().toSerialized();
    /**
     * Last value of the server counter, -1 before the first poll
     */
    private int lastServerCounter = -1;
    private final Disposable polling;

    public MessageViewModel() {
        polling = Observable.interval(0, POLLING_PERIOD_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long tick) {
                                    poll();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
    }

    public LiveData<Integer> getMessageCountLiveData() {
        return messageCountLiveData;
    }

    public Observable<List<Dialog>> getMessageCountSubject() {
        return messageCountSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public LiveData<List<Dialog>> getMessageLiveData() {
        return messageLiveData;
    }

    /**
     * Loads the new messages now, on an io thread.
     */
    public void refreshNewMessages() {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                loadNewMessages();
            }
        });
    }

    /**
     * @return the unfiltered number of new messages, 0 at start
     */
    public int getMessageCountValue() {
        Integer value = messageCountLiveData.getValue();
        return value != null ? value : 0;
    }

    /**
     * Must be called on the main thread (the menu does, from its observers).
     */
    public void setMessageCountValue(int messageCount) {
        messageCountLiveData.setValue(messageCount);
    }

    @Override
    protected void onCleared() {
        polling.dispose();
        super.onCleared();
    }

    private void poll() {
        try {
            ChatResult<Integer> counter = getManager().getNewMessagesCounter();
            if (counter instanceof Success && ((Success<Integer>) counter).getValue() != null) {
                int serverCounter = ((Success<Integer>) counter).getValue();
                boolean changed = serverCounter != lastServerCounter;
                lastServerCounter = serverCounter;
                if (serverCounter != 0 || changed) {
                    loadNewMessages();
                }
            }
        } catch (Exception e) {
            // The next poll tries again.
            e.printStackTrace();
        }
    }

    private void loadNewMessages() {
        try {
            publish(getManager().getNewMessages());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the list of a successful result to the LiveData and the subject; any other result
     * publishes nothing. May be called from any thread.
     */
    void publish(ChatResult<ArrayList<Dialog>> result) {
        if (result instanceof Success) {
            ArrayList<Dialog> dialogs = ((Success<ArrayList<Dialog>>) result).getValue();
            if (dialogs == null) {
                dialogs = new ArrayList<>();
            }
            messageLiveData.postValue(dialogs);
            messageCountSubject.onNext(dialogs);
        }
    }

    private static Manager getManager() {
        return ChatApplication.getInstance().getManager();
    }
}
