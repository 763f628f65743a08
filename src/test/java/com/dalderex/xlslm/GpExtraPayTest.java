package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.android.vending.billing.PlayStore;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Job 11: paying through the external pay plugin, which the player installs when asked. */
@RunWith(RobolectricTestRunner.class)
public class GpExtraPayTest {
    @Test
    public void pluginIsInstalledThenPays() throws Exception {
        // These set-ups must come before login: third pay on, the gpextra option, the plugin's
        // package, and the install tip.
        UnityHost.server().setAppVar("mosdk_gppackage_thirdpay_enable", "Y");
        UnityHost.server().setAppVar("mosdk_gppackage_thirdpay_options", "gpextra");
        UnityHost.server().setAppVar("mosdk_gp_extral_pay_plugin_package_name", "standin.gpextra");
        UnityHost.server().setAppVar("mosdk_gp_extral_install_plugin_tip", "Please install the pay plugin.");
        UnityHost host = Steps.guest();

        host.call("startPay", "{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        host.tap("mosdk_webpay_select_pay_style_listview_cell_btn", 0);
        // Without the plugin installed, its store page opens.
        assertTrue(host.opened().contains("null market://details?id=standin.gpextra"));

        // the player installs the plugin from the store
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "standin.gpextra";
        // Registered with the package manager before the broadcast, so the added package is found.
        shadowOf(app.getPackageManager()).installPackage(plugin);
        // Without approval the purchase would not complete.
        PlayStore.approveNextPurchase();
        String printed = Steps.printed(() -> {
            // The package-added broadcast resumes the pending pay.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:standin.gpextra")));
            host.settle();
        });

        assertTrue(printed, printed.contains("Pay plugin: paid gem60"));
        // Unity hears "1" on success.
        assertEquals("1", Steps.last("ChannelManager Pay"));
        assertTrue(printed, printed.contains("af_content_type=gpextra"));

        // the platform can't be reached: the order fails and Unity hears so
        UnityHost.server().stop();
        host.call("startPay", "{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        host.tap("mosdk_webpay_select_pay_style_listview_cell_btn", 0);
        // On failure Unity hears an empty string.
        assertEquals("", Steps.last("ChannelManager Pay"));
    }
}
