package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStore;
import com.unity3d.player.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Jobs 10 and 11: the products after login, and buying one through the store and the platform. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * %s is the serverId. The extras are passed along with the order.
     */
    private static final String PAY = "{\"productId\":\"gem60\",\"serverId\":\"%s\",\"gameUsername\":\"hero\",\"extra1\":\"a\",\"extra2\":\"b\"}";

    @Test
    public void unpaidThenPaidPurchase() throws Exception {
        UnityHost host = Steps.guest();
        String uid = new JSONObject(Steps.last("ChannelManager Login")).getString("user_id");
        JSONArray products = new JSONArray(Steps.last("ChannelManager RequestProducts"));
        // The product JSON carries the id first, then the price.
        assertEquals("{\"id\":\"gem60\",\"price\":\"$0.99\"}", products.getJSONObject(0).toString());
        assertEquals(2, products.length());

        // No purchase is approved, so the store doesn't pay and the Pay payload is empty.
        host.call("startPay", String.format(PAY, "1"));
        assertEquals("", Steps.last("ChannelManager Pay"));

        PlayStore.approveNextPurchase();
        host.call("startPay", String.format(PAY, "1"));
        assertEquals("1", Steps.last("ChannelManager Pay"));
        // An empty purchase list shows the paid item was consumed.
        assertTrue("consumed", PlayStore.instance().getPurchases(3, "com.dalderex.xlslm", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        Map<String, String> q = new HashMap<>();
        q.put("userid", uid);
        // After a paid purchase, the platform reports a qualification for this uid.
        assertEquals(1, UnityHost.server().answer("/platform/config/checkUserQualification", q).getInt("isHaveQualification"));

        // an order for a test server is bought the same way
        PlayStore.approveNextPurchase();
        // Server 999 still goes through the store like any other server.
        host.call("startPay", String.format(PAY, "999"));
        assertEquals("1", Steps.last("ChannelManager Pay"));
    }
}
