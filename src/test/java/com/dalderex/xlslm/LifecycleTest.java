package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: leaving and coming back to the app deactivates and activates the plugins and the float window. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void stopAndResumeReachThePlugins() throws Exception {
        UnityHost host = Steps.inServer();

        // Leaving deactivates the social plugin, stops the service, and removes the float button.
        String left = Steps.printed(host::toBackground);
        assertTrue(left, left.contains("Facebook: deactivateApp"));
        assertTrue(left, left.contains("Service stopped: "));
        assertNull(host.view("id_mosdk_floatwindow_btn"));

        String back = Steps.printed(host::toForeground);
        assertTrue(back, back.contains("Facebook: activateApp"));
        assertNotNull(host.view("id_mosdk_floatwindow_btn"));

        // a launch that brings the game to the front leaves the running one in charge
        Activity game = host.mainActivity();
        // A relaunch flagged BROUGHT_TO_FRONT must not replace the running game activity.
        Intent launch = game.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
        game.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        host.settle();
        assertEquals(game, host.mainActivity());
        // Approved before paying. "1" shows the products survived the relaunch.
        PlayStore.approveNextPurchase();
        host.call("startPay", "{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        assertEquals("the channel still knows the products", "1", Steps.last("ChannelManager Pay"));
        assertEquals("0", host.call("getSimOperatorInfo", ""));

        // Back on the game leaves it
        host.back();
        // Back on the game finishes the activity.
        assertTrue(game.isFinishing());
    }
}
