package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: customer service from Unity and from the float menu. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    @Test
    public void faqsAndConversationOpenTheSupportScreens() throws Exception {
        UnityHost host = Steps.guest();

        // Each support screen is closed before the next opens.
        host.call("showConversation", "");
        assertTrue(host.show().contains("Helpshift Conversation"));
        host.tap("Close", 0);
        host.call("showFAQs", "");
        assertTrue(host.show().contains("Helpshift FAQs"));
        host.tap("Close", 0);

        // The EnterServer report brings up the float window, whose Help item opens the FAQs.
        host.call("uploadPlayerInfo", "{\"type\":\"EnterServer\",\"gameUsername\":\"hero\",\"serverId\":\"1\"}");
        host.tap("id_mosdk_floatwindow_btn", 0);
        host.tap("Help", 0);
        assertTrue(host.show().contains("Helpshift FAQs"));
        host.tap("Close", 0);
        // once the support session has ended, the float menu opens again
        host.tap("id_mosdk_floatwindow_btn", 0);
        assertTrue(host.show().contains("id_mosdk_floatwindow_item_tittle: Help"));
    }
}
