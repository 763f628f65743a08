package com.dalderex.xlslm;

import static org.junit.Assert.assertNotNull;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13's rule for the menu: with no item types configured the float button opens an empty menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    @Test
    public void aFloatWindowWithoutMenuItemsOpensAnEmptyMenu() throws Exception {
        // Set before entering the server. An empty type list must still yield a menu, just with no
        // items.
        UnityHost.server().setAppVar("mosdk_fw_types", "");
        UnityHost host = Steps.inServer();
        host.tap("id_mosdk_floatwindow_btn", 0);
        assertNotNull(host.view("id_mosdk_floatwindow_menu"));
    }
}
