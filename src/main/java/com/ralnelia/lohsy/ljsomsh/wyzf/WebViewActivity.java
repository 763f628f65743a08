/*
 * Hosts a full-screen WebView that loads a pay page built from the launching intent's extras and
 * lets the page call back through a JavaScript bridge. The page first reports the chosen product
 * through selectedProduct, which the bridge converts and keeps. When payment ends, the page calls
 * responseCallback, which combines that stored product with the order data into an
 * "event.platform.billing.end" event on PTController. The two calls must come in that order, since
 * the callback needs the product already stored.
 */
package com.ralnelia.lohsy.ljsomsh.wyzf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralnelia.lohsy.ljsomsh.NamedParams;
import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTGoods;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;

/**
 * 显示 webview 的  activity
 */
public class WebViewActivity extends Activity implements PTConstants{


    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );

        // requestWindowFeature must precede setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

        setContentView( R.layout.mosdk_webpay_activity_web_view );

        Button closeBtn = (Button)findViewById( R.id.mosdk_webpay_id_btn_close );
        closeBtn.setOnClickListener( new View.OnClickListener( ){
            @Override
            public void onClick( View v ){
                finish( );
            }
        } );

        WebView webView = (WebView)findViewById( R.id.mosdk_webpay_id_webview );

        WebSettings setting = webView.getSettings( );
        // JavaScript must be on for the page to reach the bridge registered next as
        // "androidwebview"; only its @JavascriptInterface methods are callable from the page.
        setting.setJavaScriptEnabled( true );

        //添加js调用接口 name
        webView.addJavascriptInterface( new JsBridge( this ), "androidwebview" );

        //设置webview 视图
        webView.setWebViewClient( new WebViewClient( ) );

        // The launching intent must carry extras; each value below is read as a string and
        // appended to the query as-is.
        Bundle bundle = getIntent( ).getExtras( );
        String moappid = bundle.getString( "moappid" );
        String locale = bundle.getString( "language" );
        String gameRole = bundle.getString( "gameRole" );
        String gameServer = bundle.getString( "gameServer" );
        String channel = bundle.getString( "channel" );
        String productid = bundle.getString( "productid" );
        String productnumber = bundle.getString( "number" );

        // An absent or empty product number is sent as an empty parameter value rather than left
        // out.
        if( productnumber == null || productnumber.isEmpty( ) ){
            productnumber = "";
        }

        StringBuffer urlBuffer = new StringBuffer( "https://" )
                .append( "webpay.example" ).append( "/platform/pay/toInSdkWebPay" )
                .append( "?appId=" ).append( moappid )
                .append( "&locale=" ).append( locale )
                .append( "&roleName=" ).append( gameRole )
                .append( "&serverId=" ).append( gameServer )
                .append( "&channel=" ).append( channel )
                .append( "&productId=" ).append( productid )
                .append( "&productnumber=" ).append( productnumber );
        String urlString = urlBuffer.toString( );

        // Without an app id, the built URL is discarded and a fixed URL is loaded instead, so the
        // other extras go unused.
        if( moappid == null || moappid.isEmpty( ) ){
            urlString = "https://shop.example/app/toBuy.do?app=200015&locale=en&name=%E9%98%BF%E6%8B%89%E4%B8%81&serverid=100";
        }


        PTLog.info( "webView.loadUrl(urlString)  " + urlString );
        webView.loadUrl( urlString );
    }


    /**
     * The single instance registered in onCreate keeps selectedGoods between the page's two calls;
     * a later selectedProduct replaces an earlier selection.
     */
    public class JsBridge{
        /**
         * Stays null until the page calls selectedProduct; while it is null, responseCallback logs
         * an error instead of firing the event.
         */
        private PTGoods selectedGoods = null;
        private Context context;


        public JsBridge( Activity context ){
            this.context = context;
        }

        //选择商品
        @JavascriptInterface
        public void selectedProduct( String pid,
                                     String id,
                                     String channel,
                                     String locale,
                                     String name,
                                     String description,
                                     String price,
                                     String currencyCode,
                                     String currencySymbol,
                                     String fee )
        {

            // Codes are turned into names by the activity's lookups, e.g. "2" becomes "gp" and
            // "10" becomes "ja-JP"; a code without a mapping becomes null.
            channel = channelName( channel );
            locale = languageCode( locale );
            // fee must be a decimal integer string; otherwise Long.valueOf throws
            // NumberFormatException and nothing is stored, while price stays a string.
            long feeNum = Long.valueOf( fee );
            PTGoods goods = new PTGoods( id, channel, locale, name, description, price, currencyCode, currencySymbol, feeNum, pid );
            PTLog.info( "mosdk: WebViewActivity->JS_attached_class -> selectedProduct = " + goods.toString() );
            selectedGoods = goods;
        }

        //统一计费回调
        @JavascriptInterface
        public void responseCallback(int code, String uri, String pid, String channel, String order) {
            // Only code 0 with a non-empty pid counts as success; anything else is logged with uri
            // as the message and dropped.
            if (code != 0 || pid == null || pid.isEmpty()) {
                PTLog.info("mosdk:webView responseCallback code " + code + " message:" + uri);
                return;
            }
            PTLog.info("responseCallback" + code + uri + channel + order);

            PTController ptController = PTController.instance();

            // The event uses the stored product; pid only gates the call and names the product in
            // the error log.
            if( selectedGoods == null ){
                PTLog.error( "mosdk:webview responseCallback 非法商品 id = " + pid );
            } else {
                NamedParams namedParams = new NamedParams(this, "event.platform.billing.end");
                // This channel is the raw value from the callback, not mapped through channelName
                // as in selectedProduct.
                namedParams.put("arg.channel", channel);
                namedParams.put("arg.order", order);
                namedParams.put("arg.product", selectedGoods );
                namedParams.put("arg.context", context );
                ptController.trigger(namedParams);
            }
        }

    }


    /**
     * Maps channel codes "1" to "9"; any other code, such as "10", falls through and returns null.
     */
    private String channelName( String channelID ){
        String channel = null;
        switch( channelID ){
            case "1":
                channel = "ios";
                break;
            case "2":
                channel = "gp";
                break;
            case "3":
                channel = "mycard";
                break;
            case "4":
                channel = "test";
                break;
            case "5":
                channel = "onestore";
                break;
            case "6":
                channel = "mo";
                break;
            case "7":
                channel = "alipay";
                break;
            case "8":
                channel = "mol";
                break;
            case "9":
                channel = "paypal";
                break;
        }
        return channel;
    }
    /**
     * Maps language codes "1" to "10" the same way; "11" or any other code returns null.
     */
    private String languageCode( String langCode ){

        String locale = null;

        switch( langCode ){
            case "1":
                locale = "en";
                break;
            case "2":
                locale = "zh-Hans";
                break;
            case "3":
                locale = "zh-Hant";
                break;
            case "4":
                locale = "zh-CN";
                break;
            case "5":
                locale = "zh-HK";
                break;
            case "6":
                locale = "zh-MO";
                break;
            case "7":
                locale = "zh-TW";
                break;
            case "8":
                locale = "zh-SG";
                break;
            case "9":
                locale = "ko-KR";
                break;
            case "10":
                locale = "ja-JP";
                break;
        }
        return locale;
    }
}
