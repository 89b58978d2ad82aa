/*
 * Implements the ISDKUser login contract on top of GameCenterSDK as a lazily created singleton.
 * Login runs as a chain of asynchronous callbacks: the platform login, then a token and ssoid
 * lookup, then a POST to the configured API for verification, then a GET of game info with the
 * token the server returns. Each stage writes what it learns into the shared mUserInfo and
 * mIsLogin fields, and each failure ends the chain with a 201 callback through SDKCentral. Only
 * the final stage reports success, with code 200 and the server's down_url value. Logout clears
 * both fields, while several other user-center hooks only log or do nothing.
 */
package com.gm88.thirdskeleton;

import android.widget.Toast;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUser implements ISDKUser {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller sees the same
     * login state.
     */
    private static SDKUser mInstance = null;

    private static final String TAG = SDKUser.class.toString();

    /**
     * Filled step by step during login: first the encoded platform token and ssoid, then the
     * server's sid, uid, token and nickname; null after logout.
     */
    private SDKUserInfo mUserInfo = null;

    /**
     * Set true only by a successful server verification and reset to false on every failure path
     * and on logout.
     */
    private boolean mIsLogin = false;
    ///////////////////////////////////////////////////////////////////////////
    // singleton model
    ///////////////////////////////////////////////////////////////////////////
    private SDKUser() {

    }

    public static SDKUser getInstance() {
        if (mInstance == null) {
            mInstance = new SDKUser();
        }

        return mInstance;
    }

    @Override
    public void login() {
        // The second callback is started only from this one's onSuccess, so the token lookup never
        // runs before the platform login has succeeded.
        GameCenterSDK.getInstance().doLogin(SDKCentral.getActivity(), new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                SDKLog.d(TAG, "resultMsg   " + resultMsg);
                // The platform reports the token and ssoid as a JSON string, parsed below.
                GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                    @Override
                    public void onSuccess(String resultMsg) {
                        try {
                            JSONObject oj=new JSONObject(resultMsg);
                            // getString throws JSONException when a key is missing, which lands in
                            // the catch below and reports a 201 failure.
                            String token = oj.getString("token");
                            String ssoid = oj.getString("ssoid");
                            // Reuses an existing info object rather than replacing it, so fields
                            // set earlier survive until they are overwritten.
                            if (mUserInfo == null) {
                                mUserInfo = new SDKUserInfo();
                            }
                            // URL-encoded before storing, so a token such as a+b/c is kept as
                            // a%2Bb%2Fc and later sent in that form to the server.
                            mUserInfo.setAccessToken(URLEncoder.encode(token));
                            mUserInfo.setUid(ssoid);
                            // Starts server verification; the success callback for the whole login
                            // comes later, from getUrl, not from here.
                            loginVerify();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SDKCentral.makeCallBack(201,"登陆失败");
                        }
                    }

                    @Override
                    public void onFailure(String errMsg, int statusCode) {
                        // A failed token lookup is treated the same as a failed platform login:
                        // state reset and a 201 callback.
                        mIsLogin = false;
                        SDKLog.e(TAG,"login failed...");
                        SDKCentral.makeCallBack(201,"登陆失败");
                    }
                });
            }

            @Override
            public void onFailure(String errMsg, int statusCode) {
                mIsLogin = false;
                SDKLog.e(TAG,"login failed...");
                SDKCentral.makeCallBack(201,"登陆失败");
            }
        });
    }

    @Override
    public void logout() {
        SDKLog.d(TAG, "logout... 登出");
        Toast.makeText(SDKCentral.getActivity(), "没有登出", Toast.LENGTH_SHORT).show();
        // Clears local state before the 300 callback, so a listener that checks isLogin sees
        // false.
        clearUserInfo();
        SDKCentral.makeCallBack(300,"退出登录成功");
    }

    @Override
    public void loginSwitch() {
        // 如果第三方有“登录界面”，则在loginSwitch前调用
        SDKLog.d(TAG, "loginSwitch...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public boolean isLogin() {
        //如果第三方有专门接口，则直接调用改接口获取当前登录状态
        SDKLog.i(TAG, "xxxx check is login ");
        // Reports the cached flag only; it does not ask the platform.
        return mIsLogin;
    }

    @Override
    public void showUserCenter() {
        // 如果第三方有专门接口，则直接调用改接口
        SDKLog.d(TAG, "showUserCenter... ");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public SDKUserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void setUserInfo(SDKUserInfo info) {
        mUserInfo = info;
    }

    /**
     * Resets both pieces of login state together so they cannot disagree after logout.
     */
    private void clearUserInfo(){
        mUserInfo = null;
        mIsLogin = false;
    }

    @Override
    public void registRealName() {
        SDKLog.d(TAG, "registRealName...");
    }

    @Override
    public void creatRole() {
    }

    @Override
    public void antiAddiction() {
        SDKLog.d(TAG, "antiAddiction...");
    }

    @Override
    public void showToolBar() {
        SDKLog.d(TAG, "showToolBar...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void hideToolBar() {
        SDKLog.d(TAG, "hideToolBar...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void overBeginnerGuide() {

    }

    @Override
    public void loginVerify() {
        SDKLog.d(TAG, "loginVerify ... oppo  start");
        // The same API URL is used here for verification and again in getUrl for the game info
        // request.
        String loginCheckUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        SDKLog.d(TAG, "loginVerify ... loginCheckUrl : " + loginCheckUrl);

        Map<String, String> params = new HashMap<>();
        params.put("action", "user.login_by_third_token");
        params.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        params.put("promote", SDKConfigManager.getInstance(SDKCentral.getActivity()).getChannelId());
        // Fixed platform identifier sent with every verification request.
        params.put("platformid", "3");
        JSONObject oj = new JSONObject();
        try {
            // Requires mUserInfo to be set already, as login does before calling this method.
            oj.put("oauthToken", getUserInfo().getAccessToken());
            oj.put("ssoid", getUserInfo().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The credentials travel as one JSON string, for example
        // {"oauthToken":"a%2Bb%2Fc","ssoid":"123"}.
        params.put("validate_info", oj.toString());


        UCommUtil.testMapInfo(params);
        // The full request URL carries the OAuth token, so only the endpoint is logged
        SDKLog.d(TAG, "loginVerify url:" + loginCheckUrl);
        new HttpInvoker().postAsync(loginCheckUrl, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                SDKLog.d(TAG, "login verify 服务器 result：" + result);

                try {
                    JSONObject oj = new JSONObject(result);
                    // Only the exact string "true" counts as success; any other status value goes
                    // to the failure branch.
                    if (oj.getString("status").equals("true")) {
                        SDKLog.d(TAG, "login verify success");
                        mIsLogin = true;
                        // 验证成功
                        if (mUserInfo == null) {
                            mUserInfo = new SDKUserInfo();
                        }
                        // These getString calls throw when the response lacks a key, which sends
                        // control to the catch and reports a 201 error even though mIsLogin was
                        // already set true above.
                        mUserInfo.setSeesionId(oj.getString("sid"));
                        mUserInfo.setUid(oj.getString("uid"));
                        mUserInfo.setToken(oj.getString("token"));
                        mUserInfo.setUserName(oj.getString("nickname"));
                        // Passes the server-issued token, not the platform token, to the game info
                        // request that finishes login.
                        getUrl(oj.getString("token"));
                        SDKLog.e(TAG, "TESTTESTTEST  loginVerify uid " + oj.getString("uid"));
                        SDKLog.e(TAG, "TESTTESTTEST  loginVerify nickname " + oj.getString("nickname"));
                    } else {
                        SDKLog.e(TAG,"login verify failed...");
                        mIsLogin = false;
                        // 验证失败
                        SDKCentral.makeCallBack(201, "登陆验证失败");
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is reported with a message that differs from
                    // the plain verification failure.
                    SDKLog.e(TAG, "login verify error JSONException ...",e);
                    mIsLogin = false;
                    SDKCentral.makeCallBack(201, "登陆验证异常");
                }
            }
        });
    }
    /**
     * Final login step: fetches game info with the verified token and turns the result into the
     * login callback.
     */
    private void getUrl(String token) {
        String loginCheckUrl = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        Map<String, String> params = new HashMap<>();
        params.put("action", "game.info");
        params.put("token", token);
        params.put("id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        // Sent as the sdkversion parameter of the game.info request.
        String version="2.0.0";
        params.put("sdkversion",version);
        new HttpInvoker().getAsync(loginCheckUrl, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "getUrlresult："+result);
                    JSONObject oj = new JSONObject(result);
                    // A true status completes login and hands down_url to the 200 callback;
                    // anything else reports a failed verification.
                    if (oj.getString("status").equals("true")) {
                        SDKLog.d(TAG, "login verify success");
                        mIsLogin = true;
                        // 验证成功
                        SDKCentral.makeCallBack(200, oj.getString("down_url"));
                    } else {
                        mIsLogin = false;
                        SDKLog.e(TAG,"login verify failed...");
                        // 验证失败
                        SDKCentral.makeCallBack(201, "登陆验证失败");
                    }
                } catch (Exception e) {
                    // Catches every Exception, not only JSON errors, so any failure while handling
                    // the response ends login with a 201 callback.
                    SDKLog.e(TAG,"login verify error...", e);
                    mIsLogin = false;
                    SDKCentral.makeCallBack(201, "登陆验证异常");
                }
            }
        });
    }
}
