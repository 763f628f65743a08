/*
 * Shows a web page inside a form with a title bar, a back button and a close button, taking the
 * URL and a closable flag from the args map. The page title reported through WebChromeClient
 * becomes the bar's text, and links passed to shouldOverrideUrlLoading load in the same WebView.
 * The public methods marked @JavascriptInterface load pages, run script, step through history,
 * show toasts and toggle the buttons. The hardware back key first steps back through the page
 * history before falling through to the form.
 */
package com.ralnelia.lohsy.ljsomsh.ptkj.ui;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;
import com.ralnelia.lohsy.ljsomsh.ui.BaseForm;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.util.HashMap;

public class WebForm extends BaseForm implements PTConstants {
    private TextView mTV;
    private WebView mWebView;
    private ImageButton mBack;
    private ImageButton mClose;
    /**
     * Set from arg.closable; onClose refuses to dismiss while it is false, even if showCloseButton
     * has made the button visible.
     */
    private boolean mCanClose;

    @SuppressLint("SetJavaScriptEnabled")
    public WebForm(PTActivity activity, HashMap<String, Object> args) {
        super(activity);

        getContext();

        setContentView(R.layout.mosdk_form_web);

        // A missing or non-String url, or a missing or non-Boolean closable, makes the constructor
        // log and return before any button or the web view is wired up.
        Object url = args.get("arg.url");
        if (null == url || !(url instanceof String)) {
            PTLog.info("WebForm.<init>: invalid url");
            return;
        }

        final String address = (String) url;

        Object closable = args.get("arg.closable");
        if (null == closable || !(closable instanceof Boolean)) {
            PTLog.info("WebForm.<init>: invalid closable");
            return;
        }

        boolean canClose = (boolean) closable;
        mCanClose = canClose;

        // The back button is shown only when the activity reports it can go back, which is the
        // same check onBack makes.
        boolean canBack = activity.canBack();

        mBack = (ImageButton) findViewById(R.id.mosdk_id_back);
        mBack.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        mClose = (ImageButton) findViewById(R.id.mosdk_id_close);
        mClose.setVisibility(canClose ? View.VISIBLE : View.INVISIBLE);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        mTV = (TextView) findViewById(R.id.mosdk_tv_title);
        final TextView titleView = mTV;

        mWebView = (WebView) findViewById(R.id.wvWeb);
        WebView webView = mWebView;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                titleView.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //true 不打开，false 打开

                view.loadUrl(url);
                // Loading the URL here and returning true keeps each such link inside this WebView
                // instead of handing it elsewhere.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        // An empty address leaves the view blank; load applies the same check.
        if (null != address && !address.isEmpty())
            load(address);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (goBack())
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // With no page history, this returns without calling super.onBackPressed.
        if (goBack())
            return;
    }

    @JavascriptInterface
    public void load(String url) {
        if (null == url || url.isEmpty())
            return;

        mWebView.loadUrl(url);
    }

    @JavascriptInterface
    public void javascript(String code) {
        WebView webView = mWebView;
        // The code runs by being loaded as a javascript: URL; for example "init()" becomes
        // "javascript:init()".
        webView.loadUrl("javascript:" + code);
    }

    @JavascriptInterface
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @JavascriptInterface
    public boolean goBack() {
        WebView webView = mWebView;
        if (!webView.canGoBack())
            return false;

        webView.goBack();

        return true;
    }

    @JavascriptInterface
    public void showToast(String text) {
        final PTActivity context = getActivity();
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void onBack() {
        PTActivity activity = getActivity();
        if (!activity.canBack())
            return;

        activity.back();
    }

    @JavascriptInterface
    public void onClose() {
        if (!mCanClose)
            return;

        getActivity().dismiss();
    }

    @JavascriptInterface
    public void showBackButton(boolean show) {
        mBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @JavascriptInterface
    public void showCloseButton(boolean show) {
        mClose.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        // A null title is shown as blank rather than passed on to setText.
        if (null == title)
            title = "";

        mTV.setText(title);
    }
}
