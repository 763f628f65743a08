/*
 * Lifecycle contract for a plugin module: identity and version strings, then hooks for app
 * initialization, activity focus gain and loss, activity destruction, module teardown, new intents
 * and activity results. Every hook returns a boolean except the two destroy calls, which return
 * nothing.
 */
package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 插件模块接口
 */
public interface PTModule {

    /*
    模块id用于获取某个插件
     */
    String pluginId();

    /*
    模块名称
     */
    String pluginName();

    /*
    模块版本号
     */
    String pluginVersion();

    /**
     * 内部版本
     */
    String pluginInVersion();

    /*
    初始化
     */
    boolean pluginInit(Context app);

    /*
    获取焦点
     */
    boolean pluginActived(Context act);

    /*
    失去焦点
     */
    boolean pluginInactived(Context act);

    /*
    销毁
     */
    void pluginDestory();

    /*
    activity UI销毁
     */
    void pluginOnDestroy(Context act);

    /*
    act intent
     */
    boolean pluginNewIntent(Activity act, Intent intent);

    boolean pluginActivityResult(Activity act, int requestCode, int resultCode, Intent data);
}
