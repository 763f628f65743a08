package com.dalderex.xlslm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a config that asks for an update shows the update dialog instead of the announcement. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    @Test
    public void updateDialogWinsAndOpensTheLink() throws Exception {
        // This is set before the launch so the config sync reads it.
        UnityHost.server().setAppVar("mosdk_tip_logic_type", "update");
        UnityHost host = UnityHost.launch();

        assertTrue(host.show().startsWith("[UpdateTipDialog]"));
        assertTrue(host.show().contains("Version 1.1 is out."));
        // The update dialog takes the announcement's place; the two don't show together.
        assertFalse(host.show().contains("Welcome to the game."));

        host.tap("id_mosdk_u_tip_ok_button", 0);
        // OK opens the update link with a VIEW intent.
        assertTrue(host.opened().contains("android.intent.action.VIEW https://localhost:18443/terms/update.html"));
    }
}
