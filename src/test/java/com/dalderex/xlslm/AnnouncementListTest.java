package com.dalderex.xlslm;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2's list rule: an announcement list longer than the screen shows the chosen item's content. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementListTest {
    @Test
    public void aLongListShowsTheChosenItemsContent() throws Exception {
        StringBuilder items = new StringBuilder("Item0");
        // Thirty items run past the screen. Names go Item0 to Item29, joined by commas with none
        // trailing.
        for (int i = 0; i < 30; ++i) {
            if (i > 0)
                items.append(",Item").append(i);
            UnityHost.server().setAppVar("mosdk_announcement_content_" + i, "Content of item " + i + ".");
        }
        UnityHost.server().setAppVar("mosdk_announcement_items", items.toString());
        // Launched only after the variables are set, so that start-up reads them.
        UnityHost host = UnityHost.launch();

        host.tap("Item1", 0);
        assertTrue(host.show().contains("Content of item 1."));
    }
}
