/*
 * Defines a channel's account features: login and logout, the current user's info, real-name
 * registration, anti-addiction checks and the floating toolbar.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKUserInfo;

/**
 * 渠道用户
 */
public interface ISDKUser {
    void login();

    void logout();

    void loginSwitch();

    boolean isLogin();

    void showUserCenter();

    SDKUserInfo getUserInfo();

    void setUserInfo(SDKUserInfo info);

    void registRealName();

    void creatRole();

    void antiAddiction();

    void showToolBar();

    void hideToolBar();

    void overBeginnerGuide();

    void loginVerify();
}
