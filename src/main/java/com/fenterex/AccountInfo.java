/*
 * Holds one user's account data as plain mutable fields. The five-argument constructor fills the
 * saved-account fields, and the setters change the rest one at a time.
 */
package com.fenterex;

/**
 * A logged-in user, and the record of a saved account.
 */
public class AccountInfo {

    private String account;
    private String password;
    private String appname;
    private String uid;
    private String nick;
    private String token;
    private String phone;
    private String idcard;
    /**
     * Kept exactly as the caller passes it; the class neither sets nor converts a unit.
     */
    private long loginTime;

    public AccountInfo() {
    }

    /**
     * Nick, token, phone and idcard stay null here; phone and idcard can be filled later through
     * their setters.
     */
    public AccountInfo(String account, String password, String appname, String uid, long loginTime) {
        this.account = account;
        this.password = password;
        this.appname = appname;
        this.uid = uid;
        this.loginTime = loginTime;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getAppname() {
        return appname;
    }

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getToken() {
        return token;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
