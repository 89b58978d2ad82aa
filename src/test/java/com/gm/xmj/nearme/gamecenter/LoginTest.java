/*
 * Checks the entry page's login flow under Robolectric. The channel SDK starts with the
 * application. Granted permissions lead to a delayed login and the game page. Refusal shows a
 * toast and asks again on a tap. Refused verification or a failed token lookup reports 201.
 * GameCenterSDK's switches are static, so a test that sets one resets it in finally.
 */
package com.gm.xmj.nearme.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gm88.gmcore.GM;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKInit;
import com.gm88.thirdskeleton.SDKUser;
import com.nearme.game.sdk.GameCenterSDK;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void applicationStartsTheChannelSdk() {
        // Robolectric creates the application before each test, so these lines are already logged.
        // The tag is in the Class.toString() form because logged() matches tags exactly.
        assertTrue(TestSupport.logged("GameCenterSDK", "init for com.gm.xmj.nearme.gamecenter"));
        assertTrue(TestSupport.logged(SDKInit.class.toString(), "initApplication初始化成功"));
    }

    @Test
    public void grantedPermissionsLogInTwoSecondsLaterAndOpenTheGamePage() throws Exception {
        TestSupport.startServer();
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        assertEquals(3, shadowOf(face).getLastRequestedPermission().requestedPermissions.length);
        TestSupport.answerPermissions(face, true);
        // No login after 1900 ms of looper time shows that the page waits at least that long after
        // the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(TestSupport.logged(SDKUser.class.toString(), "login success"));

        // nextStartedPage keeps idling in 100 ms steps, which lets the rest of the delay and the
        // server round trip pass.
        Intent game = TestSupport.nextStartedPage(face);
        assertEquals(OverSeaGameActivity.class.getName(), game.getComponent().getClassName());
        String url = game.getStringExtra("gameUrl");
        // url doubles as the failure message; it has the form of the down_url that GameApiServer's
        // game.info answer builds.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("accessToken="));
        assertTrue(face.isFinishing());
        assertTrue(SDKUser.getInstance().isLogin());
        assertEquals(SDKUser.getInstance().getUserInfo().getUid(), SDKCentral.getInstance().getUserId());
    }

    @Test
    public void refusedPermissionsToastThenTapAsksAgain() {
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        TestSupport.answerPermissions(face, false);
        assertEquals("请给APP授权，否则功能无法正常使用！", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.logged(SDKCentral.class.toString(), "init ..."));

        Object firstRequest = shadowOf(face).getLastRequestedPermission();
        face.findViewById(R.id.img_main).performClick();
        // Compared by identity: the tap asks for the same permissions, so only a new request
        // object proves that a second request was made.
        assertTrue(firstRequest != shadowOf(face).getLastRequestedPermission());
    }

    @Test
    public void refusedVerificationAndLogoutReport201AndLeaveNoUser() throws Exception {
        TestSupport.startServer();
        TestSupport.Recorder listener = new TestSupport.Recorder();
        GM.setListener(listener);
        GM.init(Robolectric.buildActivity(OverSeaFaceActivity.class).get());
        SDKUser.getInstance().setUserInfo(new SDKUserInfo());
        SDKUser.getInstance().loginVerify();
        // The verification goes over HTTP, so the looper runs until 201 arrives or 5 s of real
        // time pass.
        TestSupport.runUntil(() -> listener.codes.contains(201), 5000);
        assertTrue(listener.codes.contains(201));
        assertFalse(SDKUser.getInstance().isLogin());
        assertEquals("", SDKCentral.getInstance().getUserId());
        assertFalse(listener.codes.contains(200));
    }

    @Test
    public void failedTokenLookupReports201() {
        TestSupport.Recorder listener = new TestSupport.Recorder();
        GM.setListener(listener);
        GM.init(Robolectric.buildActivity(OverSeaFaceActivity.class).get());
        GameCenterSDK.setTokenLookupFails(true);
        try {
            // No looper run follows, so 201 must reach the listener within GM.login; the stub
            // answers both of its calls at once.
            GM.login();
        } finally {
            GameCenterSDK.setTokenLookupFails(false);
        }
        assertTrue(listener.codes.contains(201));
    }

    @Test
    public void sdkQueriesReadTheSettings() {
        SDKCentral.getInstance().setActivity(Robolectric.buildActivity(OverSeaFaceActivity.class).get());
        assertEquals("1001", SDKCentral.getInstance().getAppId());
        assertEquals("gamecenter-app-key", SDKCentral.getInstance().getAppKey());
        assertEquals("nearme", SDKCentral.getInstance().getChannelId());
    }
}
