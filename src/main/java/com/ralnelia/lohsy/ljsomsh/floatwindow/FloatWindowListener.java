/*
 * Events raised by the floating window: a tap, a menu item selection, and drag start, move and
 * end.
 */
package com.ralnelia.lohsy.ljsomsh.floatwindow;

public interface FloatWindowListener {
    /**
     * 悬浮窗单击事件
     */
    void onFloatWindowClick();

    void didSelectItem(int index, String type);

    /**
     * 拖拽开始
     */
    void onDragStart();

    /**
     * 拖动事件
     */
    void onDragMove();

    /**
     * 拖拽释放
     */
    void onDragEnd();


}
