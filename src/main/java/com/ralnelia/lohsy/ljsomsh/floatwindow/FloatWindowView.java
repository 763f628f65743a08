/*
 * Adds one FloatLayout as an overlay window through the system WindowManager and removes it again.
 * The layout, window manager, layout params and added flag are static fields shared by every call.
 * show picks the window type by API level, places the view at the left edge halfway down the
 * screen at 30% opacity, adds it, and refreshes a badge from the stored task count.
 * removeFloatWindow removes the view only after show has added it and while it is attached.
 */
package com.ralnelia.lohsy.ljsomsh.floatwindow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ralnelia.lohsy.ljsomsh.floatwindow.util.TaskCountStore;
import com.ralnelia.lohsy.ljsomsh.floatwindow.view.FloatLayout;

/**
 * 悬浮窗view
 */

public class FloatWindowView {

    private static FloatLayout floatLayout;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static boolean added = false;


    /**
     * 显示悬浮窗
     * @param context
     * @param listener
     */
    public static void show(Context context,FloatWindowListener listener) {

        // Each call creates a new layout and new params, but the window manager is reused once it
        // has been obtained.
        layoutParams = new WindowManager.LayoutParams();
        windowManager = getWindowManager(context);
        floatLayout = new FloatLayout(context);
        floatLayout.setFloatWindowListener(listener);
        // API 26 and up uses TYPE_APPLICATION_OVERLAY. API 24 and 25 use TYPE_PHONE. API 19 to 23
        // use TYPE_PHONE only when SYSTEM_ALERT_WINDOW is granted and TYPE_TOAST otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isTransparentlayoutParams(context)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the app window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        layoutParams.x = 0;
        // With START|TOP gravity the origin is the top-left corner, so on a screen 1920 px tall y
        // becomes 960.
        layoutParams.y = screenHeight / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayout.setParams(layoutParams);
        floatLayout.setAlpha(0.3f);
        windowManager.addView(floatLayout, layoutParams);
        added = true;
        refreshDragFlag(context);
    }

    public static void removeFloatWindow() {
        boolean isAttached = true;
        // isAttachedToWindow exists from API 19; below that the view is treated as attached.
        // floatLayout must already have been set by show.
        if (Build.VERSION.SDK_INT >= 19) {
            isAttached = floatLayout.isAttachedToWindow();
        }

        if (added && isAttached && windowManager != null) {
            windowManager.removeView(floatLayout);
        }
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        return windowManager;
    }

    /**
     * 是否具有修改layoutParams的权限
     * @param context
     * @return
     */
    private static boolean isTransparentlayoutParams(Context context) {
        String permission = "android.permission.SYSTEM_ALERT_WINDOW";
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= 19) {
            String packageName = context.getPackageName();
            if (context.getPackageManager().checkPermission(permission, packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * 刷新可领任务
     * @param context
     */
    public static void refreshDragFlag(Context context) {
        if(floatLayout == null) return;

        // A positive count shows the badge with that number, while zero or less hides it.
        if (getTaskCount(context) > 0) {
            floatLayout.setDragFlagViewVisibility(View.VISIBLE);
            floatLayout.setDragFlagViewText(getTaskCount(context));
        } else {
            floatLayout.setDragFlagViewVisibility(View.GONE);
        }

    }

    private static int getTaskCount(Context context){
        // Passes 0 as the default and casts the stored value to int.
        return (int) TaskCountStore.get(context,"daytask_obtain_number",0);
    }

}
