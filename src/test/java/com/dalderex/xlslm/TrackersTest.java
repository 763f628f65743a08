package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStore;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the trackers start with their config values and each gets a purchase's revenue. */
@RunWith(RobolectricTestRunner.class)
public class TrackersTest {
    @Test
    public void trackersInitAndReportThePurchase() throws Exception {
        // The array carries the host out of the lambda, so startup prints are captured apart from
        // the purchase.
        UnityHost[] host = new UnityHost[1];
        String started = Steps.printed(() -> host[0] = Steps.started());
        assertTrue(started, started.contains("AppsFlyer: init af-dev-key-1001"));
        assertTrue(started, started.contains("PartyTrack: start 4321 pt-key-1001"));
        assertTrue(started, started.contains("Facebook: sdkInitialize 300000000000001 Xlslm"));
        // Bugly is checked through its app id, not through a print.
        assertTrue(CrashReport.getAppID().equals("bugly-1001"));

        UnityHost h = host[0];
        Steps.loginForm(h);
        // This is the guest login done inline, on the host that was already started.
        h.tap("mosdk_id_guest", 0);
        PlayStore.approveNextPurchase();
        String paid = Steps.printed(() -> h.call("startPay", "{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}"));
        // All three trackers get the 0.99 USD price of gem60 as revenue.
        assertTrue(paid, paid.contains("af_revenue=0.99"));
        assertTrue(paid, paid.contains("PartyTrack: payment 60 Gems 0.99 USD x1"));
        assertTrue(paid, paid.contains("Facebook: logPurchase 0.99"));
    }
}
