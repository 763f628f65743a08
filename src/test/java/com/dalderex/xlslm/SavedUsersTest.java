package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnelia.lohsy.ljsomsh.MOUtil;
import com.ralnelia.lohsy.ljsomsh.base.MosdkPrefs;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Job 4: the accounts saved on the device: card, token login, list, delete, add and its limit. */
@RunWith(RobolectricTestRunner.class)
public class SavedUsersTest {
    @Test
    public void savedAccountsLogInWithTheirToken() throws Exception {
        // a device on which five accounts have played before
        Context ctx = RuntimeEnvironment.getApplication();
        StringBuilder saved = new StringBuilder();
        String[] uids = new String[5];
        for (int i = 0; i < 5; ++i) {
            Map<String, String> p = new HashMap<>();
            p.put("account", "player" + i);
            p.put("password", MOUtil.md5("secret" + i));
            JSONObject user = UnityHost.server().answer("/platform/passport/register", p).getJSONObject("data");
            uids[i] = user.getString("uid");
            saved.append(uids[i]).append('\t').append("player").append(i).append('\t').append(user.getString("token"))
                    .append("\tdevice\tN\t\t\t\t\t\t0\t\t\t\t\t\t\t\t\t\n");
        }
        MosdkPrefs.saveUserList(ctx, saved.toString());
        MosdkPrefs.saveTermsAgreed(ctx, true);

        UnityHost host = Steps.started();
        host.call("startLogin", "{}");
        assertTrue(host.screenText().contains("mosdk_login_form_logined_user_item_account_textview: player0"));

        host.tap("mosdk_login_form_logined_user_show_users_list_imageview", 0);
        host.tap("mosdk_login_form_logged_users_listview_footer_btn", 0);
        assertEquals("No more accounts can be saved on this device.", ShadowToast.getTextOfLatestToast());

        host.tap("mosdk_login_form_logged_users_listview_cell_delete_user", 0);
        assertTrue(host.screenText().contains("mosdk_login_form_logined_user_item_account_textview: player1"));
        host.tap("mosdk_login_form_logined_user_show_users_list_imageview", 0);
        host.tap("player2", 0);
        assertTrue(host.screenText().contains("mosdk_login_form_logined_user_item_account_textview: player2"));

        host.tap("mosdk_login_form_logined_user_item_account_textview", 0);
        assertEquals(uids[2], new JSONObject(Steps.last("ChannelManager Login")).getString("user_id"));
    }
}
