package com.ralnelia.lohsy.ljsomsh;

import android.app.Activity;

/**
 * One payment channel. getTag identifies it, and pay, queryGoods and the listener callbacks
 * operate through it.
 */
public interface PayManager {
    /**
     * 获得渠道标识
     * @return 标识
     */
    String getTag();

    /**
     * 发起一个支付
     * @param activity 调起支付界面的activity
     * @param orderInfo 支付相关参数
     */
    void pay(Activity activity, OrderInfo orderInfo);

    /**
     * 查询游戏物品的额外信息
     * @param activity 调起界面的activity
     * @param products 产品列表
     */
    void queryGoods(Activity activity, PTGoods[] products);

    /**
     * 设置一个支付管理器的回调函数
     * @param callBack 回调对象
     */
    void setTradeCallBack(PTTradeCallBack callBack);

    /**
     * 设置通知监听器
     * @param listener 监听器对象
     */
    void setListener(PayListener listener);

    /**
     * 判断通道的状态是否就绪可以开始支付
     * @return 表示支付管理器是否可用
     */
    boolean isReady();

    /**
     * 判断回调是否在处理订单
     * @return 表示是否有遗留订单
     */
    boolean isBusy();

    /**
     * 支付管理器释放
     */
    void release();

    /**
     * 支付初始化接口定义，各个渠道的初始化通知
     */
    interface PayListener {
        /**
         * 初始化通知
         * @param manager 支付管理器
         */
        void onInit(PayManager manager);

        /**
         * 登录通知
         * @param manager 支付管理器
         */
        void onLogin(PayManager manager);

        /**
         * 支付通知
         * @param manager 支付管理器
         */
        void onPay(PayManager manager);

        /**
         * 退出通知
         * @param manager 支付管理器
         */
        void onExit(PayManager manager);

        /**
         * 注销通知
         * @param manager 支付管理器
         */
        void onLogout(PayManager manager);

        /**
         * 切换账号通知
         * @param manager 支付管理器
         */
        void onSwitch(PayManager manager);
    }
}
