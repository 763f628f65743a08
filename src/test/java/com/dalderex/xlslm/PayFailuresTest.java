package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;

import com.dalderex.xlslm.MainActivity;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11's failures: a purchase while another runs, and an order that the platform refuses. */
@RunWith(RobolectricTestRunner.class)
public class PayFailuresTest {
    @Test
    public void secondPurchaseAndRefusedOrderFail() throws Exception {
        UnityHost host = Steps.guest();

        MainActivity main = (MainActivity) host.mainActivity();
        int before = UnityPlayer.messages().size();
        // These are called on the activity directly, with no settle in between, so the first
        // purchase is still running when the second arrives.
        main.startPay("{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        main.startPay("{\"productId\":\"gem330\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        // The second purchase is refused at once with an empty Pay payload. The first purchase has
        // sent nothing yet.
        assertEquals("ChannelManager Pay ", UnityPlayer.messages().get(before));
        assertEquals(before + 1, UnityPlayer.messages().size());
        host.settle();
        // Settling lets the first purchase finish, and it adds exactly one more message.
        assertEquals(before + 2, UnityPlayer.messages().size());

        // Without a serverId the platform refuses the order.
        host.call("startPay", "{\"productId\":\"gem60\",\"gameUsername\":\"hero\"}");
        assertEquals("The request was refused.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Steps.last("ChannelManager Pay"));
    }
}
