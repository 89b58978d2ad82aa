/*
 * Stand-in for the channel SDK (a sign-in and billing service that can't be had here), written
 * from this project's calls only. Sign-in always succeeds and makes a token and ssoid for each
 * login, whose lookup fails only when a test's own call to setTokenLookupFails says so; billing
 * answers unpaid unless a test's own call to setPayAnswer says otherwise; the exit confirmation is
 * a plain dialog.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSDK {
    private static final String TAG = "GameCenterSDK";
    public static final int PAY_PAID = 0;
    public static final int PAY_UNPAID = 1010;
    public static final int PAY_CANCELLED = 1004;

    private static GameCenterSDK sInstance;
    private static int sPayAnswer = PAY_UNPAID;
    private static int sLoginCount = 0;
    private static boolean sTokenLookupFails = false;
    private String mToken;
    private String mSsoid;

    private GameCenterSDK() {
    }

    /**
     * appSecret is ignored here, and init only logs and makes a fresh instance; the real SDK sets
     * itself up with that secret.
     */
    public static void init(String appSecret, Context context) {
        Log.i(TAG, "init for " + context.getPackageName());
        sInstance = new GameCenterSDK();
    }

    public static GameCenterSDK getInstance() {
        return sInstance;
    }

    /**
     * Only a test's own call sets this: PAY_PAID, PAY_CANCELLED or PAY_UNPAID (the default).
     */
    public static void setPayAnswer(int answer) {
        sPayAnswer = answer;
    }

    /**
     * Only a test's own call sets this: true makes the token and ssoid lookup fail.
     */
    public static void setTokenLookupFails(boolean fails) {
        sTokenLookupFails = fails;
    }

    /**
     * Here sign-in always succeeds at once with no screen; the real SDK has the player sign in and
     * answers later.
     */
    public void doLogin(Context context, ApiCallback callback) {
        sLoginCount++;
        mSsoid = "ssoid" + sLoginCount;
        mToken = UUID.randomUUID().toString();
        callback.onSuccess("login success: " + mSsoid);
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (mToken == null || sTokenLookupFails) {
            callback.onFailure("not logged in", 1001);
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("token", mToken).put("ssoid", mSsoid).toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), 1001);
        }
    }

    /**
     * No billing screen here: the outcome is whatever setPayAnswer set, where the real SDK reports
     * what the player did.
     */
    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        Log.i(TAG, "pay " + payInfo.getOrder() + " amount " + payInfo.getAmount() + " " + payInfo.getProductName());
        if (sPayAnswer == PAY_PAID && payInfo.getAmount() > 0) {
            callback.onSuccess("paid " + payInfo.getOrder());
        } else if (sPayAnswer == PAY_CANCELLED) {
            callback.onFailure("cancelled", PAY_CANCELLED);
        } else {
            callback.onFailure("unpaid", PAY_UNPAID);
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        callback.onSuccess("reported " + param);
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.exitGame();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
