/*
 * Mutable holder for a logged-in user's tokens, uid, session id and user name, set and read
 * through plain accessors. Any field never set reads as null.
 */
package com.gm88.gmcore;

/**
 * 登录用户信息
 */
public class SDKUserInfo {
    /**
     * accessToken and token are separate fields, so setting one leaves the other unchanged.
     */
    private String accessToken;
    private String uid;
    private String seesionId;
    private String token;
    private String userName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSeesionId() {
        return seesionId;
    }

    public void setSeesionId(String seesionId) {
        this.seesionId = seesionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
