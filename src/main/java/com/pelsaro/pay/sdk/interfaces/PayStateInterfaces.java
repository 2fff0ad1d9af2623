/*
 * A single callback that hands a PayResult to its receiver.
 */
package com.pelsaro.pay.sdk.interfaces;

import com.pelsaro.pay.sdk.base.PayResult;

/**
 * 网页收银台把支付状态交给弹窗
 */
public interface PayStateInterfaces {

    void getPayState(PayResult result);
}
