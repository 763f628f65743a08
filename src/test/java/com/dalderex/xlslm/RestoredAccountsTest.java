package com.dalderex.xlslm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4's saved users: accounts that an older version kept, and a saved account whose token the platform refuses. */
@RunWith(RobolectricTestRunner.class)
public class RestoredAccountsTest {
    @Test
    public void olderAccountsAreRestoredAndARefusedOneAsksForItsPassword() throws Exception {
        // Both accounts are registered on the platform, so their uids are real.
        String[] uids = Steps.playedBefore("player0", "player1");
        // the older version kept player1 with no token
        RuntimeEnvironment.getApplication().getSharedPreferences("caltanix_accounts", Context.MODE_PRIVATE).edit()
                .putString("account_uid", uids[0] + "," + uids[1]).putString("account_user", "player0,player1")
                .putString("account_token", "stale,").commit();
        UnityHost host = Steps.started();
        host.call("startLogin", "{}");
        // The restored accounts show up on the saved-account card.
        assertTrue(host.show().contains("mosdk_login_form_logined_user_item_account_textview: player1"));

        // the platform refuses player1's empty token: the login form asks for player1's password
        host.tap("mosdk_login_form_logined_user_item_account_textview", 0);
        // After the refusal the form is filled with player1's name and waits for the password.
        assertTrue(host.show().contains("EditText mosdk_et_user: player1"));
        host.tap("mosdk_login_form_et_user_show_users_list_imageview", 0);
        // Cell 0 of the list is player1 here; deleting it leaves player0.
        host.tap("mosdk_login_form_logged_users_listview_cell_delete_user", 0);
        assertFalse(host.show().contains("cell_textview: player1"));
        assertTrue(host.show().contains("cell_textview: player0"));
    }
}
