/*
 * An interface with no methods; FloatWindowManager only stores an instance of it.
 */
package com.ralnelia.lohsy.ljsomsh.floatwindow;

public interface OverlayPermissionListener {

}
