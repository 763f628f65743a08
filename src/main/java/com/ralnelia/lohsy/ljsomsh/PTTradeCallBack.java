package com.ralnelia.lohsy.ljsomsh;

import java.util.Map;

/*
* 交易回调器
 */
public interface PTTradeCallBack {

    /*
     回调参数：
     -- 1. 商品数组
     */
    public void requestProductsSuccess(PTGoods[] goods);

    /*
     回调参数：
     -- 1. 错误对象
     */
    public void requestProductsFailure(PTError error);

    /*
    回调参数：
    -- 1. 购买成功交易后的参数
    */
    public void buyProductSuccess(Map<String,Object> trade);

    /*
    回调参数：
    -- 1. 错误对象
    */
    public void buyProductFailure(PTError error);

    /*
    回调参数：
    -- 1. 消耗成功的消息
    */
    public void consumeSuccess(Map<String,Object> consume);

    /*
    回调参数：
    -- 1. 错误对象
    */
    public void consumeFailure(PTError error);
}
