package com.m123.chat.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog (conversation) of the current user with another user
 */
public class Dialog implements Parcelable, Cloneable {

    /**
     * The user the current user is talking with
     */
    private User otherUser;
    /**
     * Messages of the dialog, oldest first
     */
    private List<Message> messages = new ArrayList<>();

    public Dialog() {
    }

    protected Dialog(Parcel in) {
        otherUser = in.readParcelable(User.class.getClassLoader());
        messages = in.createTypedArrayList(Message.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(otherUser, flags);
        dest.writeTypedList(messages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dialog> CREATOR = new Creator<Dialog>() {
        @Override
        public Dialog createFromParcel(Parcel in) {
            return new Dialog(in);
        }

        @Override
        public Dialog[] newArray(int size) {
            return new Dialog[size];
        }
    };

    /**
     * Copy the dialog with a copy of the other user (so that its selection state belongs to the copy)
     * and a new list of the same messages
     *
     * @return the copy
     */
    @Override
    public Dialog clone() {
        try {
            Dialog dialog = (Dialog) super.clone();
            if (otherUser != null) {
                dialog.otherUser = otherUser.clone();
            }
            dialog.messages = new ArrayList<>(messages);
            return dialog;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sort the messages by date, the oldest first ; messages without date go last
     */
    public void orderbyMessageDate() {
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message m1, Message m2) {
                if (m1.getDate() == null) {
                    return m2.getDate() == null ? 0 : 1;
                }
                return m2.getDate() == null ? -1 : m1.getDate().compareTo(m2.getDate());
            }
        });
    }

    /**
     * Update the read status of each message : a message becomes read when the server gives it as read,
     * and a message already read stays read
     */
    public void setMessagesReadStatus() {
        for (Message message : messages) {
            if (!Boolean.TRUE.equals(message.getIsRead())) {
                message.setIsRead(Boolean.TRUE.equals(message.getPropertyMessageStateRead()));
            }
        }
    }

    /**
     * @param user current user
     * @return number of messages received by the user and not read yet
     */
    public int getNumberOfUnreadMessage(User user) {
        int nbUnread = 0;
        for (Message message : messages) {
            if (!isSentBy(message, user) && !Boolean.TRUE.equals(message.getIsRead())) {
                nbUnread++;
            }
        }
        return nbUnread;
    }

    /**
     * @param user current user
     * @return true if the user has sent at least one message in the dialog
     */
    public boolean isAtLeastOneMessageSent(User user) {
        for (Message message : messages) {
            if (isSentBy(message, user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the last message of the dialog has been sent with priority
     */
    public boolean isLastMessageIsPriority() {
        return !messages.isEmpty() && messages.get(messages.size() - 1).getPriority() > 0;
    }

    private static boolean isSentBy(Message message, User user) {
        return user != null && user.getPersistentId() != null
                && user.getPersistentId().equals(message.getSenderPersistentIdentification());
    }

    public User getOtherUser() {
        return otherUser;
    }

    public void setOtherUser(User otherUser) {
        this.otherUser = otherUser;
    }

    /**
     * @return the live list of messages
     */
    public List<Message> getMessages() {
        return messages;
    }
}
