package com.ralnelia.lohsy.ljsomsh.floatwindow.animation;

/**
 * 悬浮窗菜单动画
 */
public class FloatWindowMenuAnimation {

    /** The side on which the menu opens beside the button. */
    public enum floatMenuOrientation {
        floatMenuOrientationLeft,
        floatMenuOrientationRiht
    }
}
