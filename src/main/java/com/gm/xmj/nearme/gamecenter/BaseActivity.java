/*
 * Base class for the login and game screens that keeps one static reference to each. Each screen
 * stores itself through its setter in onCreate, so other code can reach whichever instance was set
 * last.
 */
package com.gm.xmj.nearme.gamecenter;

import android.app.Activity;

public class BaseActivity extends Activity {

    /**
     * Static, so each reference outlives the instance that set it and stays until the matching
     * setter is called again.
     */
    private static OverSeaFaceActivity faceActivity;
    private static OverSeaGameActivity gameActivity;

    /**
     * 结束当前activity
     *
     * @param activity activity
     */
    private static void doFinish(Activity activity) {
        activity.finish();
    }

    /**
     * 获取登录页
     *
     * @return FaceActivity
     */
    public static OverSeaFaceActivity getFaceActivity() {
        return faceActivity;
    }

    public static void setFaceActivity(OverSeaFaceActivity faceActivity) {
        BaseActivity.faceActivity = faceActivity;
    }

    /**
     * 获取游戏页
     *
     * @return OverSeaGameActivity
     */
    public static OverSeaGameActivity getGameActivity() {
        return gameActivity;
    }

    /**
     * 设置游戏页
     *
     * @param gameActivity 游戏页
     */
    public static void setGameActivity(OverSeaGameActivity gameActivity) {
        BaseActivity.gameActivity = gameActivity;
    }

}
