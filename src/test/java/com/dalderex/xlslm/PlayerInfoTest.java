package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: each kind of player info becomes its statistics event for the trackers. */
@RunWith(RobolectricTestRunner.class)
public class PlayerInfoTest {
    @Test
    public void playerInfoTypesBecomeTrackerEvents() throws Exception {
        UnityHost host = Steps.guest();

        String printed = Steps.printed(() -> {
            host.call("uploadPlayerInfo", "{\"type\":\"CreateRole\",\"gameUsername\":\"hero\",\"serverId\":\"1\"}");
            host.call("uploadPlayerInfo", "{\"type\":\"EnterServer\",\"gameUsername\":\"hero\",\"serverId\":\"1\"}");
            host.call("uploadPlayerInfo", "{\"type\":\"Novice\",\"gameUsername\":\"hero\",\"serverId\":\"1\"}");
            host.call("uploadPlayerInfo", "{\"type\":\"LevelUp\",\"gameUsername\":\"hero\",\"serverId\":\"1\"}");
        });
        // CreateRole, EnterServer and Novice are renamed to role, gameserver and novicetutorial.
        // LevelUp keeps its own name.
        assertTrue(printed, printed.contains("AppsFlyer: trackEvent role null"));
        assertTrue(printed, printed.contains("AppsFlyer: trackEvent gameserver null"));
        assertTrue(printed, printed.contains("AppsFlyer: trackEvent novicetutorial null"));
        assertTrue(printed, printed.contains("AppsFlyer: trackEvent LevelUp null"));
        // entering a server remembers the role: the float window shows for it
        assertTrue(printed, printed.contains("Service started: com.ralnelia.lohsy.ljsomsh.floatwindow.service.FloatWindowService"));
    }
}
