/*
 * A lazily created singleton that starts and stops FloatWindowService to show or hide the floating
 * window. show stores the listener before starting the service, so the service can read it back
 * through getFloatWindowListener. The permission listener is only stored.
 */
package com.ralnelia.lohsy.ljsomsh.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.ralnelia.lohsy.ljsomsh.floatwindow.service.FloatWindowService;

/**
 * 悬浮窗管理类
 */

public class FloatWindowManager {

    private OverlayPermissionListener permissionListener;

    private FloatWindowListener floatWindowListener;

    private FloatWindowManager(){ }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    }

    public static FloatWindowManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 显示悬浮窗
     * @param context
     * @param floatWindowListener
     */
    public void show(Context context,FloatWindowListener floatWindowListener) {
        this.floatWindowListener = floatWindowListener;
        context.startService(new Intent(context, FloatWindowService.class));
    }

    public FloatWindowListener getFloatWindowListener(){
        return floatWindowListener;
    }

    /**
     * 隐藏悬浮窗
     * @param context
     */
    public void hide(Context context) {
        context.stopService(new Intent(context, FloatWindowService.class));
    }
    /**
     * 设置悬浮窗权限监听
     * @param listener
     */
    public void  setPermissionListener(OverlayPermissionListener listener) {
        this.permissionListener = listener;
    }

}
