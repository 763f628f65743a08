package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStore;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: with the pay-record check on, a player who has paid before is offered the other ways to pay. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordTest {
    @Test
    public void playerWithAPayRecordGetsThePayChooser() throws Exception {
        // This is set before the launch so the config sync picks it up.
        UnityHost.server().setAppVar("mosdk_platform_should_get_pay_record_from_server", "Y");
        UnityHost host = Steps.guest();

        PlayStore.approveNextPurchase();
        host.call("startPay", "{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        // This paid purchase is what gives the player a pay record.
        assertEquals("1", Steps.last("ChannelManager Pay"));

        host.call("startPay", "{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        // With a record on file, the next purchase opens the chooser instead of going straight to
        // the store.
        assertTrue(host.show().startsWith("[SelectPayStyleDialog]"));
        host.tap("mosdk_webpay_select_pay_style_listview_cell_btn", 0);
        // No purchase was approved here, so the chosen way ends unpaid.
        assertEquals("", Steps.last("ChannelManager Pay"));
    }
}
