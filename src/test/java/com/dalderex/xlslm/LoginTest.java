package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the terms on first use, then a guest login with its one-time warning. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void guestLogsInAfterAgreeingToTheTerms() throws Exception {
        UnityHost host = Steps.started();
        // First use shows the terms before the login form.
        host.call("startLogin", "{}");
        assertTrue(host.show().startsWith("[TermsForm]"));
        // The link opens a web form, and back returns to the terms.
        host.tap("mosdk_id_more1", 0);
        assertTrue(host.show().startsWith("[MOWebForm]"));
        host.back();
        host.tap("mosdk_id_agree", 0);
        assertTrue(host.show().startsWith("[LoginForm]"));

        host.tap("mosdk_id_guest", 0);
        JSONObject login = new JSONObject(Steps.last("ChannelManager Login"));
        assertEquals("10001", login.getString("user_id"));
        // Not under control, so isTest is "0"; compare GameControlTest.
        assertEquals("0", login.getString("isTest"));
        // The guest warning must be shown once the login is done.
        assertTrue(ShadowToast.showedToast("A guest account is lost when the game is removed. Bind it to keep it."));
    }
}
