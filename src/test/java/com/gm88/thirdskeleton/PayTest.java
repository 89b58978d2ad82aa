/*
 * Tests paying and role reporting after a real login against the local API server. @Before waits
 * for code 200, and pay() returns the first code a payment reports. The stub's pay answer decides
 * between 400 (paid) and 402 (cancelled), server refusals give the notice page or 401, and paying
 * while logged out only shows a toast.
 */
package com.gm88.thirdskeleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gm.xmj.nearme.gamecenter.OverSeaFaceActivity;
import com.gm.xmj.nearme.gamecenter.TestSupport;
import com.gm88.gmcore.GM;
import com.nearme.game.sdk.GameCenterSDK;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * JUnit makes a new PayTest for each test, so each one starts with an empty recorder.
     */
    private final TestSupport.Recorder listener = new TestSupport.Recorder();
    private Activity activity;

    @Before
    public void logIn() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(OverSeaFaceActivity.class).get();
        GM.setListener(listener);
        GM.init(activity);
        GM.login();
        TestSupport.runUntil(() -> listener.codes.contains(200), 5000);
        assertTrue(SDKUser.getInstance().isLogin());
    }

    private int pay(String price) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("productPrice", price);
        map.put("productName", "gem");
        map.put("roleId", "r1");
        map.put("zoneId", "s1");
        map.put("gameReceipts", "cp1");
        map.put("ext", "n");
        int before = listener.codes.size();
        GM.pay(map);
        TestSupport.runUntil(() -> listener.codes.size() > before, 5000);
        // Codes [100, 200] after login and a paid order give before = 2 and get(2) = 400; -1 means
        // nothing came within 5 s.
        return listener.codes.size() > before ? listener.codes.get(before) : -1;
    }

    @Test
    public void channelAnswersMapToPaidAndCancelled() throws Exception {
        try {
            GameCenterSDK.setPayAnswer(GameCenterSDK.PAY_PAID);
            assertEquals(400, pay("6"));
            GameCenterSDK.setPayAnswer(GameCenterSDK.PAY_CANCELLED);
            assertEquals(402, pay("6"));
            assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        } finally {
            // Put back to the stub's default so other tests see unpaid.
            GameCenterSDK.setPayAnswer(GameCenterSDK.PAY_UNPAID);
        }
    }

    @Test
    public void refusedOrdersReport401OrOpenTheServersPage() throws Exception {
        SDKCentral.getInstance().pay("{\"productPrice\":\"0\",\"productName\":\"gem\",\"roleId\":\"r1\",\"zoneId\":\"s1\"}");
        Intent page = TestSupport.nextStartedPage(activity);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The server refuses a coins value not above 0 with a notice link whose text starts "coins
        // must be above 0", so the page's url holds "/notice?text=coins".
        assertTrue(page.getStringExtra("url").contains("/notice?text=coins"));

        SDKUser.getInstance().getUserInfo().setToken("not-issued");
        // The server keeps the token it issued for each sid and answers order_id "0" with no
        // notice on a mismatch, which the test expects to surface as 401.
        assertEquals(401, pay("6"));
    }

    @Test
    public void payWhenLoggedOutOnlyToasts() throws Exception {
        SDKUser.getInstance().logout();
        int before = listener.codes.size();
        // pay() waits the full 5 s before giving -1, since nothing is reported.
        assertEquals(-1, pay("6"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(before, listener.codes.size());
    }

    @Test
    public void roleReportFromJsonCarriesTheZone() {
        SDKCentral.getInstance().submitRoleInfo("{\"roleId\":\"r2\",\"roleName\":\"mage\",\"roleLevel\":\"7\",\"zoneId\":\"z9\",\"zoneName\":\"north\"}");
        // The zone lands in the realm fields of the stub's ReportUserGameInfoParam, whose toString
        // is logged; contains() ignores the chapter that follows.
        assertTrue(TestSupport.logged("spot", "role r2 mage level 7 on z9 north"));
    }
}
