package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Job 4: the accounts saved on the device: card, token login, list, delete, add and its limit. */
@RunWith(RobolectricTestRunner.class)
public class SavedUsersTest {
    @Test
    public void savedAccountsLogInWithTheirToken() throws Exception {
        // Five saved accounts are enough to reach the device's limit. Their passwords are
        // "secret0" to "secret4".
        String[] uids = Steps.playedBefore("player0", "player1", "player2", "player3", "player4");

        UnityHost host = Steps.started();
        host.call("startLogin", "{}");
        // The card shows the first saved account.
        assertTrue(host.show().contains("mosdk_login_form_logined_user_item_account_textview: player0"));

        host.tap("mosdk_login_form_logined_user_show_users_list_imageview", 0);
        host.tap("mosdk_login_form_logged_users_listview_footer_btn", 0);
        // At the limit, the add footer refuses with a toast and doesn't open a form.
        assertEquals("No more accounts can be saved on this device.", ShadowToast.getTextOfLatestToast());

        // Deleting cell 0 removes player0, and the card moves to the next account.
        host.tap("mosdk_login_form_logged_users_listview_cell_delete_user", 0);
        assertTrue(host.show().contains("mosdk_login_form_logined_user_item_account_textview: player1"));
        host.tap("mosdk_login_form_logined_user_show_users_list_imageview", 0);
        // The account is chosen by its shown name.
        host.tap("player2", 0);
        assertTrue(host.show().contains("mosdk_login_form_logined_user_item_account_textview: player2"));

        host.tap("mosdk_login_form_logined_user_item_account_textview", 0);
        // Tapping the card logs in with the saved token, so no password is typed.
        assertEquals(uids[2], new org.json.JSONObject(Steps.last("ChannelManager Login")).getString("user_id"));
    }
}
