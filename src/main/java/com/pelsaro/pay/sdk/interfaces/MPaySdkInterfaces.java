/*
 * Three callbacks, each taking the PayResult of the payment channel its name shows.
 */
package com.pelsaro.pay.sdk.interfaces;

import com.pelsaro.pay.sdk.base.PayResult;

/**
 * MPaySdk 的支付结果回调
 */
public interface MPaySdkInterfaces {

    void MPayInterfaces(PayResult tData);

    void AliPayInterfaces(PayResult tData);

    void WeChatPayInterfaces(PayResult tData);
}
