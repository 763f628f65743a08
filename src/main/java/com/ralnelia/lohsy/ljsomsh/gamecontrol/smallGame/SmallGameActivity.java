/*
 * Shows a full-screen activity with no title bar that loads a URL from the shared controller's
 * settings into a WebView with JavaScript on. The screen orientation comes from the same settings.
 * The back key is swallowed, so the user cannot leave this screen with it.
 */
package com.ralnelia.lohsy.ljsomsh.gamecontrol.smallGame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnelia.lohsy.ljsomsh.PTConstants;
import com.ralnelia.lohsy.ljsomsh.PTController;
import com.ralnelia.lohsy.ljsomsh.PTLog;
import com.ralnelia.lohsy.ljsomsh.R;

public class SmallGameActivity extends Activity implements PTConstants{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which comes later in this
        // method, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PTController controller = PTController.instance();
        //--screen.orient
        int orient = controller.getInt("mosdk_app_screen_modifiers", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        PTLog.info("MOActivity orient: " + orient);
        // When the setting is absent, the default is SCREEN_ORIENTATION_UNSPECIFIED, which leaves
        // the choice to the system.
        setRequestedOrientation(orient);
        setContentView(R.layout.mosdk_game_controll_small_game_activity);
        WebView mWebView = (WebView)findViewById(R.id.mosdk_game_control_small_game_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);   //打开js支持
        mWebView.setWebViewClient(new WebViewClient());  //覆盖WebView默认使用三方或系统默认浏览器打开网页的行为，使网页用WebView打开

        String smallGameUrl = controller.getValue("mosdk_game_control_small_game_url");
        // With no URL set, the activity still shows, but its WebView stays blank.
        if (smallGameUrl == null)
            return;
        PTLog.info("mosdk: small Game url = " + smallGameUrl);
        mWebView.loadUrl(smallGameUrl);  //载入网页
        
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Only KEYCODE_BACK is intercepted; all other keys go through the normal Activity
        // handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // the back key is consumed and does nothing
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
