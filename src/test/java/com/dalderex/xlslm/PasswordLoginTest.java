package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.text.InputType;
import android.widget.EditText;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: account and password login, with the refusals of the form and of the platform. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    @Test
    public void loginChecksItsFieldsAndThePassword() throws Exception {
        UnityHost host = Steps.started();
        Steps.loginForm(host);
        Steps.register(host, "alice", "secret1", "alice@example.com");
        host.call("startLogout", "");
        host.tap("mosdk_id_logout", 0);
        // Logging out answers ChangeAccountFromChannel with an empty payload, so last returns ""
        // rather than null.
        assertEquals("", Steps.last("ChannelManager ChangeAccountFromChannel"));

        // The form checks one rule at a time. Each tap below breaks just the next rule, and the
        // latest toast names it.
        host.tap("mosdk_id_login", 0);
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast());
        // The space is what makes "al ice" refused.
        host.type("mosdk_et_user", "al ice");
        host.tap("mosdk_id_login", 0);
        assertEquals("An account name has only letters and digits.", ShadowToast.getTextOfLatestToast());
        host.type("mosdk_et_user", "alice");
        host.tap("mosdk_id_login", 0);
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        host.type("mosdk_et_pwd", "secret2");
        host.tap("mosdk_id_login", 0);
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        // The password field still holds "secret2"; only the account changes.
        host.type("mosdk_et_user", "bob");
        host.tap("mosdk_id_login", 0);
        assertEquals("The account does not exist.", ShadowToast.getTextOfLatestToast());

        host.type("mosdk_et_user", "alice");
        host.type("mosdk_et_pwd", "secret1");
        EditText password = (EditText) host.view("mosdk_et_pwd");
        // The password starts hidden, and the visibility button switches it to plain text.
        assertNotEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        host.tap("mosdk_et_pwd_imge_pw_visibility", 0);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        host.tap("mosdk_id_login", 0);
        JSONObject login = new JSONObject(Steps.last("ChannelManager Login"));
        // The platform hands out user ids from 10001 in order, and alice was the first account
        // registered.
        assertEquals("10001", login.getString("user_id"));
    }
}
