package com.m123.chat.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Multimedia content (picture, video or sound) of a profile, an album or a message
 */
public class Content implements Parcelable {

    /**
     * Storage base of the content, sent back with its id when the content is attached to a message
     */
    private String base;
    private String id;
    /**
     * 0 : picture / 1 : video / 2 : sound
     */
    private int type;
    /**
     * Identifier of the content in the data base
     */
    private long databaseId;
    /**
     * Album holding the content (1 : private / 2 : public)
     */
    private int albumId;
    /**
     * URL of the picture, already carrying a query string
     */
    private String externalUrl;

    public Content() {
    }

    protected Content(Parcel in) {
        base = in.readString();
        id = in.readString();
        type = in.readInt();
        databaseId = in.readLong();
        albumId = in.readInt();
        externalUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(base);
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeLong(databaseId);
        dest.writeInt(albumId);
        dest.writeString(externalUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }
}
