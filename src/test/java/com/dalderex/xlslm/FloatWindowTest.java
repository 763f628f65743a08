package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Job 13: the float window after entering a server: permission, drag to an edge, menu, hiding. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    @Test
    public void floatWindowDragsMenusAndHides() throws Exception {
        UnityHost host = Steps.inServer();
        View button = host.view("id_mosdk_floatwindow_btn");
        assertNotNull("the float button shows once the overlay is allowed", button);

        // dragged past the middle, it snaps to the right edge
        View window = button.getRootView();
        // All three events share down time t and come 100 ms apart, ending at x=250 past the
        // middle.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 250, 200, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 250, 200, 0));
        int screenWidth = window.getResources().getDisplayMetrics().widthPixels;
        // The snap puts x at screen width minus window width, so a 480-wide screen and a 60-wide
        // window give 420.
        assertEquals(screenWidth - window.getWidth(), ((WindowManager.LayoutParams) window.getLayoutParams()).x);

        host.tap("id_mosdk_floatwindow_btn", 0);
        host.tap("News", 0);
        assertTrue(host.show().startsWith("[AnnouncementDialog]"));
        host.tap("mosdk_id_announcement_form_header_close_button", 0);

        host.tap("id_mosdk_floatwindow_btn", 0);
        host.tap("Store", 0);
        assertTrue(host.show().startsWith("[FloatWebDialog]"));
        // The Store item loads its link into the dialog's web view.
        assertEquals("https://localhost:18443/terms/store.html", shadowOf((WebView) host.view("id_mosdk_fw_sv_webview")).getLastLoadedUrl());
        host.tap("id_mosdk_fw_sv_close_button", 0);

        // Going to the background removes the button, and coming back restores it.
        host.toBackground();
        assertNull(host.view("id_mosdk_floatwindow_btn"));
        host.toForeground();
        assertNotNull(host.view("id_mosdk_floatwindow_btn"));

        // the overlay permission screen returns without the permission
        ShadowSettings.setCanDrawOverlays(false);
        // Called directly as the permission screen would return, with the overlay still not
        // allowed. The toast names the settings action.
        PTController.instance().getPlugin(PTConstants.PLUGIN_ID_FoaltWindow).pluginActivityResult(host.mainActivity(), 300, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ACTION_MANAGE_OVERLAY_PERMISSION"));
    }
}
