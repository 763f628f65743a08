package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1's failure path: the first launch can't reach the platform. */
@RunWith(RobolectricTestRunner.class)
public class StartFailureTest {
    @Test
    public void initFailsAndTheSyncFailureDialogShowsWhenThePlatformIsDown() throws Exception {
        UnityHost host = UnityHost.launch(false, true);
        // The platform is down, so init must still answer Unity, and with 0.
        host.call("initSdk", "GameRoot OnInit");

        // 0 is the failed answer, sent to the object and method named in the argument.
        assertTrue(UnityPlayer.messages().contains("GameRoot OnInit 0"));
        assertTrue(host.show().contains("Could not reach the game server"));
    }
}
