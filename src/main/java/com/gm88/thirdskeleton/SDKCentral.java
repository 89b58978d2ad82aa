/*
 * Acts as the single entry point the game calls into. A lazily created singleton holds the game's
 * listener and the current Activity, hands initialization to SDKInit and payment to SDKPay, and
 * wraps the game-center SDK for exit and role reporting. The game must call setListener before
 * init, because init returns silently without a listener. init then stores the Activity, which
 * SDKInit, SDKPay and the exit flow read back through getActivity. Results reach the game only
 * through makeCallBack, which packs a numeric code and a payload into a Message.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.SDKUtil;
import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmutils.SDKLog;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk的控制中心，主要操作：
 * 初始化，支付时的逻辑流程
 */
public class SDKCentral implements ISDKCentral {
    private final static String TAG = SDKCentral.class.toString();

    private static SDKCentral mInstance;
    /**
     * Set by setActivity or init and read by SDKInit, SDKPay and quit, so it must be non-null
     * before those run.
     */
    private Activity mActivity;
    // 游戏设置的listener
    private GmListener mListener;

    /**
     * Held only for callers through the getter and setter below; nothing else in this class reads
     * it.
     */
    private Bitmap mShareBitmap;

    public Bitmap getmShareBitmap() {
        return mShareBitmap;
    }

    public void setmShareBitmap(Bitmap mShareBitmap) {
        this.mShareBitmap = mShareBitmap;
    }

    private SDKCentral() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so a
     * listener and Activity set through one reference are seen by every caller.
     */
    public static SDKCentral getInstance() {
        if (null == mInstance) {
            mInstance = new SDKCentral();
        }

        return mInstance;
    }

    /**
     * Static shortcut used by SDKInit and SDKPay; returns null until setActivity or init has
     * stored an Activity.
     */
    public static Activity getActivity() {
        return SDKCentral.getInstance().mActivity;
    }

    @Override
    public void setListener(GmListener listener) {
        // A null listener is rejected and any previously set listener is kept.
        if (null == listener) {
            SDKLog.d(TAG, "回调不能为空，请设置listener");
            return;
        }
        mListener = listener;
    }

    /**
     * 设置当前activity
     */
    @Override
    public void setActivity(Activity activity) {
        // A null Activity is ignored and the previously stored one stays in place.
        if (null == activity) {
            SDKLog.d(TAG, "[setActivity]  activity is null");
            return;
        }
        mActivity = activity;
    }

    /**
     * 获取game设置的listener
     */
    protected GmListener getListener() {
        return mListener;
    }

    /**
     * 初始化application
     */
    @Override
    public void initApplication(Context app) {
        SDKLog.d(TAG, "init Application ... ");
        // Delegates to SDKInit, which initializes the game-center SDK with the application
        // context.
        SDKInit.initApplication(app);
    }

    @Override
    public void initApp(Context app) {
    }

    @Override
    public void attachBaseContext(Context application) {
    }

    @Override
    public void initGM(Context application) {
        // Passes the application context on; SDKInit.initGM has an empty body.
        SDKInit.initGM(application.getApplicationContext());
    }

    @Override
    public void init(final Activity activity) {
        // Without a listener the init result could not be delivered, so init stops here and only
        // logs a warning.
        if (!hasSetListener()) {
            return;
        }

        SDKLog.d(TAG, "start to init MiliSdk. versionName："
                + SDKConfigManager.getInstance(activity).getMiliSdkVersionName());

        SDKLog.d(TAG, "init ... ");
        // Stored before SDKInit.init runs, because that method reads the Activity back through
        // getActivity and reports code 101 if it is null.
        mActivity = activity;

        // 游戏设置了listener，则开始初始化
        SDKInit.init();
    }

    /**
     * 验证游戏是否设置了listner
     */
    private boolean hasSetListener() {
        if (null == mListener) {
            SDKLog.w(TAG, "did not set the listener. init failed");
            return false;
        }
        return true;
    }

    /**
     * 支付
     *
     * @param map 支付参数，游戏设置
     */
    @Override
    public void pay(Map<String, String> map) {
        SDKLog.d(TAG, "pay with map params...");
        // Both pay overloads turn their input into the same pay bean through SDKUtil and hand it
        // to SDKPay, which checks login before requesting an order.
        SDKPay.getInstance().pay(SDKUtil.buildSDKPayInfoBean(map));
    }

    /**
     * 支付
     *
     * @param data 支付参数，游戏设置
     */
    @Override
    public void pay(String data) {
        SDKLog.d(TAG, "pay with json params...");
        SDKPay.getInstance().pay(SDKUtil.buildSDKPayInfoBean(data));
    }

    @Override
    public void onStart() {
        SDKLog.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        SDKLog.d(TAG, "onResume");
    }

    @Override
    public void onRestart() {
        SDKLog.d(TAG, "onRestart");
    }

