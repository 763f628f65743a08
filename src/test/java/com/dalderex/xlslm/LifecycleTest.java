package com.dalderex.xlslm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

        String left = Steps.printed(host::toBackground);
        assertTrue(left, left.contains("Facebook: deactivateApp"));
        assertTrue(left, left.contains("Service stopped: "));
        assertNull(host.view("id_mosdk_floatwindow_btn"));

        String back = Steps.printed(host::toForeground);
        assertTrue(back, back.contains("Facebook: activateApp"));
        assertNotNull(host.view("id_mosdk_floatwindow_btn"));

        // Back on the game leaves it
        android.app.Activity game = host.mainActivity();
        host.back();
        assertTrue(game.isFinishing());
    }
}
