package com.gm.xmj.nearme.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gm88.gmcore.SDKConfigManager;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.GameApiServer;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in API server on the port that the settings name, and runs the main looper.
 */
public class TestSupport {
    private static GameApiServer server;

    public static synchronized void startServer() throws Exception {
        if (server == null) {
            String apiUrl = SDKConfigManager.getInstance(RuntimeEnvironment.getApplication()).getApiUrl();
            server = new GameApiServer(new URL(apiUrl).getPort());
        }
    }

    /**
     * Runs the main looper, 100 ms of posts at a time, until done or realMillis have passed.
     */
    public static boolean runUntil(BooleanSupplier done, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
