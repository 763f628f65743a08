package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a game under the platform's control sends the logged-in player to the test server. */
@RunWith(RobolectricTestRunner.class)
public class GameControlTest {
    @Test
    public void underControlTheLoginGoesToTheTestServer() throws Exception {
        // Must be set before login. Result 1 puts the game under control, so the login carries
        // isTest "1".
        UnityHost.server().setInitResult(1);
        UnityHost host = Steps.guest();

        assertEquals("1", new JSONObject(Steps.last("ChannelManager Login")).getString("isTest"));
    }
}
