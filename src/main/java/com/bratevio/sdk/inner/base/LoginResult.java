/*
 * Carries the identity a successful login gives the game: ControlUI fills uid and sid from the
 * server answer and sets fbId and accessToken only for Facebook logins, so they stay null
 * otherwise; toString prints all four.
 */
package com.bratevio.sdk.inner.base;

public class LoginResult {
    private String uid;
    private String sid;
    private String fbId;
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{uid=" + uid + ", sid=" + sid + ", fbId=" + fbId + ", accessToken=" + accessToken + "}";
    }
}
