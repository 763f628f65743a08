package com.ralnelia.lohsy.ljsomsh.floatwindow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralnelia.lohsy.ljsomsh.floatwindow.FloatWindowManager;
import com.ralnelia.lohsy.ljsomsh.floatwindow.FloatWindowView;

/**
 * 悬浮窗服务: shows the float window with the manager's listener while it runs.
 */
public class FloatWindowService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service start-up; starting the running service again does not
        // show a second window.
        FloatWindowView.show(this, FloatWindowManager.getInstance().getFloatWindowListener());
    }

    @Override
    public void onDestroy() {
        // The window is removed before super.onDestroy, so it goes away with the service.
        FloatWindowView.removeFloatWindow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only while it is started.
        return null;
    }
}
