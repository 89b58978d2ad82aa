/*
 * Defines how a channel payment is started from one SDKPayInfoBean.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKPayInfoBean;

/**
 * 渠道充值
 */
public interface ISDKPay {
    void pay(SDKPayInfoBean payInfoBean);
}
