package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.ads.AasConfig;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app starts, syncs its config with the platform and answers Unity's initSdk. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void initSdkIsAnsweredOnceTheConfigIsAuthorized() throws Exception {
        UnityHost host = UnityHost.launch();
        // The argument names the Unity object and method that get the answer.
        host.call("initSdk", "GameRoot OnInit");

        // 1 is the success answer.
        assertTrue(UnityPlayer.messages().contains("GameRoot OnInit 1"));
        // The sync also saved the ad config, set the locale and loaded the Facebook plugin.
        assertTrue(AasConfig.hasSavedAas(host.mainActivity()));
        assertEquals("en", PTController.instance().getValue("mosdk_locale"));
        assertNotNull(PTController.instance().getPlugin("com.ralnelia.lohsy.ljsomsh.facebook.Plugin"));
    }
}
