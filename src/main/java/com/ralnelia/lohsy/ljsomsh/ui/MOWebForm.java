/*
 * Hosts a WebView in a dialog with back and close buttons and a title bar, and passes back, close
 * and script messages to a WebFormListener. The constructor takes the listener and a URL from the
 * values map, wires the buttons and web clients, enables JavaScript, calls onCreate on the
 * listener and only then loads the URL. The @JavascriptInterface methods can be called from page
 * script if the form is added to the WebView as a JavaScript interface. The back key, the back
 * press and the back button all lead to onBack, which leaves the action to the listener.
 */
package com.ralnelia.lohsy.ljsomsh.ui;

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

import java.util.HashMap;

public class MOWebForm extends BaseForm implements PTConstants
{
    public interface WebFormListener
    {
        void onCreate(MOWebForm form);
        // trigger from javascript
        void onMessage(MOWebForm form, String message);
        void onBack(MOWebForm form);
        void onClose(MOWebForm form);
    };
    // members
    private WebFormListener mListener;
    private ImageButton mBack;
    private ImageButton mClose;
    private TextView mTV;
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public MOWebForm(PTActivity activity, HashMap<String, Object> values)
    {
        super(activity);
        getContext();
        // members
        setContentView(R.layout.mosdk_platform_web);
        // Both arguments must be present and of the right type; a failed check breaks out before
        // any widget is wired, leaving mListener and the views null.
        do {
            // arguments
            Object aobj = values.get("arg.listener");
            if((aobj == null) || (!(aobj instanceof WebFormListener))) {
                PTLog.info("WebForm.<init>: invalid listener");
                break;
            }
            mListener = (WebFormListener)aobj;
            aobj = values.get("arg.url");
            if((aobj == null) || (!(aobj instanceof String))) {
                PTLog.info("WebForm.<init>: invalid url");
                break;
            }
            final String url = (String)aobj;
            // widgets
            do {
                mBack = (ImageButton)findViewById(R.id.mosdk_id_back);
                mBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MOWebForm.this.onBack();
                    }
                });
                mClose = (ImageButton)findViewById(R.id.mosdk_id_close);
                mClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MOWebForm.this.onClose();
                    }
                });
                final TextView titleView = (TextView)findViewById(R.id.mosdk_tb_title);
                mTV = titleView;
                mWebView = (WebView)findViewById(R.id.mosdk_wv_web);
                // Copies each page title the WebView receives into the title bar.
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String s) {
                        super.onReceivedTitle(view, s);
                        titleView.setText(s);
                    }
                });
                // Loads every followed link in this same WebView and returns true, so navigation
                // stays inside the dialog.
                mWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                mWebView.getSettings().setJavaScriptEnabled(true);
            }while(false);
            // onCreate runs before the first load, so the listener can act on the form before the
            // first page is requested.
            mListener.onCreate(this);
            do {
                if(url == null) break;
                if(url.isEmpty()) break;
                load(url);
            } while(false);
        }while(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed here, returning true, and goes to the listener; any other key
        // goes to the default dialog handling.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            onBack();
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        onBack();
    }

    // javascript API
    @JavascriptInterface
    public void load(String url)
    {
        do {
            if(url == null) break;
            if(url.isEmpty()) break;
            mWebView.loadUrl(url);
        } while(false);
    }

    @JavascriptInterface
    public void javascript(String code)
    {
        // Runs the given code in the current page by loading it as a javascript: URL.
        mWebView.loadUrl("javascript:" + code);
    }

    @JavascriptInterface
    public boolean canGoBack()
    {
        return mWebView.canGoBack();
    }

    @JavascriptInterface
    public boolean goBack()
    {
        // Steps back one history entry when one exists and reports whether it did, e.g. false on
        // the first page.
        WebView webView = mWebView;
        do {
            if(!webView.canGoBack()) break;
            webView.goBack();
            return true;
        } while(false);
        return false;
    }

    @JavascriptInterface
    public void showToast(String message)
    {
        // Shown against the owning activity with the long toast duration.
        Toast.makeText(getActivity(),
                message, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void onBack()
    {
        do {
            if(mListener == null) break;
            mListener.onBack(this);
        } while(false);
    }

    @JavascriptInterface
    public void onClose()
    {
        do {
            if(mListener == null) break;
            mListener.onClose(this);
        } while(false);
    }

    @JavascriptInterface
    public void onMessage(String message)
    {
        do {
            if(mListener == null) break;
            mListener.onMessage(this, message);
        } while(false);
    }

    @JavascriptInterface
    public void showBackButton(boolean visible)
    {
        // INVISIBLE rather than GONE, so the button keeps its space in the title bar.
        mBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @JavascriptInterface
    public void showCloseButton(boolean visible)
    {
        mClose.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @JavascriptInterface
    public void setTitle(String title)
    {
        // A null title is shown as an empty title.
        title = (title != null) ? title : "";
        mTV.setText(title);
    }
};
