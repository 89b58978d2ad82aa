/*
 * Tests the game page: its loading dialog, and the engine calls for the token, payment, role
 * report and engine messages. It also covers logout and re-login through the launch image, both
 * exit paths, and lifecycle forwarding. Every test opens the page with the intent the login page
 * produced, so gameUrl carries the accessToken the tests compare against. Effects are checked
 * through TestSupport.logged lines and Robolectric's toast, dialog and process shadows.
 */
package com.gm.xmj.nearme.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;

import java.security.Permission;
import java.time.Duration;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamePageTest {
    /**
     * The log tag under which the engine's calls are recorded.
     */
    private static final String ENGINE = "EgretNativeAndroid";
    private ActivityController<OverSeaGameActivity> controller;
    private OverSeaGameActivity game;
    private String gameUrl;

    @Before
    public void openGamePage() throws Exception {
        // The whole login runs first, so the page starts exactly as it would after a real login.
        android.content.Intent intent = TestSupport.loginThroughFacePage();
        gameUrl = intent.getStringExtra("gameUrl");
        controller = Robolectric.buildActivity(OverSeaGameActivity.class, intent).setup();
        game = controller.get();
    }

    private String token(String url) {
        return url.substring(url.indexOf("accessToken=") + "accessToken=".length());
    }

    @Test
    public void loadingDialogTicksRestartsAndClosesOnCancelLoading() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomProgressDialog && dialog.isShowing());
        assertTrue(TestSupport.logged(ENGINE, "initialize " + gameUrl));
        ProgressBar bar = dialog.findViewById(R.id.progress_bar);
        // Waits up to 3 s for the bar to pass 2, which shows that the progress keeps ticking on
        // its own.
        TestSupport.runUntil(() -> bar.getProgress() > 2, 3000);
        assertTrue(((TextView) dialog.findViewById(R.id.loadingTv)).getText().toString().endsWith("%"));

        dialog.findViewById(R.id.progress_dialog_restart).performClick();
        assertEquals(0, bar.getProgress());

        EgretNativeAndroid.callFromGame("doCancelLoading", "");
        // The dialog still shows at 900 ms and is gone by 1100 ms, so cancelling closes it after a
        // delay between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getTokenHandsBackTheGameUrlsAccessToken() {
        EgretNativeAndroid.callFromGame("doGetToken", "");
        assertTrue(TestSupport.logged(ENGINE, "callExternalInterface doGetTokenDone " + token(gameUrl)));
    }

    @Test
    public void getTokenWithoutAccessTokenHandsBackNothing() {
        // This page's gameUrl has no accessToken, and the check expects no doGetTokenDone line at
        // all after the call.
        Robolectric.buildActivity(OverSeaGameActivity.class,
                new android.content.Intent(game, OverSeaGameActivity.class).putExtra("gameUrl", "http://127.0.0.1/game")).setup();
        EgretNativeAndroid.callFromGame("doGetToken", "");
        assertFalse(TestSupport.logged(ENGINE, "doGetTokenDone"));
    }

    @Test
    public void gamePayGoesToTheChannelWhichAnswersUnpaid() throws Exception {
        // The price goes in as "6", and the channel is expected to log amount 600, the price times
        // 100.
        EgretNativeAndroid.callFromGame("doPay", new JSONObject(Map.of("productId", "1", "productName", "gem", "price", "6",
                "roleId", "r1", "roleName", "hero", "serverId", "s1", "serverName", "one", "extra", "cp1", "notifyUrl", "n")).toString());
        // The channel answers "unpaid", so the test waits up to 5 s for the payment-failure toast.
        TestSupport.runUntil(() -> ShadowToast.showedToast("支付失败"), 5000);
        assertTrue(TestSupport.logged("GameCenterSDK", "amount 600 gem"));
        assertTrue(ShadowToast.showedToast("支付失败"));
    }

    @Test
    public void gameSpotReportsTheRole() {
        // The role travels as a JSON string nested inside extra, not as a nested object.
        String role = new JSONObject(Map.of("roleName", "hero", "roleServer", "s1", "roleLevel", "3", "roleId", "r1")).toString();
        EgretNativeAndroid.callFromGame("doSpot", new JSONObject(Map.of("spotType", "1", "extra", role)).toString());
        assertTrue(TestSupport.logged("spot", "role r1 hero level 3 on s1 s1"));
    }

    @Test
    public void engineMessagesAreParsedOrReportedUnreadable() {
        // Valid JSON is echoed, unparsable JSON is reported as such, and the state, share and
        // openURL calls each leave their own log line.
        EgretNativeAndroid.callFromGame("@onError", "{\"error\":\"boom\"}");
        EgretNativeAndroid.callFromGame("@onError", "not json");
        EgretNativeAndroid.callFromGame("@onState", "{\"state\":\"running\"}");
        EgretNativeAndroid.callFromGame("share", "{\"shareID\":\"1\",\"shareName\":\"wx\"}");
        EgretNativeAndroid.callFromGame("openURL", "http://127.0.0.1/x");
        assertTrue(TestSupport.logged("_OverSeaGameActivity", "Native get onError message: {\"error\":\"boom\"}"));
        assertTrue(TestSupport.logged("_OverSeaGameActivity", "onError message failed to analyze"));
        assertTrue(TestSupport.logged("_OverSeaGameActivity", "stateEngineRunning"));
        assertTrue(TestSupport.logged("_OverSeaGameActivity", "share: "));
        assertTrue(TestSupport.logged("_OverSeaGameActivity", "openURL ---> http://127.0.0.1/x"));
    }

    @Test
    public void logoutShowsLaunchImageAndItsTapBringsTheGameBack() throws Exception {
        TestSupport.stopServer();
        SDKUser.getInstance().logout();
        // The test expects this exact toast and an empty user id right after logout.
        assertEquals("没有登出", ShadowToast.getTextOfLatestToast());
        assertEquals("", SDKCentral.getInstance().getUserId());
        // the login that the logout starts fails while the server is down, and the image stays
        TestSupport.runUntil(() -> TestSupport.logged(SDKUser.class.toString(), "登陆验证异常"), 5000);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The portal is the content's first child, and the launch image is its last, top-most
        // child.
        FrameLayout portal = (FrameLayout) content.getChildAt(0);
        View launchImage = portal.getChildAt(portal.getChildCount() - 1);
        assertTrue(launchImage instanceof ImageView);

        // The server is back before the tap, so the login the tap starts can succeed.
        TestSupport.startServer();
        launchImage.performClick();
        // A new first child of the content means the game view was rebuilt.
        TestSupport.runUntil(() -> content.getChildAt(0) != portal, 5000);
        assertEquals(-1, portal.indexOfChild(launchImage));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String newToken = SDKUser.getInstance().getUserInfo().getToken();
        // The engine is reinitialized with the same URL, with the new token in place of the old
        // accessToken value.
        assertTrue(TestSupport.logged(ENGINE, "initialize " + gameUrl.replace(token(gameUrl), newToken)));
        EgretNativeAndroid.callFromGame("doGetToken", "");
        assertTrue(TestSupport.logged(ENGINE, "callExternalInterface doGetTokenDone " + newToken));

        // a second tap on the image logs in once more, though the image is gone
        View shown = content.getChildAt(0);
        launchImage.performClick();
        TestSupport.runUntil(() -> content.getChildAt(0) != shown, 5000);
        String lastToken = SDKUser.getInstance().getUserInfo().getToken();
        assertTrue(TestSupport.logged(ENGINE, "initialize " + gameUrl.replace(token(gameUrl), lastToken)));
    }

    @Test
    public void backKeyAsksThenExitFinishesAndEndsTheProcess() {
        // True means the back key was consumed: an exit dialog opens instead of the page closing.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        SecurityManager previous = System.getSecurityManager();
        // Allowing every permission except exit turns System.exit into a SecurityException. The
        // test then reads the exit status instead of the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs any work the button posted; reaching fail means exit was never called.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process did not end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The page is finishing even though exit threw, so finish must have been called before
        // exit.
        assertTrue(game.isFinishing());
    }

    @Test
    public void sdkQuitAsksThenExitsThroughTheChannel() {
        // Here the exit is checked through ShadowProcess as a killed process id, so no security
        // manager is needed.
        SDKCentral.getInstance().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesTheSdkAndTheEngine() {
        controller.pause().stop();
        assertTrue(TestSupport.logged(SDKCentral.class.toString(), "onPause"));
        assertTrue(TestSupport.logged(SDKCentral.class.toString(), "onStop"));
        assertTrue(TestSupport.logged(ENGINE, "pause"));
        controller.restart().resume();
        assertTrue(TestSupport.logged(SDKCentral.class.toString(), "onRestart"));
        // After restart, the SDK's current activity is this same game page.
        assertSame(game, SDKCentral.getActivity());
    }
}
