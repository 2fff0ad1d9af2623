/*
 * Starts a payment through one of three channels and reports the outcome to a MPaySdkInterfaces
 * listener. mPayNew picks the route: an installed MPay package at version 86 or later is launched
 * by URI and answers by broadcast (payWork and PayReceiver), older installed versions go through a
 * bound service (mPay), and otherwise a web popup is shown (startWeb). weChatPay sends a PayReq
 * and registers a result receiver. aliPay posts the order to a server, takes the order string from
 * the returned URL and runs PayTask on a worker thread. setEnvironmentType, setMPayAppId and
 * initWeChatData set shared configuration that later calls read, so they run first.
 */
package com.pelsaro.pay.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.pelsaro.pay.sdk.base.ConstantBase;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.base.activity.NewH5PopupWindow;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;
import com.pelsaro.pay.sdk.server.BineConnection;
import com.pelsaro.pay.sdk.server.WeChatPayResultReceiver;
import com.pelsaro.pay.sdk.util.MyHttpClient;
import com.pelsaro.pay.sdk.util.Str2Hex;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MPaySdk {

    //调用SDK时会启动此广播接收支付结果
    public static final String action_receiver_pay_result = "com.macaupass.rechargeEasy.pay.result";
    /**
     * Shared by every payWork call; PayReceiver checks incoming intents against the same action
     * string.
     */
    public static IntentFilter intentFilter=new IntentFilter(action_receiver_pay_result);

    public static final int Environment_PRD = 0;     //正式
    public static final int Environment_SIT = 1;     //测试
    public static final int Environment_UAT = 2;     //内测

    /**
     * The value goes straight to MyHttpClient; Environment_PRD, Environment_SIT and
     * Environment_UAT are the intended arguments.
     */
    public static void setEnvironmentType(int value) {
         MyHttpClient.setProduct(value);
    }

    public static void setMPayAppId(int id){
        ConstantBase.setMPayPackageName(id);
    }


    /**
     *
     * @param context
     * @param paymentResult 支付数据
     * @param listener 监听支付状态
     */
    public static void mPayNew(Activity context, String paymentResult, MPaySdkInterfaces listener){
        // Version threshold is 86: for example, installed version 90 takes the URI launch and
        // version 80 takes the bound-service path.
        if (Str2Hex.isAppInstalled(context, ConstantBase.getMPayPackageName())){
// 已经安装MPay
            if ( Str2Hex.getVersion(context, ConstantBase.getMPayPackageName())>=86) {
// 版本号不低于86
                payWork(context, paymentResult, listener);
            }else{
// 版本号低于86
                mPay(context, paymentResult, listener);
            }
        }else {
// 未安装mPay
            try {
                // Exceptions from showing the popup are only printed, so in that case the listener
                // is never called.
                startWeb(context,paymentResult,listener);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     *
     * mPay支付
     * @param context
     * @param paymentResult
     * @param listener
     */
    public static void payWork(Activity context, String paymentResult, MPaySdkInterfaces listener){
        // The order string travels as the payInfo extra with isSDK set to true, and the activity
        // is opened through the VIEW action on the mpay URI.
        Uri uri = Uri.parse("mpay://mpayclient/?startPay");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("payInfo", paymentResult);
        intent.putExtra("isSDK",true);

        // A negative request code makes this behave like startActivity, so onActivityResult is not
        // delivered; the result arrives only through the broadcast registered next.
        context.startActivityForResult(intent, -1);
        // A new receiver is registered on every call and unregisters itself after its first
        // broadcast.
        context.registerReceiver(new PayReceiver(listener,context),intentFilter);
    }

    /**
     * 广播监听回调
     */
    public static class PayReceiver extends BroadcastReceiver {

        public MPaySdkInterfaces listener;
        public Activity activity;
        public PayReceiver(MPaySdkInterfaces listener,Activity activity){
            this.listener=listener;
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The listener is called from the activity's main looper rather than inside onReceive.
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Intents with any other action are dropped without calling the listener, but
                    // the receiver is still unregistered below.
                    if (intent.getAction().equalsIgnoreCase((action_receiver_pay_result))) {
                        PayResult resultObj = new PayResult();
                        try {
                            // The code and result extras become the status and result text;
                            // missing extras are passed on as null.
                            resultObj.setResultStatus(intent.getStringExtra("code"));
                            resultObj.setResult(intent.getStringExtra("result"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        listener.MPayInterfaces(resultObj);
                    }
                }
            });

            // Runs at once, before the posted Runnable, so only the first broadcast reaches this
            // receiver.
            activity.unregisterReceiver(this);

        }
    }

    /**
     *
     * @param weChatAppId  微信appId
     */
    public static void initWeChatData(String weChatAppId){
        // Must be set before weChatPay, which reads it both for the API instance and for
        // PayReq.appId.
        ConstantBase.WeChatAppId=weChatAppId;

    }

    /**
     *
     * @param context
     * @param orderJson 订单数据
     * @param listener 支付结果回调
     */
    public static synchronized void weChatPay(final Activity context, String orderJson, MPaySdkInterfaces listener){
        IWXAPI api = WXAPIFactory.createWXAPI(context, ConstantBase.WeChatAppId);

        try {
            // The order JSON must hold partnerid, prepayid, noncestr, timestamp and sign. A
            // missing key throws, and the exception is only printed, so no request is sent, no
            // receiver is registered and the listener is not called.
            JSONObject json = new JSONObject(orderJson);
            PayReq req = new PayReq();
            req.appId = ConstantBase.WeChatAppId;
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            // packageValue is the fixed string Sign=WXPay and does not come from the order JSON.
            req.packageValue = "Sign=WXPay";
            req.sign = json.getString("sign");
            req.extData = ConstantBase.WeChatPayAuthenticationKey;
            api.sendReq(req);
            // A new WeChatPayResultReceiver for ConstantBase.Action_WechatPayResp is registered on
            // each call, after sendReq.
            context.registerReceiver(new WeChatPayResultReceiver(context,listener),new IntentFilter(ConstantBase.Action_WechatPayResp));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 调用mPay
     * @param context
     * @param paymentResult
     * @param listener
     */

    public static synchronized void mPay(final Activity context, String paymentResult, final MPaySdkInterfaces listener){
        if (Str2Hex.isAppInstalled(context, ConstantBase.getMPayPackageName())){
            final BineConnection connection=new BineConnection(context, paymentResult);
            // A Handler built without a Looper binds to the calling thread's looper, so mPay must
            // be called on a thread that has one, such as the UI thread.
            connection.setHandler(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Unbinds on the first message it receives, before the reply is parsed.
                    context.unbindService(connection);
                    PayResult payResult;
                    try {
                        // msg.obj is parsed as JSON into PayResult. A parse error, a null obj or a
                        // null result all fall back to a PayResult with status 5000.
                        payResult = new Gson().fromJson(msg.obj.toString(), PayResult.class);
                    }catch (Exception e){
                        e.printStackTrace();
                        payResult=null;
                    }
                    if (payResult==null){
                        payResult=new PayResult();
                        payResult.setResultStatus("5000");
                    }
                    listener.MPayInterfaces(payResult);
                    return false;
                }
            }));
            // If binding fails, the connection is unbound and the web popup is used instead, with
            // the same order string and listener.
            if(!Str2Hex.bindService(context, connection)){
                context.unbindService(connection);
                startWeb(context,paymentResult,listener);
            }

        }else {

            startWeb(context,paymentResult,listener);

        }
    }




    /**
     * 调用网页支付
     *
     * @param activity
     * @param paymentResult
     * @param listener
     */
    public static void startWeb(final Activity activity, String paymentResult, final MPaySdkInterfaces listener){
            // The popup gets the order string and listener and is centred over the activity's
            // decor view.
            PopupWindow window = new NewH5PopupWindow(activity,paymentResult,listener);

        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // On dismiss, the activity window's alpha is set back to fully opaque.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override

            public void onDismiss() {

                WindowManager.LayoutParams lp=activity.getWindow().getAttributes();

                lp.alpha=1f;

                activity.getWindow().setAttributes(lp);

            }
        });
    }

    /**
     *
     * @param activity
     * @param orderJson 订单数据
     * @param listener 支付结果回调
     */
    public static synchronized void aliPay(final Activity activity, String orderJson, final MPaySdkInterfaces listener){
        // One PayResult is shared by every branch below. Each request ends in either onFailure or
        // onResponse, so only one branch fills it.
        final PayResult payResult = new PayResult();
        try {
            MyHttpClient.post(orderJson, new Callback() {
                // Bound to the activity's main looper, so every listener call in this callback
                // runs there.
                private Handler handler = new Handler(activity.getMainLooper());
                @Override
                public void onFailure(Call call, IOException e) {

                    handler.post(new Runnable() {
                        public void run() {
                            // Status 6002 with a network-error message covers both a failed
                            // request and, further down, any HTTP code other than 200.
                            payResult.setResultStatus("6002");
                            payResult.setResult("網絡異常，請檢查網絡");
                            listener.AliPayInterfaces(payResult);
                        }
                    });



                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {

                        if (response.code()==200) {
                            String json = response.body().string();

                            final JSONObject jsonObject = new JSONObject(json);

                            // respCode 0000 means success; any other code is returned as the
                            // result text with status 6004.
                            if (jsonObject.optString("respCode").equals("0000")) {

                                URL aURL = new URL(jsonObject.getJSONObject("Data").optString("url"));
                                final String orderInfo = aURL.getQuery();

                                /**
                                 * 完整的符合支付宝参数规范的订单信息
                                 */
                                handler.post(new Runnable() {
                                    public void run() {
                                        // aliPayOrder is entered on the main looper, so the
                                        // Handler it creates is bound to that looper.
                                        aliPayOrder(activity, orderInfo, listener);
                                    }
                                });

                            } else {

                                handler.post(new Runnable() {
                                    public void run() {
                                        payResult.setResultStatus("6004");
                                        payResult.setResult(jsonObject.optString("respCode"));
                                        listener.AliPayInterfaces(payResult);
                                    }
                                });
                            }
                        }else {
                            handler.post(new Runnable() {
                                public void run() {
                                    payResult.setResultStatus("6002");
                                    payResult.setResult("網絡異常，請檢查網絡");
                                    listener.AliPayInterfaces(payResult);
                                }
                            });
                        }

                    }catch (Exception e){
                        e.printStackTrace();

                        handler.post(new Runnable() {
                            public void run() {
                                // Any exception while reading or parsing the response reports
                                // status 6004 with an unknown-result message.
                                payResult.setResultStatus("6004");
                                payResult.setResult("支付结果未知");
                                listener.AliPayInterfaces(payResult);
                            }
                        });



                    }


                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }




    }

    public static void aliPayOrder(final Activity activity, final String orderInfo, final MPaySdkInterfaces listener){

        // Bound to the caller's looper, which is the main looper when reached from aliPay; the
        // worker thread below sends its result here.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The constructor parses the raw PayTask.pay string, and the memo then replaces
                // the result field before the listener sees it.
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.setResult(payResult.getMemo());

                // Posted again to the activity's main looper, so the listener runs there even if
                // aliPayOrder was called from another looper thread.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.AliPayInterfaces(payResult);
                    }
                });


                return false;
            }
        });
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The returned string is wrapped in a Message and sent to the Handler above, which
                // builds the PayResult.
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
// 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();


    }
}
