package com.pelsaro.pay.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import s.a0;
import s.f;
import s.w_2;
import s.y;
import s.z;

import unnamed.Base64Encoder;
import unnamed.ServerPaths;

public class MyHttpClient {
    public static final w_2 JSON_TYPE =w_2.c("application/json; charset=utf-8");

    public static final w_2 FORM_TYPE =w_2.c("application/x-www-form-urlencoded; charset=utf-8");

    public static y client;

    public static String payUrl = "https://uatpay.gateway.example/asl/bill/aliNoAccPay";
    public static String paymentBaseUrl = "https://uatpay.gateway.example/payment/";
    static {
        y.a clientBuilder = new y.a();
        clientBuilder.b(35, TimeUnit.SECONDS);//超时时间35秒
        client = clientBuilder.a();
    }

    public static String getServerUserUrl(){
        return paymentBaseUrl + ServerPaths.USER_PATH;
    }

    public static void post(String json, f callback) throws Exception {
        a0 body = a0.a(JSON_TYPE, json);

        z request =
            new z.a().b(payUrl).a(body)
                    .a("User-Agent")
                    .a("User-Agent", "paysdk")
                    .a("Content-Type", "application/json")
                    .a("accept", "*/*")
                    .a("connection", "Keep-Alive")
                    .a();

        client.a(request).a(callback);
    }
    public static void post(String json, String url, f callback) {
        a0 body = a0.a(JSON_TYPE, json);

        z request =
                new z.a().b(url).a(body)
                        .a("User-Agent")
                        .a("User-Agent", "paysdk")
                        .a("Content-Type", "application/json")
                        .a("accept", "*/*")
                        .a("connection", "Keep-Alive")
                        .a();

        client.a(request).a(callback);
    }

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
        String data = toUrl(params);

        byte[] encData = data.getBytes();
        String baseData = Base64Encoder.encode(encData);

        /**
         * 编码结果中的换行符需先过滤
         */
        try {
            baseData = filter(baseData);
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
            sb.append('&')
                    .append(entry.getKey())
                    .append('=')
                    .append(entry.getValue());
        }
        return sb.toString().replaceFirst("&", "");
    }

    public static String filter(String str) throws UnsupportedEncodingException {
        StringBuffer sb =new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if((charAt != '\n')&&(charAt != '\r')){
                sb.append(str.subSequence(i, i+1));
            }
        }
        return new String(sb.toString().getBytes(), "UTF-8");
    }
}
