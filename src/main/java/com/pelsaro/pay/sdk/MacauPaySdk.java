/*
 * Starts a payment through one of three channels and reports the outcome through a
 * MacauPaySdkInterfaces callback. macauPay binds to the MPay app's service when that app is
 * installed. If the app is missing or binding fails, it opens the H5 popup through startWeb.
 * aliPay asks the server for an order, takes the query string of the returned URL and hands it to
 * aliPayOrder, which runs the Alipay PayTask on a worker thread. weChatPay turns the JSON postData
 * into a WeChat PayReq and registers a receiver for the result broadcast. Shared state sits in
 * static fields: BineConnection.connected and the WeChat and package settings in ConstantBase.
 */
package com.pelsaro.pay.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.pelsaro.pay.sdk.base.ConstantBase;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.base.activity.H5PopupWindow;
import com.pelsaro.pay.sdk.interfaces.MacauPaySdkInterfaces;
import com.pelsaro.pay.sdk.server.BineConnection;
import com.pelsaro.pay.sdk.server.WeChatPayResultReceiver;
import com.pelsaro.pay.sdk.util.MyHttpClient;
import com.pelsaro.pay.sdk.util.Str2Hex;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
@Deprecated
public class MacauPaySdk {

    /**
     * weChatPay reads this id both for createWXAPI and for PayReq.appId, so this must be called
     * before weChatPay. The receiver action and extData key in ConstantBase are built when that
     * class initializes, before this assignment can run, so they do not take this value.
     */
    public static void initWeChatData(String appId) {
        ConstantBase.WeChatAppId = appId;
    }

