/*
 * Defines the payment result status codes as string constants, which the receivers and JavaScript
 * bridge put into a PayResult to report success, failure, cancellation or an unknown outcome.
 */
package com.pelsaro.pay.sdk.interfaces;

/**
 * Holds only constants, so classes can read the codes directly without implementing the interface;
 * callers compare the status string they get back against these values.
 */
public interface PayRespCode {

    /**
     * 签名失败
     */
    String PaySignFailed = "1000";

    /**
     * 手续费超过订单金额
     */
    String HandlingFeeOverOrderAmount = "0001";

    /**
     * 无效订单号
     */
    String InvalidOrder = "4004";

    /**
     * 无效订单金额
     */
    String InvalidOrderAmount = "4044";

    /**
     * 失败
     */
    String PayFailed = "4000";

    /**
     * 异常
     */
    String PayAbnormal = "5000";

    /**
     * 支付宝支付订单处理中
     */
    String PayAliWaiting = "8000";

    /**
     * 支付成功
     */
    String PaySucceed = "9000";

    /**
     * 取消支付
     */
    String PayCancel = "6001";

    /**
     * 网络异常
     */
    String NetworkError = "6002";

    /**
     * 支付结果未知
     */
    String PayResultUnKnow = "6004";

    /**
     * 微信支付错误
     */
    String PayWeChatFailed = "6005";
}
