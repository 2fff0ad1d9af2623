/*
 * Receives the broadcast carrying a WeChat pay response and turns its integer code into a
 * PayRespCode status inside a PayResult. It then passes that result to whichever callback
 * interface it was built with and unregisters itself from the activity. The receiver therefore
 * handles one matching broadcast and must be registered on the same activity it was given, or the
 * unregister call fails.
 */
package com.pelsaro.pay.sdk.server;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsaro.pay.sdk.base.ConstantBase;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;
import com.pelsaro.pay.sdk.interfaces.MacauPaySdkInterfaces;
import com.pelsaro.pay.sdk.interfaces.PayRespCode;

/**
 * 微信支付结果接收器
 */
public class WeChatPayResultReceiver extends BroadcastReceiver {


    public Activity activity;
    /**
     * Points at this instance so the unregister call has a reference to this receiver.
     */
    public WeChatPayResultReceiver self;
    public MacauPaySdkInterfaces macauInterfaces;
    public MPaySdkInterfaces sdkInterfaces;

    /**
     * Each constructor sets only one of the two callback fields and leaves the other null, and
     * onReceive relies on that to choose the target.
     */
    public WeChatPayResultReceiver(Activity activity, MacauPaySdkInterfaces ifc){
        this.macauInterfaces = ifc;
        this.activity = activity;
        self = this;
    }

    public WeChatPayResultReceiver(Activity activity, MPaySdkInterfaces ifc){
        this.sdkInterfaces = ifc;
        this.activity = activity;
        self = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConstantBase.Action_WechatPayResp.equals(intent.getAction())){
            // A broadcast without the code extra yields -99, which no case below matches.
            int errCode = intent.getIntExtra("payResp_Result_Code", -99);
            String errStr = intent.getStringExtra("payResp_Result_errStr");
            //判断返回结果的消息
            PayResult result = new PayResult();
            //设置result的默认值
            result.setResult(errStr);
            // Maps 0 to success, -1 to WeChat failure and -2 to cancel; any other code leaves the
            // status as PayResult had it, while the error text is still set.
            switch (errCode){
                case 0:
                    //微信支付成功
                    result.setResultStatus(PayRespCode.PaySucceed);
                    break;
                case -1:
                    //微信支付失败
                    result.setResultStatus(PayRespCode.PayWeChatFailed);
                    break;
                case -2:
                    //微信支付取消
                    result.setResultStatus(PayRespCode.PayCancel);
                    break;
            }
            // The macau callback wins if set; otherwise the generic SDK callback is used, and if
            // neither is set the result is dropped.
            if (null != macauInterfaces)
                macauInterfaces.WeChatPayInterfaces(result);
            else
                if (null != sdkInterfaces)
                    sdkInterfaces.WeChatPayInterfaces(result);
            // Unregistering inside the action check means a broadcast with another action keeps
            // the receiver registered.
            activity.unregisterReceiver(self);
        }
    }
}
