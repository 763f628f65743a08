package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageButton;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.TransferManager;
import com.ralnelia.lohsy.ljsomsh.ui.MOProgressForm;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 3: the startup ad is fetched, shown with its image until its time is up, and opens its link. */
@RunWith(RobolectricTestRunner.class)
public class StartupAdTest {
    @Test
    public void adShowsItsDownloadedImageThenInitCompletes() throws Exception {
        // The array lets the lambda hand out the host it launched.
        UnityHost[] launched = new UnityHost[1];
        String printed = Steps.printed(() -> launched[0] = UnityHost.launch());
        UnityHost host = launched[0];
        int first = printed.indexOf("SDKstart-2");
        // "SDKstart-2" must appear once. The search after the first hit must find nothing.
        assertTrue("init completes once", first >= 0 && printed.indexOf("SDKstart-2", first + 1) < 0);
        host.call("initSdk", "GameRoot OnInit");
        assertEquals("1", Steps.last("GameRoot OnInit"));

        MOProgressForm form = null;
        // The last progress form shown wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof MOProgressForm)
                form = (MOProgressForm) d;
        assertNotNull("the progress form was shown", form);
        // The id is looked up by resource name within the app's package.
        ImageButton ad = form.findViewById(host.mainActivity().getResources().getIdentifier("mosdk_id_ad", "id", "com.dalderex.xlslm"));
        assertNotNull("the downloaded image is shown", ad.getDrawable());

        ad.performClick();
        host.settle();
        // Clicking the ad opens its link with a VIEW intent.
        assertTrue(host.opened().contains("android.intent.action.VIEW https://localhost:18443/terms/event.html"));

        // a download from a malformed address reports no file, and may be asked for again
        List<File> files = new ArrayList<>();
        TransferManager transfer = PTController.instance().getTransfer();
        for (int i = 0; i < 2; ++i) {
            // Each attempt must reach the callback with a null file, and the failure must not
            // block the second request for the same address.
            transfer.startDownload(host.mainActivity(), "nowhere", 127, (context, url, file, hash) -> files.add(file));
            host.settle();
        }
        // Two calls give two null files.
        assertEquals(Arrays.asList(null, null), files);
    }
}
