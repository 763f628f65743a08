package com.dalderex.xlslm;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: under control with the small game on, the login opens the small game's page instead. */
@RunWith(RobolectricTestRunner.class)
public class SmallGameTest {
    @Test
    public void underControlTheSmallGameOpens() throws Exception {
        // An init result of 1 puts the game under control. Both values must be set before the
        // launch.
        UnityHost.server().setInitResult(1);
        UnityHost.server().setAppVar("mosdk_game_control_small_game_enable", "Y");
        UnityHost host = Steps.guest();

        assertTrue(host.show().startsWith("[SmallGameActivity]"));
        // Null means no Login message was sent at all; the small game replaces the login.
        assertNull(Steps.last("ChannelManager Login"));
    }
}
