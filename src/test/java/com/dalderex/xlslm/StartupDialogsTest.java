package com.dalderex.xlslm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: after the sync the announcement dialog shows its items and their contents. */
@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
    @Test
    public void announcementShowsTheChosenItemsContent() throws Exception {
        UnityHost host = UnityHost.launch();
        // The dialog opens on its first item, the welcome text.
        assertTrue(host.show().startsWith("[AnnouncementDialog]"));
        assertTrue(host.show().contains("Welcome to the game."));

        // The item is chosen by its title, and the content switches to it.
        host.tap("Events", 0);
        assertTrue(host.show().contains("The spring event starts on Monday."));

        host.tap("mosdk_id_announcement_form_header_close_button", 0);
        // The close button removes the dialog entirely.
        assertFalse(host.show().contains("AnnouncementDialog"));
    }
}
