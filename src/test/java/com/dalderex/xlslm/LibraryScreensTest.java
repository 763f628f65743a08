package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.ralnelia.lohsy.ljsomsh.ptkj.ui.FPForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.FeedbackInfoForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.FeedbacksForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.TAListForm;
import com.ralnelia.lohsy.ljsomsh.ptkj.ui.WebForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** Job 20: the library screens that a caller opens with PTActivity.state. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    @Test
    public void libraryScreensOpenAndTheirButtonsWork() throws Exception {
        UnityHost host = Steps.guest();
        host.call("startLogout", "");
        // The user center is the activity that each state call switches between forms.
        PTActivity screen = (PTActivity) host.topActivity();

        screen.state(TAListForm.class, true);
        host.settle();
        assertTrue(host.show().startsWith("[TAListForm]"));
        assertTrue(host.show().contains("Facebook"));
        // Back returns to the account form, not to the game.
        host.tap("mosdk_id_back", 0);
        assertTrue(host.show().startsWith("[AccountForm]"));

        screen.state(FPForm.class, true);
        host.settle();
        // Confirm checks the name first, then the e-mail, with one toast for each.
        host.tap("mosdk_id_confirm", 0);
        assertEquals("Please enter an account name.", ShadowToast.getTextOfLatestToast());
        host.type("mosdk_et_user", "hero");
        host.tap("mosdk_id_confirm", 0);
        assertEquals("Please enter your e-mail.", ShadowToast.getTextOfLatestToast());
        // Reset clears the name field.
        host.tap("mosdk_id_reset", 0);
        assertTrue(host.show().contains("EditText mosdk_et_user: \n"));

        screen.state(FeedbacksForm.class, true);
        host.settle();
        host.tap("mosdk_id_add", 0);
        assertTrue(host.show().startsWith("[FeedbackForm]"));
        // Opened over the feedback form, so back returns there and not to the list.
        screen.state(FeedbackInfoForm.class, true);
        host.settle();
        assertTrue(host.show().contains("Sent 2016-08-08 20:08:08"));
        host.tap("mosdk_id_back", 0);
        assertTrue(host.show().startsWith("[FeedbackForm]"));

        host.type("mosdk_et_title", "hero");
        // Content with no valid address is rejected before sending.
        host.type("mosdk_et_content", "no:email");
        host.tap("mosdk_id_confirm", 0);
        assertEquals("The e-mail is not valid.", ShadowToast.getTextOfLatestToast());

        // WebForm takes its URL and whether it can be closed from this map.
        HashMap<String, Object> args = new HashMap<>();
        args.put("arg.url", "https://localhost:18443/terms/faq.html");
        args.put("arg.closable", true);
        screen.state(WebForm.class, args, true);
        host.settle();
        assertEquals("https://localhost:18443/terms/faq.html", shadowOf((WebView) host.view("wvWeb")).getLastLoadedUrl());
        host.tap("mosdk_id_back", 0);
        assertTrue(host.show().startsWith("[FeedbackForm]"));

        // the screen closes while Unity opens the user center again: the new one is the SDK's screen
        screen.dismiss();
        host.call("startLogout", "");
        // getActivity must track the new user center, not the dismissed one.
        assertEquals(host.topActivity(), PTActivity.getActivity());
    }
}
