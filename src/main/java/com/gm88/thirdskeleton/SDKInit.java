/*
 * Runs SDK setup in two stages: initApplication initializes the game-center SDK with the
 * application context, and init, called from SDKCentral.init, loads the configured extension
 * classes and then reports the result to the game's listener.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmutils.SDKLog;
import com.nearme.game.sdk.GameCenterSDK;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 初始化
 */
public class SDKInit {
    private final static String TAG = SDKInit.class.toString();


    protected static void init() {
        final Activity activity = SDKCentral.getActivity();
        if (null == activity) {
            SDKLog.e(TAG, "init failed, context is null !!!");
            // Code 101 tells the game that init failed, and no modules are loaded in that case.
            SDKCentral.makeCallBack(101, "init failed, context is null !!!");
            return;
        }
        initMiliModels(activity);

        // Success code 100 is delivered on the UI thread once every configured module has been
        // tried, even if some of them threw.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKCentral.makeCallBack(100, "INIT_SUCCESS");
            }
        });
    }

    /**
     * 初始化application信息
     */
    protected static void initApplication(Context context){

        GameCenterSDK.init("YOUR_APP_SECRET", context.getApplicationContext());
         SDKLog.d(TAG,"initApplication初始化成功");

    };


    protected static void initGM(Context context){
    };

    /**
     * 初始化外接model
     */
    private static void initMiliModels(Context context) {
        List<String> miliModels = SDKConfigManager.getInstance(context).readMiliModels();
        if (null == miliModels) {
            return;
        }

        // Each listed class name is loaded by reflection and its declared init(Context) method is
        // invoked; passing the Class object as receiver works for a static method, where
        // reflection ignores the receiver. A failure in one class is logged and the loop moves on.
        for (String model : miliModels) {
            try {
                Class<?> modelClass = Class.forName(model);
                Method initMethod = modelClass.getDeclaredMethod("init", Context.class);
                initMethod.invoke(modelClass, context);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error， model name:" + model, e);
            }
        }
    }

}
