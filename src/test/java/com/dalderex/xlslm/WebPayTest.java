package com.dalderex.xlslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.ralnelia.lohsy.ljsomsh.wyzf.WebViewActivity;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Job 11: the third-party pay chooser, the web pay page and its JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    @Test
    public void chooserOpensTheWebPayPageWhoseBridgeReportsThePurchase() throws Exception {
        // Third-party pay is turned on at the server, so startPay opens the chooser.
        UnityHost.server().setAppVar("mosdk_gppackage_thirdpay_enable", "Y");
        UnityHost host = Steps.guest();

        host.call("startPay", "{\"productId\":\"gem60\",\"serverId\":\"1\",\"gameUsername\":\"hero\"}");
        assertTrue(host.show().startsWith("[SelectPayStyleDialog]"));
        assertTrue(host.show().contains("Choose a payment"));
        // Row 1 of the chooser is PayPal, as the channel extra below shows.
        host.tap("mosdk_webpay_select_pay_style_listview_cell_btn", 1);

        WebViewActivity page = (WebViewActivity) host.topActivity();
        assertEquals("paypal", page.getIntent().getStringExtra("channel"));
        assertEquals("gem60", page.getIntent().getStringExtra("productid"));
        WebView web = (WebView) host.view("mosdk_webpay_id_webview");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("channel=paypal&productId=gem60"));

        // The page's script reaches the app through the bridge named androidwebview; it is called
        // directly here in place of a page.
        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("androidwebview");
        String printed = Steps.printed(() -> {
            bridge.selectedProduct("101", "gem60", "9", "1", "60 Gems", "A pouch of 60 gems.", "0.99", "USD", "$", "990000");
            bridge.responseCallback(0, "", "101", "paypal", "PT1000001");
        });
        assertTrue(printed, printed.contains("AppsFlyer: trackEvent af_purchase"));
        assertTrue(printed, printed.contains("af_content_id=gem60"));

        // a MyCard purchase is reported in USD, from its micros
        printed = Steps.printed(() -> {
            // The revenue comes from the micros, 1000000, not from the price 30, and goes to
            // AppsFlyer and Facebook in USD.
            bridge.selectedProduct("102", "gem60", "3", "1", "60 Gems", "A pouch of 60 gems.", "30", "TWD", "NT$", "1000000");
            bridge.responseCallback(0, "", "102", "mycard", "PT1000002");
        });
        assertTrue(printed, printed.contains("af_revenue=0.032"));
        assertTrue(printed, printed.contains(" 0.032 USD"));
        assertTrue(printed, printed.contains("Facebook: logPurchase 0.032"));

        // Closing finishes the page, so another activity is on top.
        host.tap("mosdk_webpay_id_btn_close", 0);
        assertTrue(host.topActivity() != page);
    }
}
