package com.ralnelia.lohsy.ljsomsh;

/*
* sdk初始化回调器
* 所有初始化后的动作都在回调中进行
 */
public interface PTInitCallBack {

    /*
      回调参数：
      -- 1. PTController对象
      */
    public void initSuccess(PTController instance);

    /*
    回调参数：
    -- 1. 错误对象
    */
    public void initFailure(PTError error);
}
