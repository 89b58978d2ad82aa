/*
 * Stand-in for the HTML5 engine that runs the game (a renderer, not rebuilt here). It keeps the
 * interfaces that the page registers by name, logs what it is handed, and gives the game's side
 * one way in: callFromGame, which calls a registered interface of the engine that was last
 * initialized on a game URL.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private static EgretNativeAndroid sRunning;

    public final Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    /**
     * Always true in this stub; the real engine checks the device's OpenGL ES support.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url);
        sRunning = this;
        return url != null;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /**
     * Only logs here; the real engine passes the message on to the game running in it.
     */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "callExternalInterface " + name + " " + message);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    /**
     * The game's side: hands message to the interface registered as name; false when there is none.
     */
    public static boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = sRunning == null ? null : sRunning.interfaces.get(name);
        if (callback == null) {
            Log.w(TAG, "no interface " + name);
            return false;
        }
        callback.callback(message);
        return true;
    }
}
