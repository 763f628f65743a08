package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: Facebook sign-in logs in through the platform's third-party login. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    @Test
    public void facebookSignIn() throws Exception {
        UnityHost host = Steps.started();
        Steps.loginForm(host);
        // The captured log must show login asking three permissions, then the platform call
        // carrying the token, the id and the type.
        String printed = Steps.printed(() -> host.tap("mosdk_id_facebook_login_btn", 0));

        assertTrue(printed, printed.contains("Facebook: login 100000000000001 [public_profile, email, user_friends]"));
        assertTrue(printed, printed.contains("accesstoken=fb-token-100000000000001, thirdlibid=100000000000001, type=facebook"));
        assertTrue(Steps.last("ChannelManager Login").contains("\"user_id\":\"10001\""));
        // The user center must now show a linked account, not a guest.
        host.call("startLogout", "");
        assertTrue(host.show().contains("mosdk_tv_title: Linked account"));
    }
}
