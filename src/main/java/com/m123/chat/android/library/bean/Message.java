package com.m123.chat.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * Message of a {@link Dialog}. Two messages are equal when they have the same server id.
 */
public class Message implements Parcelable {

    /**
     * Server identifier of the message
     */
    private Long id;
    /**
     * Persistent id of the user who sent the message
     */
    private String senderPersistentIdentification;
    private String text;
    private List<Content> contents;
    /**
     * Sending date
     */
    private Date date;
    /**
     * Priority given by the sender : 0 normal, 1 priority (subscribed sender)
     */
    private int priority;
    /**
     * Read state of the message as given by the server
     */
    private Boolean propertyMessageStateRead;
    /**
     * Read state of the message used by the application, see {@link Dialog#setMessagesReadStatus()}
     */
    private Boolean isRead;

    public Message() {
    }

    protected Message(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        senderPersistentIdentification = in.readString();
        text = in.readString();
        contents = in.createTypedArrayList(Content.CREATOR);
        Long time = (Long) in.readValue(Long.class.getClassLoader());
        date = time != null ? new Date(time) : null;
        priority = in.readInt();
        propertyMessageStateRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(senderPersistentIdentification);
        dest.writeString(text);
        dest.writeTypedList(contents);
        dest.writeValue(date != null ? date.getTime() : null);
        dest.writeInt(priority);
        dest.writeValue(propertyMessageStateRead);
        dest.writeValue(isRead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * @return true if the given message has the same server id ; a message without id is only equal to itself
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSenderPersistentIdentification() {
        return senderPersistentIdentification;
    }

    public void setSenderPersistentIdentification(String senderPersistentIdentification) {
        this.senderPersistentIdentification = senderPersistentIdentification;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Boolean getPropertyMessageStateRead() {
        return propertyMessageStateRead;
    }

    public void setPropertyMessageStateRead(Boolean propertyMessageStateRead) {
        this.propertyMessageStateRead = propertyMessageStateRead;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }
}
