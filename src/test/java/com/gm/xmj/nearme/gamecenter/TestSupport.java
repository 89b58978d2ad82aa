/*
 * Shared helpers for the Robolectric tests: one API server per JVM, scripted answers to permission
 * requests, log and listener-code checks, and a loop that idles the main looper in 100 ms steps
 * until a condition holds or real time runs out.
 */
package com.gm.xmj.nearme.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;

import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKConfigManager;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.GameApiServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in API server on the port that the settings name, and runs the main looper.
 */
public class TestSupport {
    /**
     * Null until startServer; from then on it is shared by every test in the JVM until stopServer.
     */
    private static GameApiServer server;

    public static synchronized void startServer() throws Exception {
        if (server == null) {
            String apiUrl = SDKConfigManager.getInstance(RuntimeEnvironment.getApplication()).getApiUrl();
            server = new GameApiServer(new URL(apiUrl).getPort());
        }
    }

    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Opens the login page, grants its permissions and runs until it starts the game page.
     */
    public static Intent loginThroughFacePage() throws Exception {
        startServer();
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        answerPermissions(face, true);
        return nextStartedPage(face);
    }

    /**
     * Runs until the activity starts a page of this app (the system's permission page is passed
     * over); null when none is started in time.
     */
    public static Intent nextStartedPage(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // A lambda can capture only effectively final locals, hence the one-slot array. Each pass
        // takes the next started intent, so component-less ones, such as the permission page, are
        // used up and skipped.
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].getComponent() != null, 10000);
        return started[0];
    }

    public static boolean logged(String tag, String text) {
        // Substring match among entries with exactly this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A game listener that keeps each code it is called with.
     */
    public static class Recorder implements GmListener {
        public final List<Integer> codes = new ArrayList<>();

        @Override
        public void onCallBack(Message msg) {
            codes.add(msg.what);
        }
    }

    /**
     * Answers the activity's last permission request as the system does.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granted in the shadow application too, so later permission checks agree with the
            // results handed in.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Activity turns away new requests while this is set, until a result comes back through
        // the framework. The direct call below skips that, so it is cleared by hand.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Runs the main looper, 100 ms of posts at a time, until done or realMillis have passed.
     */
    public static boolean runUntil(BooleanSupplier done, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            // Looper time moves 100 ms per pass whatever the real time, so a condition met on the
            // third pass returns after 300 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            // The real sleep lets other threads, such as the server's, answer between passes.
            Thread.sleep(10);
        }
        return false;
    }
}
