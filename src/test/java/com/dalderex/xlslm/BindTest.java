package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: a guest binds an account name from the user center and stays logged in as that account. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    @Test
    public void guestBindsAnAccountName() throws Exception {
        UnityHost host = Steps.guest();
        // Kept so the test can check that binding preserves this id.
        String guestId = new JSONObject(Steps.last("ChannelManager Login")).getString("user_id");
        // While logged in, this opens the user center.
        host.call("startLogout", "");
        host.tap("mosdk_id_bind", 0);
        assertTrue(host.show().contains("mosdk_tv_user: Guest " + guestId));

        host.type("mosdk_et_user", "carol");
        host.type("mosdk_et_pwd1", "secret3");
        // The passwords differ on purpose: the form must refuse them.
        host.type("mosdk_et_pwd2", "secret4");
        host.type("mosdk_et_email", "carol@example.com");
        host.tap("mosdk_id_join", 0);
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());

        host.type("mosdk_et_pwd2", "secret3");
        host.tap("mosdk_id_join", 0);
        // Binding keeps the guest's user id rather than creating a new account.
        assertEquals(guestId, new JSONObject(Steps.last("ChannelManager Login")).getString("user_id"));
        host.call("startLogout", "");
        assertTrue(host.show().contains("mosdk_tv_user: carol"));
    }
}
