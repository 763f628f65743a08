package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnelia.lohsy.ljsomsh.ads.AasConfig;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1's config rules: authorized on the first start, then synced, keeping the cache when unchanged. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    @Test
    public void laterStartsSyncTheCachedConfig() throws Exception {
        // The first start authorizes and saves the config.
        UnityHost host = UnityHost.launch(true, true);
        assertTrue(AasConfig.hasSavedAas(host.mainActivity()));

        // An unchanged config is synced by sending the cache's modification time.
        String unchanged = Steps.printed(() -> assertNotNull(AasConfig.initialize(host.mainActivity())));
        assertTrue(unchanged, unchanged.contains("time=20261201120000"));
        assertEquals("Y", AasConfig.initialize(host.mainActivity()).getAppVar("mosdk_announcement_enable"));

        // A value changed on the server must replace the cached one.
        UnityHost.server().setAppVar("mosdk_announcement_enable", "N");
        assertEquals("N", AasConfig.initialize(host.mainActivity()).getAppVar("mosdk_announcement_enable"));

        // a cache that lost its modification time is synced whole
        host.mainActivity().getSharedPreferences("mosdk", 0).edit()
                .putString("mosdk.aas.json", "{\"initResult\":0,\"appVars\":{}}").commit();
        // Without its time, the emptied cache is refetched whole, so the value comes back.
        assertEquals("N", AasConfig.initialize(host.mainActivity()).getAppVar("mosdk_announcement_enable"));

        // With the platform down, the cached config is returned instead of null.
        UnityHost.server().stop();
        assertEquals("the cache stands in when the platform can't be reached",
                "N", AasConfig.initialize(host.mainActivity()).getAppVar("mosdk_announcement_enable"));
    }
}
