/*
 * Full-screen page that loads the URL passed in the urlforload extra into a JavaScript-enabled
 * WebView, using a fixed default page when the extra is null or empty.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MOWebLoaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosdk_web_loader_layout);

        // getExtras returns null when the intent carries no extras, so starting this activity
        // without the bundle fails on the next line.
        Bundle b = getIntent().getExtras();
        String url = b.getString("urlforload");
        if (url == null || url.isEmpty())
        {
            url = "https://www.baidu.com";
        }

        WebView mWebview = (WebView) findViewById(R.id.mosdk_id_web_loader_activity);
        mWebview.getSettings().setJavaScriptEnabled(true);

        // Force links and redirects to open in the WebView instead of in a browser
        mWebview.setWebViewClient(new WebViewClient());

        mWebview.loadUrl(url);
    }
}
