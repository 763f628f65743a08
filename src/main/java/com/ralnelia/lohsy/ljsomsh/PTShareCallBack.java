/*
 * Receives the result of a share: success, cancellation or error, none of them carrying data.
 */
package com.ralnelia.lohsy.ljsomsh;

/*
* 分享回调器
 */
public interface PTShareCallBack {
    public void onShareSuccess();

    public void onShareCancel();

    public void onShareError();

}
