/*
 * Three callbacks, each taking the PayResult of the payment channel its name shows.
 */
package com.pelsaro.pay.sdk.interfaces;

import com.pelsaro.pay.sdk.base.PayResult;

/**
 * MacauPaySdk（已过时）的支付结果回调
 */
public interface MacauPaySdkInterfaces {

    void MPayInterfaces(PayResult tData);

    void APayInterfaces(PayResult tData);

    void WeChatPayInterfaces(PayResult tData);
}
