/*
 * Shows a dialog holding a JavaScript-enabled WebView and a close button. onCreate inflates the
 * layout, sets the WebView margins by screen orientation, and loads the URL stored under
 * PTController's "mosdk_fw_sv_wv_url" value. When that value is null, it loads a fixed address
 * instead. The close button calls enableFloatWondowToShow on PTController and then dismisses the
 * dialog.
 */
package com.ralnelia.lohsy.ljsomsh.floatwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.R;

/* SV 页面组件 */
public class FloatWebDialog extends Dialog {

    private Activity activity;

    public FloatWebDialog(Activity activity) {
        super(activity, R.style.mosdk_style_update_tipDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosdk_sv_activity_layout);

        Button mClose = (Button) findViewById(R.id.id_mosdk_fw_sv_close_button);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PTController.instance().enableFloatWondowToShow(activity);
                dismiss();
            }
        });


        // Margins are given in dp, converted to pixels and rounded up; with density 2.0, 25 dp
        // becomes 50 px and 150 dp becomes 300 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int iTopSpec     = 0;
        int iBottomSpec  = 0;
        int iLeftSpec    = 0;
        int iRightSpec   = 0;
        // Landscape sets only a bottom margin. Portrait sets 150 dp top and bottom and 25 dp left
        // and right. Any other orientation keeps all four margins at zero.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            iTopSpec = 0;
            iBottomSpec = (int) Math.ceil(density * 25.0);
            iLeftSpec = 0;
            iRightSpec = 0;
        }
        else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            iTopSpec = (int) Math.ceil(density * 150.0);
            iBottomSpec = (int) Math.ceil(density * 150.0);
            iLeftSpec = (int) Math.ceil(density * 25.0);
            iRightSpec = (int) Math.ceil(density * 25.0);
        }

        WebView mWebView = (WebView) findViewById(R.id.id_mosdk_fw_sv_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The existing layout params are copied so the width and height from the layout are kept
        // and only the margins change.
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(mWebView.getLayoutParams());
        vParams.setMargins(iLeftSpec, iTopSpec, iRightSpec, iBottomSpec);
        mWebView.setLayoutParams(vParams);
        mWebView.setWebViewClient(new WebViewClient());

        String gvsUrl = PTController.instance().getValue("mosdk_fw_sv_wv_url");
        if(gvsUrl == null)
            gvsUrl = "https://www.baidu.com";

        mWebView.loadUrl(gvsUrl);
    }

}
