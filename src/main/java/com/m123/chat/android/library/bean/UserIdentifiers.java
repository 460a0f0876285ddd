package com.m123.chat.android.library.bean;

/**
 * Identifiers used to log in
 */
public class UserIdentifiers {

    private final String nickname;
    private final String password;

    /**
     * @param nickname user nickname
     * @param password user password, may be null
     */
    public UserIdentifiers(String nickname, String password) {
        this.nickname = nickname;
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }
}
