/*
 * Game screen that hosts the Egret native player and loads the URL received as the gameUrl extra.
 * While it loads, a dialog shows a percentage that a timer raises by one every 50 ms up to 99,
 * until the game calls doCancelLoading. The game reaches native code through named external
 * interfaces for payment, role reporting, token lookup, loading end, and state and error events,
 * which turn JSON messages into GM calls. A GM listener handles a new login: code 300 rebuilds the
 * player under a launch image and logs in, and code 200 reloads a fresh player on the new URL.
 * Lifecycle callbacks are forwarded to GM and the player.
 */
package com.gm.xmj.nearme.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmutils.SDKLog;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏页面
 */
public class OverSeaGameActivity extends BaseActivity {

    private static final String TAG = "_OverSeaGameActivity";
    private EgretNativeAndroid nativeAndroid;
    private long mExitTime;
    /**
     * A new Timer is created on each startTimeTask and set to null by stopTimeTask, because a
     * cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer timer = new Timer();
    /**
     * Written by the timer's UI-thread ticks and reset to 0 by every restart path; stays within
     * 0..99.
     */
    private int currentProgress = 0;//当前进度
    /**
     * Created once and then reused by onCreate and showLoading, so its restart callback is always
     * the one given at creation.
     */
    private CustomProgressDialog dialog;
    /**
     * Set from the launch intent and overwritten by each login result with code 200; doGetToken
     * and both restart callbacks read it.
     */
    private String mGameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the GM listener and calls GM.init before the intent is read.
        init();
        mGameUrl = getIntent().getStringExtra("gameUrl");
        // Logs only whether a URL arrived, not the URL itself.
        SDKLog.d(TAG, "gameUrl received: " + (mGameUrl != null));
        setGameActivity(this);
        // On restart the bar goes back to 0, the timer starts again and initGame reinitializes the
        // current player with the stored URL. Without a URL the user is only told to reopen the
        // game.
        DoRestart doRestart = new DoRestart() {
            @Override
            public void doRes() {
                if (mGameUrl != null) {
                    stopTimeTask();
                    currentProgress = 0;
                    dialog.setContent(0);
                    startTimeTask();
                    initGame(mGameUrl);
                } else {
                    Toast.makeText(OverSeaGameActivity.this, "请关闭游戏重新进入", Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (dialog == null) {
            dialog = new CustomProgressDialog(this, doRestart);
        }
        // show() runs the dialog's onCreate, which finds its views; setContent below needs them,
        // so show must come first.
        dialog.show();
        // Cancel any timer, zero the progress, then tick again from 0. The restart callbacks and
        // showLoading use the same sequence.
        stopTimeTask();
        currentProgress = 0;
        dialog.setContent(0);
        startTimeTask();
        // nativeAndroid is assigned before the OpenGL check, so onPause, onResume and the rest of
        // the lifecycle always find a player, even on an unsupported device.
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0, setup stops here: no interfaces or content view are set, and the
        // loading dialog stays on screen.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        // The same five settings are applied by initEgret and reload: no FPS display or FPS log,
        // native rendering off, cache kept, and a loadingTimeout of 0.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // Interfaces are registered on this player before initGame initializes it with the URL.
        setExternalInterfaces();
        initGame(mGameUrl);
        // The player's root layout becomes the whole content of the activity.
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    private void init() {
        // Code 300 rebuilds the player under the launch image and starts a login, code 200 swaps
        // in the new URL, and code 500 closes the screen; other codes are ignored.
        GM.setListener(new GmListener() {
            @Override
            public void onCallBack(Message msg) {
                switch (msg.what) {
                    case 300:
                        // initEgret builds a fresh player and covers it with the launch image;
                        // GM.login then starts the login whose code 200 result removes the image.
                        initEgret();
                        GM.login();
                        break;
                    // The login after a logout brings the new game URL: the launch image goes and
                    // the engine reloads on it.
                    case 200:
                        // The URL is stored before reloading, so doGetToken and the restart
                        // callback use the new one.
                        mGameUrl = (String) msg.obj;
                        hideLoadingView();
                        // Shows the existing dialog again and restarts the timer from 0 before
                        // reload builds a new player.
                        showLoading();
                        reload(mGameUrl);
                        break;
                    case 500:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // Called after setListener, so results of init reach the listener above.
        GM.init(this);
    }

    private void showLoading() {
        // This callback is used only when no dialog exists yet. It reloads with a new player
        // rather than reinitializing the current one.
        DoRestart doRestart = new DoRestart() {
            @Override
            public void doRes() {
                if (mGameUrl != null) {
                    stopTimeTask();
                    currentProgress = 0;
                    dialog.setContent(0);
                    startTimeTask();
                    reload(mGameUrl);
                } else {
                    Toast.makeText(OverSeaGameActivity.this, "请关闭游戏重新进入", Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (dialog == null) {
            dialog = new CustomProgressDialog(this, doRestart);
        }
        dialog.show();
        stopTimeTask();
        currentProgress = 0;
        dialog.setContent(0);
        startTimeTask();
    }

    private void initEgret() {
        // Replaces the player field with a new instance, using the same config as onCreate.
        nativeAndroid = new EgretNativeAndroid(this);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        setExternalInterfaces();
        // Initialized with a fixed portal address instead of a login URL; the launch image added
        // below covers it until a code 200 result arrives.
        initGame("www.game-portal.example");
        setContentView(nativeAndroid.getRootFrameLayout());
        // rootLayout has to be set before showLoadingView, which adds the image to it; this is the
        // only place it is assigned.
        rootLayout = nativeAndroid.getRootFrameLayout();
        showLoadingView();
    }

    private void reload(String gameUrl) {
        // Same steps as initEgret, but with the given URL and no launch image; the new player's
        // root layout replaces the content view.
        nativeAndroid = new EgretNativeAndroid(this);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        setExternalInterfaces();
        initGame(gameUrl);
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    /**
     * 初始化游戏参数
     */
    private void initGame(final String gameUrl) {
        SDKLog.e(TAG, "initGame--> ");
        // The runnable reads the nativeAndroid field when it runs, not when it is posted. On
        // failure only a long toast appears, and the loading dialog stays up.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!nativeAndroid.initialize(gameUrl)) {
                    Toast.makeText(OverSeaGameActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        GM.onPause();
        // The current player instance is paused; after initEgret or reload this is the newest one.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GM.onResume();
        nativeAndroid.resume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GM.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GM.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GM.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GM.onDestroy();
        // Stops the timer so that no tick updates the dialog after destruction, then dismisses the
        // dialog; onCreate always created it.
        stopTimeTask();
        dialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GM.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GM.onNewIntent(intent);
    }

    private void setExternalInterfaces() {

        // The engine sends JSON with an error field. If it fails to parse, only the parse failure
        // is logged and the raw message is not.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String error_message = obj.getString("error");
                    SDKLog.e(TAG, error_message);
                } catch (JSONException e) {
                    SDKLog.e(TAG, "onError message failed to analyze");
                    return;
                }
                SDKLog.e(TAG, "Native get onError message: " + message);

            }
        });

//        支付
        nativeAndroid.setExternalInterface("doPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Game fields map onto GM payment keys: price becomes productPrice, productName
                // fills both productName and productDesc, serverId and serverName become zoneId
                // and zoneName, extra becomes gameReceipts and notifyUrl becomes ext. The count
                // and coin rate are fixed at 1, and role grade, balance, VIP level and party are
                // empty.
                SDKLog.d(TAG, "doPay :  " + message);
                JSONObject obj;
                try {
                    // Any missing field throws JSONException, which is only printed, so GM.pay is
                    // not called. Example: a message lacking notifyUrl never reaches GM.pay.
                    obj = new JSONObject(message);
                    Map<String, String> payMap = new HashMap<>();
                    payMap.put("productId", obj.getString("productId"));
                    payMap.put("productName", obj.getString("productName"));
                    payMap.put("productPrice", obj.getString("price"));// 游戏物品价格
                    payMap.put("productCount", "1");
                    payMap.put("productDesc", obj.getString("productName"));
                    payMap.put("coinName", "灵玉");// 虚拟币名称
                    payMap.put("coinRate", "1");// 游戏物品和虚拟币兑换比例
                    payMap.put("roleId", obj.getString("roleId"));// 角色id
                    payMap.put("roleName", obj.getString("roleName"));// 角色名称
                    payMap.put("roleGrade", "");// 角色等级
                    payMap.put("roleBalance", "");// 剩余货币
                    payMap.put("vipLevel", "");// VIP等级
                    payMap.put("partyName", "");// 工会/帮派/家族
                    payMap.put("zoneId", obj.getString("serverId"));// 充值所在的区服的服务器id
                    payMap.put("zoneName", obj.getString("serverName"));// 充值所在的区服名称
                    payMap.put("gameReceipts", obj.getString("extra"));// cp自己的订单号
                    payMap.put("ext", obj.getString("notifyUrl"));// 支付通知地址
                    GM.pay(payMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //上报角色数据
        nativeAndroid.setExternalInterface("doSpot", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "spot :  " + message);
                JSONObject obj;
                try {
                    obj = new JSONObject(message);
                    // Role data is a JSON string nested in the extra field and is parsed again for
                    // each key. roleServer fills both serverId and serverName, and roleId fills
                    // both roleId and cpUid.
                    String roleName = new JSONObject(obj.getString("extra")).getString("roleName");
                    String roleServer = new JSONObject(obj.getString("extra")).getString("roleServer");
                    String roleLevel = new JSONObject(obj.getString("extra")).getString("roleLevel");
                    String roleId = new JSONObject(obj.getString("extra")).getString("roleId");
                    Map<String, String> submitMap = new HashMap<>();
                    submitMap.put("serverId", roleServer);// 区服id
                    submitMap.put("serverName", roleServer);// 区服名称
                    submitMap.put("roleId", roleId);// 角色id
                    submitMap.put("roleName", roleName);// 角色名称
                    submitMap.put("roleLevel", roleLevel);// 角色等级
                    submitMap.put("roleCreateTime", "");// 角色创建时间
                    submitMap.put("cpUid", roleId);
                    GM.submitRoleInfo(submitMap);
                    // spotType is read only after submitRoleInfo, so a message without it still
                    // reports the role before the exception is printed.
                    String spotType = obj.getString("spotType");
                    switch (spotType) {
                        case "1":
                            break;
                        case "2":
                            break;
                        case "3":
                            break;
                        case "4":
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("share", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "share: " + message);
                JSONObject obj;
                try {
                    obj = new JSONObject(message);
                    String shareChannelId = obj.getString("shareID");
                    String shareChannelName = obj.getString("shareName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("doGetToken", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doGetToken ");
                // The token is the accessToken entry of the map UrlUtils.URLRequest builds from
                // mGameUrl. With no URL, an empty map or an empty token, doGetTokenDone is not
                // called back at all.
                if (!TextUtils.isEmpty(mGameUrl)) {
                    Map<String, String> resMap = UrlUtils.URLRequest(mGameUrl);
                    if (resMap != null && resMap.size() > 0) {
                        String accessToken = resMap.get("accessToken");
                        if (!TextUtils.isEmpty(accessToken)) {
                            nativeAndroid.callExternalInterface("doGetTokenDone", accessToken);
                        }
                    }
                }
            }
        });
        nativeAndroid.setExternalInterface("doCancelLoading", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                SDKLog.d(TAG, "doCancelLoading ");
                // After a 1000 ms delay the timer stops, the dialog is cancelled and a floating
                // layer is shown through reflection.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        stopTimeTask();
                        dialog.cancel();
                        // Each reflection failure, including an absent class, is only printed; the
                        // dialog is already cancelled by then.
                        try {
                            // 通过反射显示悬浮窗
                            String className = "ui.anew.com.myfloatview.FloatingLayer";
                            Class<?> floatingLayerClass = Class.forName(className);
                            Method showMethod = floatingLayerClass.getMethod("show", Activity.class);
                            // show(Activity) is invoked on an instance made with the no-argument
                            // constructor, passing this activity.
                            Object floatingLayer = floatingLayerClass.newInstance();
                            showMethod.invoke(floatingLayer, OverSeaGameActivity.this);

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                    }
                }, 1000);
            }
        });
        // From here through openURL the interfaces take no action beyond logging, and doBind does
        // not even log.
        nativeAndroid.setExternalInterface("doBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
            }
        });
        nativeAndroid.setExternalInterface("doQuery", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                SDKLog.d(TAG, "查询绑定");
            }
        });
        nativeAndroid.setExternalInterface("doLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                SDKLog.d(TAG, "doLanguage ---> ");
            }
        });
        nativeAndroid.setExternalInterface("doEventInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                SDKLog.d(TAG, "doEventInfo ---> ");
            }
        });
        nativeAndroid.setExternalInterface("doAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                SDKLog.d(TAG, "doAdShow ---> ");
            }
        });
        nativeAndroid.setExternalInterface("openURL", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                SDKLog.d(TAG, "openURL ---> " + message);
            }
        });
        // Passes the state field to handleStateEvent; the raw message is logged whether or not it
        // parses.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String state_message = obj.getString("state");
                    handleStateEvent(state_message);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to the platform SDK's exit flow. The activity finishes and
        // the process ends with System.exit(0) only when that flow calls exitGame.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GameCenterSDK.getInstance().onExit(this, new GameExitCallback() {
                public void exitGame() {
                    finish();
                    System.exit(0);
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleStateEvent(String state_message) {
        // Only start and running are logged; any other state is ignored.
        switch (state_message) {
            case "start":
                Log.e(TAG, "stateEngineStarted");
                break;
            case "running":
                Log.e(TAG, "stateEngineRunning");
                break;
        }
    }

    /**
     * Image covering the player between initEgret and the next code 200 login result; null while
     * it is not shown.
     */
    private ImageView launchScreenImageView = null;
    /**
     * Assigned only in initEgret, so showLoadingView works only after initEgret has run.
     */
    private FrameLayout rootLayout = null;

    private void showLoadingView() {
        launchScreenImageView = new ImageView(this);
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(R.drawable.web_background);
        launchScreenImageView.setImageDrawable(drawable);
        launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Tapping the image starts another login.
        launchScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GM.login();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added last, so in the FrameLayout it is drawn over the player's views and fills the
        // whole root layout.
        rootLayout.addView(launchScreenImageView, params);
    }

    private void hideLoadingView() {
        runOnUiThread(new Runnable() {
            public void run() {
                // A second login (a tap on the image while one runs) finds the image gone.
                if (launchScreenImageView == null) {
                    return;
                }
                // Removed and set to null on the UI thread, so a later call finds null and returns
                // early.
                rootLayout.removeView(launchScreenImageView);
                Drawable drawable = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                // Clears the drawable's callback so the dropped image keeps no reference back to
                // the removed view.
                drawable.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }

    private void startTimeTask() {
        // Stops any running timer first, so at most one timer ticks at a time.
        stopTimeTask();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks start at once and repeat every 50 ms, each posted to the UI
                        // thread. From 0, tick n sets n at (n-1)*50 ms, so the bar shows 99 at
                        // 4900 ms, and the tick at 4950 ms stops the timer, unless doCancelLoading
                        // stopped it earlier.
                        if (currentProgress < 99) {
                            currentProgress++;
                            dialog.setContent(currentProgress);
                        } else {
                            //进度到99后停止
                            stopTimeTask();
                        }

                    }
                });

            }
        }, 0, 50);
    }

    private void stopTimeTask() {
        SDKLog.d(TAG, "stopTimeTask");
        // Repeated calls are harmless: once timer is null, a call only logs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
