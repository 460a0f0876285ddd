/*
 * Carries one chat user's profile, presence and location data as a mutable bean that can travel in
 * a Parcel. Identity rests only on persistentId: equals, hashCode and compareTo each read that
 * field alone, so two instances with different profile data but the same id count as one user. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them, with
 * nullable boxed values and dates sent through writeValue and dating information placed behind a
 * presence flag. The album helpers edit contentsAlbums in place, matching entries by database id.
 */
package com.m123.chat.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

/**
 * User of the chat. Two users are the same user when they have the same persistent id.
 */
public class User implements Parcelable, Comparable<User>, Cloneable {

    /**
     * Identifier of the user on Live ("TchatchePass" + profile id for VIP users)
     */
    private String persistentId;
    /**
     * Profile id, null for non VIP users
     */
    private Integer profileId;
    /**
     * Identifier of the current Live connection
     */
    private Long volatileId;
    private String nickname;
    private String mail;
    /**
     * 0 : man / 1 : woman / 2 : couple
     */
    private Integer sex;
    private Date birthDate;
    /**
     * Stored independently of birthDate; nothing here derives one from the other.
     */
    private int age;
    /**
     * Country ISO alpha-3 code
     */
    private String country;
    private String countryLabel;
    /**
     * Department identifier
     */
    private String department;
    private String departmentLabel;
    private String comment;
    private List<String> interests;
    /**
     * Profile picture
     */
    private Content content;
    /**
     * Contents of the albums
     */
    private List<Content> contentsAlbums;
    private Boolean withImagesInAlbums;
    private int serviceType;
    private DatingInformations datingInformations;
    private int height;
    private int weight;
    private String latitude;
    private String longitude;
    /**
     * Distance in km from the current user, "0" under one km
     */
    private String distanceFromCurrentUser;
    /**
     * Boxed so that null stays distinct from false, and writeValue keeps that null through the
     * parcel.
     */
    private Boolean connected;
    private Date connectionDate;
    private boolean vip;
    /**
     * Origin media of the user (105 : bot)
     */
    private Integer media;
    private String tchatchePassPseudo;
    /**
     * Selection state in the lists of dialogs (not carried in the parcel)
     */
    private boolean selectedForDeletionByLongClick = false;
    /**
     * Both selection flags are left out of writeToParcel, so a user rebuilt from a parcel always
     * starts unselected; clone does copy them.
     */
    private boolean selectedForDeletionBySwipe = false;

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side shifts every later read and corrupts the object.
     */
    protected User(Parcel in) {
        // One loader serves every readValue of a boxed Integer, Long or Boolean, which lets null
        // survive the round trip instead of collapsing to 0 or false.
        ClassLoader loader = User.class.getClassLoader();
        persistentId = in.readString();
        profileId = (Integer) in.readValue(loader);
        volatileId = (Long) in.readValue(loader);
        nickname = in.readString();
        mail = in.readString();
        sex = (Integer) in.readValue(loader);
        birthDate = readDate(in);
        age = in.readInt();
        country = in.readString();
        countryLabel = in.readString();
        department = in.readString();
        departmentLabel = in.readString();
        comment = in.readString();
        interests = in.createStringArrayList();
        content = in.readParcelable(Content.class.getClassLoader());
        contentsAlbums = in.createTypedArrayList(Content.CREATOR);
        withImagesInAlbums = (Boolean) in.readValue(loader);
        serviceType = in.readInt();
        // A leading 1 means writeToParcel wrote a dating block; a 0 leaves datingInformations
        // null, as it was on the writing side.
        if (in.readInt() == 1) {
            datingInformations = new DatingInformations();
            Integer datingSex = (Integer) in.readValue(loader);
            // setSex takes an int, so a null sought sex is skipped and stays null rather than
            // being unboxed.
            if (datingSex != null) {
                datingInformations.setSex(datingSex);
            }
            datingInformations.setType(in.readInt());
        }
        height = in.readInt();
        weight = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        distanceFromCurrentUser = in.readString();
        connected = (Boolean) in.readValue(loader);
        connectionDate = readDate(in);
        // vip travels as an int, 1 for true and 0 for false.
        vip = in.readInt() == 1;
        media = (Integer) in.readValue(loader);
        tchatchePassPseudo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(persistentId);
        dest.writeValue(profileId);
        dest.writeValue(volatileId);
        dest.writeString(nickname);
        dest.writeString(mail);
        dest.writeValue(sex);
        writeDate(dest, birthDate);
        dest.writeInt(age);
        dest.writeString(country);
        dest.writeString(countryLabel);
        dest.writeString(department);
        dest.writeString(departmentLabel);
        dest.writeString(comment);
        dest.writeStringList(interests);
        dest.writeParcelable(content, flags);
        dest.writeTypedList(contentsAlbums);
        dest.writeValue(withImagesInAlbums);
        dest.writeInt(serviceType);
        // Writes the presence marker before the dating fields so the reader knows whether to
        // consume them; the sex goes through writeValue because it may be null.
        if (datingInformations != null) {
            dest.writeInt(1);
            dest.writeValue(datingInformations.getSex());
            dest.writeInt(datingInformations.getType());
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(distanceFromCurrentUser);
        dest.writeValue(connected);
        writeDate(dest, connectionDate);
        dest.writeInt(vip ? 1 : 0);
        dest.writeValue(media);
        dest.writeString(tchatchePassPseudo);
    }

    /**
     * Dates are sent as epoch milliseconds wrapped in a nullable Long: a date 1500 ms after the
     * epoch goes out as 1500, and a null date goes out as a null value that readDate turns back
     * into null.
     */
    private static void writeDate(Parcel dest, Date date) {
        dest.writeValue(date != null ? date.getTime() : null);
    }

    private static Date readDate(Parcel in) {
        Long time = (Long) in.readValue(Long.class.getClassLoader());
        return time != null ? new Date(time) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets readParcelable and createTypedArrayList rebuild users through the parcel constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * @return 0 if the given user has the same persistent id
     */
    @Override
    public int compareTo(User other) {
        // Users without a persistentId sort before all others and tie with each other; otherwise
        // the natural String order applies, e.g. "a1" before "b2". For a non-null argument this
        // returns 0 exactly when equals returns true, and a null argument throws
        // NullPointerException.
        if (persistentId == null) {
            return other.persistentId == null ? 0 : -1;
        }
        return other.persistentId == null ? 1 : persistentId.compareTo(other.persistentId);
    }

    /**
     * @return true if the given object is a user with the same persistent id
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        // TextUtils.equals treats two null ids as equal, so two users that both lack a
        // persistentId are the same user here.
        return TextUtils.equals(persistentId, ((User) o).persistentId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal users share a hash; every
        // user without an id hashes to 0.
        return persistentId != null ? persistentId.hashCode() : 0;
    }

    /**
     * @return a copy of the user sharing its contents and lists, used by {@link Dialog#clone()}
     */
    @Override
    protected User clone() {
        try {
            // Field-by-field copy from Object.clone; the class implements Cloneable, so the catch
            // only wraps an exception that cannot occur here.
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Move a content of the albums into another album
     *
     * @param content    content to move
     * @param newAlbumId id of the new album
     */
    public void moveContentAlbum(Content content, int newAlbumId) {
        // Compares by databaseId rather than by reference, so a Content rebuilt from a parcel
        // still finds its album entry; every matching entry is changed, and content must not be
        // null.
        if (contentsAlbums != null) {
            for (Content contentAlbum : contentsAlbums) {
                if (contentAlbum.getDatabaseId() == content.getDatabaseId()) {
                    contentAlbum.setAlbumId(newAlbumId);
                }
            }
        }
    }

    /**
     * Remove a content from the albums
     *
     * @param content content to remove
     */
    public void removeContentAlbum(Content content) {
        if (contentsAlbums != null) {
            // Walks from the end so that removing index i never shifts an element not yet visited:
            // with ids [5, 5, 7] and 5 to remove, index 1 and then index 0 are removed, and 7
            // stays.
            for (int i = contentsAlbums.size() - 1; i >= 0; i--) {
                if (contentsAlbums.get(i).getDatabaseId() == content.getDatabaseId()) {
                    contentsAlbums.remove(i);
                }
            }
        }
    }

    /**
     * @return true if the user has both a latitude and a longitude
     */
    public boolean isGpsCoordinate() {
        // TextUtils.isEmpty is true for both null and "", so a missing or blank coordinate makes
        // this false; the strings are not parsed as numbers.
        return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude);
    }

    public String getPersistentId() {
        return persistentId;
    }

    public void setPersistentId(String persistentId) {
        this.persistentId = persistentId;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public Long getVolatileId() {
        return volatileId;
    }

    public void setVolatileId(Long volatileId) {
        this.volatileId = volatileId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Integer getSex() {
        return sex;
    }

    /**
     * Takes an int, so after any call the field is non-null; it is null only if never set or if it
     * was read as null from a parcel.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryLabel() {
        return countryLabel;
    }

    public void setCountryLabel(String countryLabel) {
        this.countryLabel = countryLabel;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDepartmentLabel(String departmentLabel) {
        this.departmentLabel = departmentLabel;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public List<Content> getContentsAlbums() {
        return contentsAlbums;
    }

    public void setContentsAlbums(List<Content> contentsAlbums) {
        this.contentsAlbums = contentsAlbums;
    }

    /**
     * @return the albums, i.e. their contents (same list as {@link #getContentsAlbums()})
     */
    public List<Content> getAlbums() {
        return contentsAlbums;
    }

    /**
     * Replaces contentsAlbums, the same field that setContentsAlbums writes, so the last call of
     * either one wins and both getters return that list.
     */
    public void setAlbums(List<Content> albums) {
        this.contentsAlbums = albums;
    }

    public Boolean getWithImagesInAlbums() {
        return withImagesInAlbums;
    }

    public void setWithImagesInAlbums(Boolean withImagesInAlbums) {
        this.withImagesInAlbums = withImagesInAlbums;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public DatingInformations getDatingInformations() {
        return datingInformations;
    }

    public void setDatingInformations(DatingInformations datingInformations) {
        this.datingInformations = datingInformations;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistanceFromCurrentUser() {
        return distanceFromCurrentUser;
    }

    public void setDistanceFromCurrentUser(String distanceFromCurrentUser) {
        this.distanceFromCurrentUser = distanceFromCurrentUser;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public Date getConnectionDate() {
        return connectionDate;
    }

    public void setConnectionDate(Date connectionDate) {
        this.connectionDate = connectionDate;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public Integer getMedia() {
        return media;
    }

    public void setMedia(Integer media) {
        this.media = media;
    }

    public String getTchatchePassPseudo() {
        return tchatchePassPseudo;
    }

    public void setTchatchePassPseudo(String tchatchePassPseudo) {
        this.tchatchePassPseudo = tchatchePassPseudo;
    }

    public boolean isSelectedForDeletionByLongClick() {
        return selectedForDeletionByLongClick;
    }

    public void setSelectedForDeletionByLongClick(boolean selectedForDeletionByLongClick) {
        this.selectedForDeletionByLongClick = selectedForDeletionByLongClick;
    }

    public boolean isSelectedForDeletionBySwipe() {
        return selectedForDeletionBySwipe;
    }

    public void setSelectedForDeletionBySwipe(boolean selectedForDeletionBySwipe) {
        this.selectedForDeletionBySwipe = selectedForDeletionBySwipe;
    }
}