    /**
     * Synchronized on the class so that two calls cannot interleave their check and set of
     * BineConnection.connected. While that flag is already true, the call returns without binding,
     * without opening the web page and without calling back.
     */
    public synchronized static void macauPay(final Activity activity, final String postData, final MacauPaySdkInterfaces interfaces) throws Exception {

        //首先判断，设备是否安装了app
        if (Str2Hex.isAppInstalled(activity, ConstantBase.getMPayPackageName())) {
            if (!BineConnection.connected) {
                final BineConnection connection = new BineConnection(activity, postData);
                // Handler(Callback) attaches to the calling thread's Looper, so macauPay must be
                // called on a thread that has one, such as the UI thread.
                connection.setHandler(new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Runs when the service replies. Unbinding and clearing the flag first
                        // lets the next macauPay bind again. The text of msg.obj is then parsed as
                        // JSON into a PayResult for MPayInterfaces.
                        activity.unbindService(connection);
                        BineConnection.connected = false;
                        interfaces.MPayInterfaces(new com.google.gson.Gson().fromJson(msg.obj.toString(), PayResult.class));
                        return false;
                    }
                }));
                // The flag takes bindService's return value, and only true leaves the connection
                // waiting for the handler above.
                BineConnection.connected = Str2Hex.bindService(activity, connection);
                if (!BineConnection.connected) {
                    // Binding failed, so the connection is released and the H5 flow takes over
                    // with the same postData and callback.
                    activity.unbindService(connection);
                    startWeb(activity, postData, interfaces);
                }
            }
        } else {
            startWeb(activity, postData, interfaces);
        }

    }

    public static void setEnvironmentType(int type) {
        // Passes the environment code straight to MyHttpClient; ConstantBase names the codes 0
        // (PRD), 1 (SIT) and 2 (UAT).
        MyHttpClient.setProduct(type);
    }

    /**
     * @param activity   上下文
     * @param interfaces 支付结果回调
     */
    public static void startWeb(final Activity activity, String postData, MacauPaySdkInterfaces interfaces) throws Exception {
        // The popup dims the activity to alpha 0.4 while it is built and reports its result to
        // interfaces on dismiss; the listener below sets alpha back to 1.
        PopupWindow popupWindow = new H5PopupWindow(activity, postData, interfaces);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Outcomes: a transport failure or any HTTP code other than 200 gives status 6002 with a
     * network-error message. A respCode other than 0000 gives 6004, with that code as the result
     * text. An exception while reading the reply gives 6004. Success hands over to aliPayOrder.
     */
    public synchronized static void aliPay(final Activity activity, String postData, final MacauPaySdkInterfaces interfaces) {
        // A single PayResult object is filled by whichever failure branch runs.
        final PayResult result = new PayResult();
        try {
            MyHttpClient.post(postData, new Callback() {
                // OkHttp calls back off the main thread, so each outcome is posted through this
                // main-Looper Handler before the callback runs.
                Handler handler = new Handler(activity.getMainLooper());

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.setResultStatus("6002");
                            result.setResult("網絡異常，請檢查網絡");
                            interfaces.APayInterfaces(result);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.code() == 200) {
                            String data = response.body().string();
                            final JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.optString("respCode").equals("0000")) {
                                URL url = new URL(jsonObject.getJSONObject("Data").optString("url"));
                                final String query = url.getQuery();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted to the main thread because aliPayOrder builds its
                                        // Handler on whatever thread calls it.
                                        aliPayOrder(activity, query, interfaces);
                                    }
                                });
                            } else
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        result.setResultStatus("6004");
                                        result.setResult(jsonObject.optString("respCode"));
                                        interfaces.APayInterfaces(result);
                                    }
                                });
                        } else handler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.setResultStatus("6002");
                                result.setResult("網絡異常，請檢查網絡");
                                interfaces.APayInterfaces(result);
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.setResultStatus("6004");
                                result.setResult("支付结果未知");
                                interfaces.APayInterfaces(result);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown by MyHttpClient.post itself land here; they are printed, and
            // no callback fires.
            e.printStackTrace();
        }
    }

    /**
     * Must be called on a thread with a Looper, because the Handler built here receives the
     * PayTask result on that thread.
     */
    public static void aliPayOrder(final Activity activity, final String orderInfo, final MacauPaySdkInterfaces interfaces) {

        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // PayResult parses the raw Alipay result string, and its memo replaces the result
                // text. The callback is then posted to the main Looper, which matters only when
                // this Handler's thread is not the main one.
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.setResult(payResult.getMemo());
                final PayResult finalPayResult = payResult;
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        interfaces.APayInterfaces(finalPayResult);
                    }
                });
                return false;
            }
        });
        // PayTask.pay returns only once the payment ends, so it runs on a new thread and sends its
        // string back as msg.obj.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * partnerid, prepayid, noncestr, timestamp and sign are read with getString, so a missing key
     * throws JSONException. That exception is only printed: no request is sent, no receiver is
     * registered and no callback fires.
     */
    public synchronized static void weChatPay(final Activity activity, final String postData, final MacauPaySdkInterfaces interfaces) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, ConstantBase.WeChatAppId);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(postData);
            final PayReq payRequestData = new PayReq();
            payRequestData.appId = ConstantBase.WeChatAppId;
            payRequestData.partnerId = jsonObject.getString("partnerid");
            payRequestData.prepayId = jsonObject.getString("prepayid");
            payRequestData.nonceStr = jsonObject.getString("noncestr");
            payRequestData.timeStamp = jsonObject.getString("timestamp");
            // Same literal as ConstantBase.WeChatPay_ReqKey_PackageValue.
            payRequestData.packageValue = "Sign=WXPay";
            payRequestData.sign = jsonObject.getString("sign");
            payRequestData.extData = ConstantBase.WeChatPayAuthenticationKey;
            msgApi.sendReq(payRequestData);
            // The result arrives as a broadcast on ConstantBase.Action_WechatPayResp. A new
            // receiver holding the activity and callback is registered on every call, after the
            // request is sent.
            BroadcastReceiver receiver = new WeChatPayResultReceiver(activity, interfaces);
            activity.registerReceiver(receiver, new IntentFilter(ConstantBase.Action_WechatPayResp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
