/*
 * Static settings shared across the SDK: the MPay package name chosen per environment, the WeChat
 * app settings, and the string keys used for WeChat requests and result broadcasts.
 */
package com.pelsaro.pay.sdk.base;

public class ConstantBase {

    /**
     * setMPayPackageName switches on these same literal values 0, 1 and 2.
     */
    public  final static int ConnectUrl_PRD = 0;
    public  final static int ConnectUrl_SIT = 1;
    public  final static int ConnectUrl_UAT = 2;

    /**
     * Holds the production package until setMPayPackageName changes it.
     */
    public static String MPayPackageName = ConstantBase.mpay_prd_packetname;
    /**
     * 1 selects the SIT package and 2 the UAT package. 0 and any other value, for example 7 or -1,
     * select production.
     */
    public static void setMPayPackageName(int mUrl) {
        switch (mUrl){
            case 0:
                ConstantBase.MPayPackageName = ConstantBase.mpay_prd_packetname;
                break;
            case 1:
                ConstantBase.MPayPackageName = ConstantBase.mpay_sit_packetname;
                break;
            case 2:
                ConstantBase.MPayPackageName = ConstantBase.mpay_uat_packetname;
                break;
            default:ConstantBase.MPayPackageName = ConstantBase.mpay_prd_packetname;
        }
    }
    public static String getMPayPackageName() {
        return MPayPackageName;
    }

    //    微信支付
    public static String WeChatAppId = "";
    public static String WeChatMch_ID = "";
    public static String WeChatSignKey = "";
    /**
     * These keys equal the JSON field names weChatPay reads. The last value is the fixed string it
     * puts in PayReq.packageValue.
     */
    public static final String WeChatPay_ReqKey_Appid = "appid";
    public static final String WeChatPay_ReqKey_Partnerid = "partnerid";
    public static final String WeChatPay_ReqKey_Prepayid = "prepayid";
    public static final String WeChatPay_ReqKey_Noncestr = "noncestr";
    public static final String WeChatPay_ReqKey_Timestamp = "timestamp";
    public static final String WeChatPay_ReqKey_Sign = "sign";
    public static final String WeChatPay_ReqKey_PackageValue = "Sign=WXPay";

    /**
     * Both strings are concatenated once, when the class initializes, so later writes to
     * WeChatAppId leave them unchanged.
     */
    public static String Action_WechatPayResp = "Action_MPaySdk_PayResp_" + WeChatAppId;
    public static String WeChatPayAuthenticationKey = "MPayAuthenticationField_" + WeChatAppId;
    public static final String WechatPayResp_errstr = "payResp_Result_errStr";
    public static final String WechatPayResp_code = "payResp_Result_Code";

    public static final String mpay_uat_packetname = "com.macaupass.rechargeEasy.uat";
    public static final String mpay_sit_packetname = "com.macaupass.rechargeEasy.sit";
    public static final String mpay_prd_packetname = "com.macaupass.rechargeEasy";
    public static final String startServiceName = "com.macaupass.rechargeEasy.cashier.service.CashierPayService";

}
