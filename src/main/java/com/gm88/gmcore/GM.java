/*
 * Gives the game static entry points, each passing its call straight on to the channel's shared
 * central or user object. The lifecycle, activity-result and new-intent methods mirror the
 * Activity callbacks of the same names and forward their arguments unchanged. Only the map forms
 * of pay and role reporting are exposed.
 */
package com.gm88.gmcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;

import java.util.Map;

/**
 * 游戏调用的入口，转给渠道的 SDKCentral 和 SDKUser
 */
public class GM {
    /**
     * Both objects come from the channel classes' getInstance when GM is first used, and every
     * later call reuses them.
     */
    private static final ISDKCentral sdkCentral = SDKCentral.getInstance();
    private static final ISDKUser sdkUser = SDKUser.getInstance();

    public static void initApplication(Context application) {
        sdkCentral.initApplication(application);
    }

    public static void setListener(GmListener listener) {
        sdkCentral.setListener(listener);
    }

    public static void init(Activity activity) {
        sdkCentral.init(activity);
    }

    /**
     * Login is the only call here that goes to the user object rather than the central one.
     */
    public static void login() {
        sdkUser.login();
    }

    public static void pay(Map<String, String> map) {
        sdkCentral.pay(map);
    }

    public static void submitRoleInfo(Map<String, String> map) {
        sdkCentral.submitRoleInfo(map);
    }

    public static void onPause() {
        sdkCentral.onPause();
    }

    public static void onResume() {
        sdkCentral.onResume();
    }

    public static void onRestart() {
        sdkCentral.onRestart();
    }

    public static void onStart() {
        sdkCentral.onStart();
    }

    public static void onStop() {
        sdkCentral.onStop();
    }

    public static void onDestroy() {
        sdkCentral.onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkCentral.onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        sdkCentral.onNewIntent(intent);
    }
}
