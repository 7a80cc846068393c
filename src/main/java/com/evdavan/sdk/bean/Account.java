/*
 * Holds one account, both as parsed from the server's JSON and as kept locally. Most fields have
 * only getters and are filled by deserialization. Token, phone, identification, games, last login
 * time and the placeholder flag also have setters for local updates. newAccount makes an
 * independent copy by a Gson round trip, and ResourceUtil reads the platform, the phone and the
 * names to label and report the account.
 */
package com.evdavan.sdk.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * A user account as the server sends it. Platform: -1 visitor, 0 own account (phone or email),
 * 1 QQ, 2 Weibo, 3 tortatix, 13 WeChat. newLogin: the account was created by this login;
 * setPwd: it has no password yet (offer to set one); setThirdCellphone: a third-party account
 * asked to bind a phone; createNew: the local "new account" placeholder of the account list.
 */
public class Account {
    /**
     * Reported as userId in statistics, and shown by getDisplayName when no phone, user name or
     * nickname is set.
     */
    private long userId;
    private String token;
    private String userName;
    private String nick;
    private String avatar;
    private short platform;
    private String phone;
    private String email;
    private boolean newLogin;
    private boolean setPwd;
    private boolean hasPwd;
    private boolean setThirdCellphone;
    private boolean oversea;
    /**
     * Null means there is no record, and isIdentified is then false.
     */
    private UserIdentification identification;
    private List<Game> userGames;
    /**
     * Milliseconds since the epoch, as ResourceUtil formats it with new Date; 0 or less is treated
     * as unknown there.
     */
    private long lastLoginTime;
    /**
     * Set through setIsCreateNew; a copy made by newAccount keeps it.
     */
    private boolean createNew;

    /** A copy, or null for null. */
    public static Account newAccount(Account account) {
        if (account == null) {
            return null;
        }
        // Serializing and parsing back copies every non-transient field, the nested identification
        // and game list included, so changes to the copy do not reach the original.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(account), Account.class);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public short getPlatform() {
        return platform;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public boolean isNewLogin() {
        return newLogin;
    }

    public boolean isSetPwd() {
        return setPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public boolean isSetThirdCellphone() {
        return setThirdCellphone;
    }

    public void setSetThirdCellphone(boolean setThirdCellphone) {
        this.setThirdCellphone = setThirdCellphone;
    }

    public boolean isOversea() {
        return oversea;
    }

    public void setIdentification(UserIdentification identification) {
        this.identification = identification;
    }

    /** True once a real-name record is accepted. */
    public boolean isIdentified() {
        return identification != null && identification.isIdentified();
    }

    public List<Game> getUserGames() {
        return userGames;
    }

    public void setUserGames(List<Game> userGames) {
        this.userGames = userGames;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isCreateNew() {
        return createNew;
    }

    public void setIsCreateNew(boolean createNew) {
        this.createNew = createNew;
    }
}
