package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: a code mailed to the account's address lets its owner set a new password and log in. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    @Test
    public void mailedCodeResetsThePassword() throws Exception {
        // The first of these ids is the one the reset login must return.
        String[] uids = Steps.playedBefore("dave");
        UnityHost host = Steps.started();
        host.call("startLogin", "{}");
        host.tap("mosdk_id_find_password_btn", 0);

        host.type("mosdk_et_account", "dave");
        // An address that doesn't match the account is refused.
        host.type("mosdk_et_mail", "someone@example.com");
        host.tap("mosdk_find_password_send_check_number_btn", 0);
        assertEquals("The request was refused.", ShadowToast.getTextOfLatestToast());

        host.type("mosdk_et_mail", "dave@example.com");
        host.tap("mosdk_find_password_send_check_number_btn", 0);
        assertEquals("A verification code was sent to your e-mail.", ShadowToast.getTextOfLatestToast());
        // Waiting lets the resend countdown start before its label is checked.
        Thread.sleep(1500);
        host.settle();
        assertTrue(host.show().contains("Resend ("));

        // A wrong code is tried first, then the code the server mailed.
        host.type("mosdk_et_check_number", "000000");
        host.tap("mosdk_send_check_number_to_mo_server_btn", 0);
        assertEquals("Wrong verification code.", ShadowToast.getTextOfLatestToast());
        host.type("mosdk_et_check_number", UnityHost.server().mailedCode("dave"));
        host.tap("mosdk_send_check_number_to_mo_server_btn", 0);
        assertTrue(host.show().startsWith("[DLResetPWForm]"));

        host.type("mosdk_pw_account", "newsecret");
        host.type("mosdk_pw_account_repeat", "newsecret");
        host.tap("mosdk_reset_password_btn", 0);
        // After the reset, the player logs in as the same user as before.
        assertEquals(uids[0], new JSONObject(Steps.last("ChannelManager Login")).getString("user_id"));
    }
}
