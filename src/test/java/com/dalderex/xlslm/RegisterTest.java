package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the join form checks each field, the platform refuses a taken name, and a new account logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void joinChecksItsFieldsThenCreatesTheAccount() throws Exception {
        // Without names this saves no accounts but marks the terms agreed, so no terms prompt
        // stands in front of the join form.
        Steps.playedBefore();
        // This registers "taken" on the platform and gives it uid 10001, so the last refusal row
        // can hit an existing name.
        Steps.playedBefore("taken");
        UnityHost host = Steps.started();
        host.call("startLogin", "{}");
        host.tap("mosdk_id_join", 0);

        // Each row holds the account, the password, the repeat, the e-mail and the expected toast.
        // Each row breaks one rule, in the order the form checks them.
        String[][] refusals = {
            {"", "secret1", "secret1", "erin@example.com", "Please enter an account name."},
            {"erin!", "secret1", "secret1", "erin@example.com", "An account name has only letters and digits."},
            {"erin", "", "", "erin@example.com", "Please enter your password."},
            {"erin", "abc", "abc", "erin@example.com", "A password has at least 6 characters."},
            {"erin", "secret1", "", "erin@example.com", "Please repeat the password."},
            {"erin", "secret1", "secret2", "erin@example.com", "The passwords do not match."},
            {"erin", "secret1", "secret1", "erin.example.com", "The e-mail is not valid."},
            {"taken", "secret1", "secret1", "erin@example.com", "This account name is taken."},
        };
        for (String[] r : refusals) {
            host.type("mosdk_et_user", r[0]);
            host.type("mosdk_et_pwd1", r[1]);
            host.type("mosdk_et_pwd2", r[2]);
            host.type("mosdk_et_email", r[3]);
            host.tap("mosdk_id_join", 0);
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
            // A refused join sends no Login message at all, not even an empty one.
            assertNull(Steps.last("ChannelManager Login"));
        }

        // Both password fields still hold "secret1" from the last row.
        host.type("mosdk_et_user", "erin");
        host.type("mosdk_et_email", "erin+game@example.com");
        String printed = Steps.printed(() -> host.tap("mosdk_id_join", 0));
        // The "+" in the address must reach the platform as typed.
        assertTrue(printed, printed.contains("email=erin+game@example.com"));
        JSONObject login = new JSONObject(Steps.last("ChannelManager Login"));
        // "taken" holds 10001, so the new account is the second one and gets 10002.
        assertEquals("10002", login.getString("user_id"));
    }
}
