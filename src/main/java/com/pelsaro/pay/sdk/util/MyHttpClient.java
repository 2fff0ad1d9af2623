/*
 * Sends JSON POST requests to the payment server through one shared OkHttp client and builds
 * encoded request strings from parameter maps. The server addresses are static fields that
 * setProduct can switch, and every request reads them at call time, so a switch affects later
 * requests only. Requests are enqueued asynchronously and results arrive through the caller's
 * OkHttp Callback. toRequest chains toUrl, Base64, filter and URL encoding to build one encoded
 * parameter string.
 */
package com.pelsaro.pay.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import unnamed.Base64Encoder;
import unnamed.ServerPaths;

public class MyHttpClient {
    public static final MediaType JSON_TYPE =MediaType.parse("application/json; charset=utf-8");

    public static final MediaType FORM_TYPE =MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Built once in the static block and shared by all requests, so its timeout and interceptor
     * apply to every call.
     */
    public static OkHttpClient client;

    public static String payUrl = "https://uatpay.gateway.example/asl/bill/aliNoAccPay";
    public static String paymentBaseUrl = "https://uatpay.gateway.example/payment/";
    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(35, TimeUnit.SECONDS);//超时时间35秒
        // The server interceptor from ApiClient runs on every request this client sends.
        clientBuilder.addInterceptor(app.network.ApiClient.serverInterceptor);
        client = clientBuilder.build();
    }

    public static String getServerUserUrl(){
        // Reads paymentBaseUrl now, so it reflects the last setProduct call.
        return app.network.ApiClient.toServer(paymentBaseUrl + ServerPaths.USER_PATH);
    }

    public static void post(String json, Callback callback) throws Exception {
        RequestBody body = RequestBody.create(JSON_TYPE, json);

        // removeHeader before addHeader makes "paysdk" the only User-Agent value on the request.
        Request request =
            new Request.Builder().url(payUrl).post(body)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "paysdk")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("accept", "*/*")
                    .addHeader("connection", "Keep-Alive")
                    .build();

        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not the
        // caller's thread.
        client.newCall(request).enqueue(callback);
    }
    /**
     * Same request shape as the method above, but sent to the given url instead of payUrl.
     */
    public static void post(String json, String url, Callback callback) {
        RequestBody body = RequestBody.create(JSON_TYPE, json);

        Request request =
                new Request.Builder().url(url).post(body)
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", "paysdk")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("accept", "*/*")
                        .addHeader("connection", "Keep-Alive")
                        .build();

        client.newCall(request).enqueue(callback);
    }

    /**
     * Type 0, 1 and 2 each select a pair of base and pay URLs; any other value leaves both
     * unchanged.
     */
    public static void setProduct(int type) {
        if(type == 0) {
            paymentBaseUrl = "https://pay.gateway.example/payment/";
            payUrl ="https://pay.gateway.example/asl/bill/aliNoAccPay";

        } else if(type == 1) {
            paymentBaseUrl = "http://203.0.113.10:40001/payment/";
            payUrl = "http://203.0.113.10:40001/asl/bill/aliNoAccPay";
        }else if(type == 2) {
            paymentBaseUrl = "https://uatpay.gateway.example/payment/";
            payUrl = "https://uatpay.gateway.example/asl/bill/aliNoAccPay";
        }
    }

    /**
     * 将Map中的键值对组装为url参数，Base64编码后再URL编码
     * @param params
     * @return
     */
    public static String toRequest(HashMap<String, String> params){
        // params must not be empty, because toUrl returns null for an empty map and the next line
        // calls getBytes on the result.
        String data = toUrl(params);

        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] encData = data.getBytes();
        String baseData = Base64Encoder.encode(encData);

        /**
         * 编码结果中的换行符需先过滤
         */
        try {
            // The Base64 output can contain line breaks, which are removed before encoding.
            baseData = filter(baseData);
            // URL encoding turns the Base64 characters '+', '/' and '=' into %2B, %2F and %3D so
            // they survive as a query value.
            baseData = URLEncoder.encode(baseData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return baseData;
    }

    public static String toUrl(HashMap<String, String> params) {
        if (params.isEmpty()) {
            return null;
        }
        StringBuilder sb =new StringBuilder();
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            // Every entry is prefixed with '&' and the first one is then removed: {a=1, b=2} gives
            // "&a=1&b=2" and then "a=1&b=2". Keys and values are not escaped, and their order
            // follows HashMap iteration.
            sb.append('&')
                    .append(entry.getKey())
                    .append('=')
                    .append(entry.getValue());
        }
        // Since the text always starts with '&', replaceFirst removes exactly that leading
        // separator.
        return sb.toString().replaceFirst("&", "");
    }

    public static String filter(String str) throws UnsupportedEncodingException {
        StringBuffer sb =new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            // Removes every carriage return and line feed and keeps all other characters in order.
            if((charAt != '\n')&&(charAt != '\r')){
                sb.append(str.subSequence(i, i+1));
            }
        }
        // Encodes with the default charset and decodes as UTF-8, which leaves the ASCII Base64
        // text unchanged.
        return new String(sb.toString().getBytes(), "UTF-8");
    }
}
