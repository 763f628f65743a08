package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: disagreeing with the terms cancels the login and closes its screen. */
@RunWith(RobolectricTestRunner.class)
public class TermsDisagreeTest {
    @Test
    public void disagreeCancelsTheLogin() throws Exception {
        UnityHost host = Steps.started();
        // No terms were agreed before this, so the terms prompt is what opens.
        host.call("startLogin", "{}");
        host.tap("mosdk_id_disagree", 0);

        // The cancel is reported as an empty Login payload, not left unsent.
        assertEquals("", Steps.last("ChannelManager Login"));
        assertTrue(host.show().startsWith("[MainActivity]"));
    }
}
