package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the user center: settings and about, logout, and switching to another saved account. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    @Test
    public void logoutThenSwitchToAnotherAccount() throws Exception {
        // The first saved account, frank, should be the one the one-tap ID login below resumes,
        // and grace the one entered after logout.
        String[] uids = Steps.playedBefore("frank", "grace");
        UnityHost host = Steps.started();
        host.call("startLogin", "{}");
        host.tap("mosdk_id_login", 0);
        assertEquals(uids[0], new JSONObject(Steps.last("ChannelManager Login")).getString("user_id"));

        host.call("startLogout", "");
        assertTrue(host.show().contains("mosdk_tv_user: frank"));
        host.tap("mosdk_id_setting", 0);
        host.tap("About", 0);
        assertTrue(host.show().contains("mosdk_tv_ver: 1.0."));
        assertTrue(host.show().contains("Base Services"));
        // Two backs: out of About, then out of settings, back to the user center that holds the
        // logout button.
        host.back();
        host.back();

        host.tap("mosdk_id_logout", 0);
        // Logout tells the channel with an empty message before the saved-accounts form opens.
        assertEquals("", Steps.last("ChannelManager ChangeAccountFromChannel"));
        assertTrue(host.show().startsWith("[UsersForm]"));
        assertTrue(host.show().contains("grace"));
        host.tap("mosdk_id_enter", 0);
        assertEquals(uids[1], new JSONObject(Steps.last("ChannelManager Login")).getString("user_id"));
    }
}
