package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.caltanix.sdk.facebook.FacebookCache;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the Facebook activities: like, share, invite and model1 tabs with their rewards. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void eachTabReportsItsActivityToThePlatform() throws Exception {
        // The share screen is opened by a guest whose role has already entered a server.
        UnityHost host = Steps.inServer();

        host.call("startShare", "");
        assertTrue(host.show().contains("mosdk_facebook_invite_detail_target: Like our page"));
        assertTrue(host.show().contains("mosdk_facebook_invite_detail_content: 20 gems"));
        assertTrue(host.show().contains("mosdk_facebook_like_detail_status: Not yet"));

        // the explanation overlay
        ViewGroup footer = (ViewGroup) host.view("mosdk_facebook_bottom_content");
        // The explanation button is clicked as the footer's last child.
        footer.getChildAt(footer.getChildCount() - 1).performClick();
        host.settle();
        assertTrue(host.show().contains("mosdk_facebook_des_content: Like our page to get a reward."));
        host.tap("mosdk_facebook_des_close", 0);

        String printed = Steps.printed(() -> {
            // Every tab's platform report and print happens inside this one capture.
            host.tap("Like us", 0);
            host.tap("Share", 0);
            host.tap("Share", 0);
            host.tap("Invite", 0);
            host.tap("mosdk_facebook_invite_detail_button", 0);
            host.tap("Event", 0);
            host.tap("Go", 0);
        });
        assertTrue(printed, printed.contains("Platform: /platform/activity/facebook/onlike"));
        assertTrue(printed, printed.contains("Screen: MOWebLoaderActivity"));
        assertTrue(printed, printed.contains("Facebook: share link \"Play Xlslm\""));
        assertTrue(printed, printed.contains("Platform: /platform/activity/facebook/onshare"));
        // The same two friend ids go to the game request and, joined by commas, to the platform
        // report.
        assertTrue(printed, printed.contains("Facebook: game request \"Play Xlslm with me\" to [100000000000002, 100000000000003]"));
        assertTrue(printed, printed.contains("inviteto=100000000000002,100000000000003"));
        assertTrue(printed, printed.contains("Platform: /platform/activity/commonacitvity"));
        // The Event tab's Go ends with the "Done." toast.
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());

        // the red dot counts each tab once, however often it is opened
        host.tap("mosdk_facebook_close", 0);
        host.call("startShare", "");
        // Three distinct values, 1, 2 and 4, add up to 7. The second Share tap and the reopening
        // add nothing.
        assertEquals(1 + 2 + 4, FacebookCache.getCount(host.mainActivity(), "caltanix_facebook_red"));
    }
}
