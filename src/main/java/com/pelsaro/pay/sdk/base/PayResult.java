/*
 * Holds one payment outcome as three strings. The no-argument constructor leaves them null, and
 * the setters fill them in. The string constructor splits a raw result on semicolons.
 */
package com.pelsaro.pay.sdk.base;

import android.text.TextUtils;

/**
 * 支付结果：resultStatus 为结果码（见 PayRespCode），result 为结果信息。
 * Gson 直接解析 MPay 服务返回的 JSON；字符串构造方法解析 Alipay 的
 * "resultStatus={..};memo={..};result={..}"。
 */
public class PayResult {

    public String resultStatus;
    public String result;
    public String memo;

    public PayResult() {
    }

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            // resultStatus must be tested before result, because "resultStatus={...}" also starts
            // with "result" and would otherwise land in result.
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            } else if (item.startsWith("memo")) {
                memo = getValue(item, "memo");
            }
        }
    }

    /**
     * Takes the text between key={ and the last }; for example, "result={abc}" gives start 8 and
     * end 11, so "abc". "result={}" gives "".
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix) + prefix.length();
        int end = content.lastIndexOf("}");
        return end >= start ? content.substring(start, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Rebuilds the raw format; null fields print as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
