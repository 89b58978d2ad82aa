/*
 * Tests GM.init's loading of extension modules by class name and the login failure branch. Each
 * test changes one settings property in place and puts it back in finally, so later tests read the
 * settings unchanged.
 */
package com.gm88.gmcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gm.xmj.nearme.gamecenter.OverSeaFaceActivity;
import com.gm.xmj.nearme.gamecenter.TestSupport;
import com.gm88.thirdskeleton.SDKInit;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {
    /**
     * Counts calls to the static Module.init; it is reset before each use.
     */
    static int modulesStarted = 0;

    /**
     * An extension module, as the settings name it.
     */
    public static class Module {
        public static void init(Context context) {
            modulesStarted++;
        }
    }

    private static SDKConfigManager settings() {
        return SDKConfigManager.getInstance(Robolectric.buildActivity(OverSeaFaceActivity.class).get());
    }

    @Test
    public void initStartsEachModuleAndLogsTheBadOnes() {
        String name = Module.class.getName();
        // The same name twice around a missing class: two starts show that duplicates are not
        // dropped, and the missing one is only logged while init goes on.
        settings().settings.setProperty("mili_models", name + ",no.such.Module," + name);
        try {
            modulesStarted = 0;
            TestSupport.Recorder listener = new TestSupport.Recorder();
            GM.setListener(listener);
            GM.init(Robolectric.buildActivity(OverSeaFaceActivity.class).get());
            assertEquals(2, modulesStarted);
            // Exactly one code, 100, so the bad entry reports nothing to the listener.
            assertEquals(List.of(100), listener.codes);
            assertTrue(TestSupport.logged(SDKInit.class.toString(), "init modle error， model name:no.such.Module"));
        } finally {
            settings().settings.setProperty("mili_models", "");
        }
    }

    @Test
    public void failedRequestRunsTheLoginFailureBranch() throws Exception {
        String apiUrl = settings().getApiUrl();
        // Nothing listens on port 1, so the connection is refused and login takes the failure
        // branch. The saved URL is put back because startServer reads its port from it.
        settings().settings.setProperty("api_url", "http://127.0.0.1:1/api");
        try {
            TestSupport.Recorder listener = new TestSupport.Recorder();
            GM.setListener(listener);
            GM.init(Robolectric.buildActivity(OverSeaFaceActivity.class).get());
            GM.login();
            TestSupport.runUntil(() -> listener.codes.contains(201), 5000);
            assertTrue(listener.codes.contains(201));
        } finally {
            settings().settings.setProperty("api_url", apiUrl);
        }
    }
}
