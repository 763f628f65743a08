package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGameUser;
import com.ralnelia.lohsy.ljsomsh.PTShareType;
import com.ralnelia.lohsy.ljsomsh.MOWebLoaderActivity;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the activity dialogs: mode 1 from the float menu, and model 2 from the share plugin. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDialogsTest {
    @Test
    public void activityDialogsNotifyThePlatformAndOpenTheirLink() throws Exception {
        UnityHost host = Steps.inServer();

        host.tap("id_mosdk_floatwindow_btn", 0);
        host.tap("Event", 0);
        assertTrue(host.show().startsWith("[ActivityMode1]"));
        host.tap("Rules", 0);
        assertTrue(host.show().contains("Log in every day of the event to get a reward."));
        // The join tap must report to the platform with activity 7 and the game's package.
        String printed = Steps.printed(() -> host.tap("Join", 0));
        assertTrue(printed, printed.contains("Platform: /platform/activity/commonacitvity"));
        assertTrue(printed, printed.contains("activityId=7"));
        assertTrue(printed, printed.contains("package=com.dalderex.xlslm"));
        // The joined event's link reaches the web screen through the "urlforload" extra.
        assertEquals("https://localhost:18443/terms/event.html", host.topActivity().getIntent().getStringExtra("urlforload"));
        // Back returns to the dialog so that its close button can be tapped.
        host.back();
        host.tap("id_mosdk_activity_close_activity_btn", 0);
        assertTrue(host.show(), !host.show().contains("ActivityMode1"));

        PTController c = PTController.instance();
        // The model 2 dialog is opened straight through the share plugin, not from the menu.
        c.getShare(PTShareType.Facebook).showModel2View(host.mainActivity(), c.getUser(), new PTGameUser("hero", "1", "en"), null);
        // The dialog appears only after pending UI work has run.
        host.settle();
        assertTrue(host.show().startsWith("[DLActivityDialog]"));
        assertTrue(host.show().contains("Weekend sale"));
        printed = Steps.printed(() -> host.tap("mosdk_id_activity_model2_go_btn", 0));
        assertTrue(printed, printed.contains("activityId=12"));
        assertTrue(host.topActivity() instanceof MOWebLoaderActivity);
        host.back();
        host.tap("mosdk_id_activity_model2_close_btn", 0);
        // After closing, either the game or the float layout may be on top.
        assertTrue(host.show(), host.show().startsWith("[MainActivity]") || host.show().startsWith("[FloatLayout]"));
    }
}
