package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Job 11: the payment list, opened through PTController.showPaymentList, fetches the product and closes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentListTest {
    @Test
    public void paymentListOpensForTheProduct() throws Exception {
        UnityHost host = Steps.guest();

        PTGoods gem = new PTGoods("gem60", "gp", "en", "60 Gems", "", "0.99", "USD", "$", 990000L, "101");
        PTController.instance().showPaymentList(host.mainActivity(), gem, new HashMap<String, String>());
        // Settling lets the product fetch finish before the form is checked.
        host.settle();
        // The list opens on top of the main activity.
        assertTrue(host.show().startsWith("[PaymentListForm]"));

        host.tap("mosdk_id_close", 0);
        // Closing the list leaves the main activity in front.
        assertTrue(host.show().startsWith("[MainActivity]"));
    }
}
