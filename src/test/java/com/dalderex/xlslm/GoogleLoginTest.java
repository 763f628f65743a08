package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: Google sign-in's result comes back to request code 4660 and logs in through the platform. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    @Test
    public void googleSignIn() throws Exception {
        UnityHost host = Steps.started();
        Steps.loginForm(host);
        // The log must show the sign-in screen, then the platform login with type google.
        String printed = Steps.printed(() -> host.tap("mosdk_id_google_login_btn", 0));

        assertTrue(printed, printed.contains("Screen: SignInActivity"));
        assertTrue(printed, printed.contains("thirdlibid=200000000000001, type=google"));
        assertTrue(Steps.last("ChannelManager Login").contains("\"user_id\":\"10001\""));
    }
}