    @Override
    public void onAttachedToWindow() {
        SDKLog.d(TAG, "onAttachedToWindow");
    }

    @Override
    public void onPause() {
        SDKLog.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        SDKLog.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        SDKLog.d(TAG, "onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKLog.d(TAG, "onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.d(TAG, "onActivityResult");
    }

    @Override
    public void onBackPressed() {
        SDKLog.d(TAG, "onBackPressed");
        // Back press goes straight to the exit flow, so the game-center exit dialog decides
        // whether the process ends.
        this.quit();
    }

    @Override
    public void quit() {

        // The exit call is posted to the UI thread; its exitGame callback ends the process through
        // AppUtil, and the game's listener gets no callback for exit.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterSDK.getInstance().onExit(mActivity, new GameExitCallback() {
                    @Override
                    public void exitGame() {
                        AppUtil.exitGameProcess(mActivity);
                    }
                });
            }
        });
    }

    @Override
    public String getAppId() {
        // These configuration getters use the stored Activity as context, so they depend on
        // setActivity or init having run.
        return SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId();
    }

    @Override
    public String getAppKey() {
        return SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppKey();
    }

    @Override
    public String getChannelId() {
        return SDKConfigManager.getInstance(SDKCentral.getActivity()).getChannelId();
    }

    @Override
    public String getUserId() {
        // Returns an empty string rather than null when no user is logged in or no user info is
        // stored.
        if (!SDKUser.getInstance().isLogin()) {
            SDKLog.w(TAG, "user is not on login success status");
            return "";
        }

        SDKUserInfo userInfo = SDKUser.getInstance().getUserInfo();
        if (null == userInfo) {
            SDKLog.w(TAG, "userInfo is null");
            return "";
        }
        return userInfo.getUid();
    }

    /**
     * 上报角色、等级、服务器等信息
     */
    @Override
    public void submitRoleInfo(final Map<String,String> map) {
        SDKLog.w(TAG,"打点信息="+map);
        // Missing or empty role and server fields fall back to the string "default", so these four
        // values are never empty in the report.
        String roleID = TextUtils.isEmpty(map.get("roleId"))
                ? "default"
                : map.get("roleId");
        String roleName = TextUtils.isEmpty(map.get("roleName"))
                ? "default"
                : map.get("roleName");
        String serverId = TextUtils.isEmpty(map.get("serverId"))
                ? "default"
                : map.get("serverId");
        String serverName = TextUtils.isEmpty(map.get("serverName"))
                ? "default"
                : map.get("serverName");
        // A missing key or non-numeric text such as "12a" leaves the level at 0, and the parse
        // error is only printed.
        String levelText=map.get("roleLevel");
        int rolelevel=0;
        if(levelText!=null){
            try{
                rolelevel = Integer.parseInt(levelText);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        ReportUserGameInfoParam params = new ReportUserGameInfoParam(
                roleID, // 角色ID
                roleName, // 角色名称
                rolelevel, // 角色等级，解析失败时为0
                serverId, // 区服ID
                serverName, // 区服名称
                "chapter",
                null
        );

        // The report outcome is only logged; the game's listener is not notified either way.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(final String msg) {
                SDKLog.d("spot","oppo打点成功"+msg);
            }

            @Override
            public void onFailure(final String msg, final int resultCode) {
                SDKLog.e("spot","oppo打点失败"+msg);
            }

        };
        GameCenterSDK.getInstance().doReportUserGameInfoData(params, callback);
    }

    @Override
    public void submitRoleInfo(String data) {
        // Maps the JSON keys onto the names the Map overload reads, with zoneId and zoneName
        // becoming serverId and serverName. getString throws if any of the five keys is missing,
        // so a JSON object without roleLevel sends no report and only prints the exception.
        try{
            JSONObject jsonObject = new JSONObject(data);
            Map<String,String> map = new HashMap<>();
            map.put("roleId", jsonObject.getString("roleId"));
            map.put("roleName", jsonObject.getString("roleName"));
            map.put("roleLevel", jsonObject.getString("roleLevel"));
            map.put("serverId", jsonObject.getString("zoneId"));
            map.put("serverName", jsonObject.getString("zoneName"));
            submitRoleInfo(map);
        }catch (JSONException e){
            e.printStackTrace();
        }


    }

    /**
     * 回调游戏的listener方法
     */
    protected static void makeCallBack(int code, Object msg) {
        // With no listener set, the result is dropped after a warning.
        if (null == SDKCentral.getInstance().getListener()) {
            SDKLog.w(TAG, "game did not set the listener...");
            return;
        }

        // The code goes in what and the payload in obj; for example, SDKInit sends what=100 with
        // "INIT_SUCCESS", and SDKPay uses 400, 401 and 402 for pay success, failure and cancel.
        Message message = new Message();
        message.what = code;
        message.obj = msg;

        // 回调游戏设置的listener
        SDKCentral.getInstance().getListener().onCallBack(message);
    }
}
