/*
 * Parses one JSON call message from page script into a method name, an optional argument and up to
 * three callback names. optString turns a missing key into an empty string, so callers test the
 * names for emptiness rather than null.
 */
package com.lannoro.webview;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 调用信息，由 postMessage 的 JSON 参数解析而来：
 * <pre>
 * {"method": "方法名", "args": 业务参数, "success": "成功回调函数名", "fail": "失败回调函数名", "complete": "完成回调函数名"}
 * </pre>
 */
public class CallInfo {

    /**
     * 调用的方法名
     */
    public String methodName;

    /**
     * 业务参数，没有时为 null
     */
    public Object argument;

    /**
     * 回调函数名（window 上的全局函数）
     */
    public String successCallback;
    public String failCallback;
    public String completeCallback;

    /**
     * Malformed JSON throws JSONException to the caller.
     */
    public CallInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        methodName = object.optString("method");
        // A missing or JSON-null args leaves argument null and hasArgument false. Any other value
        // is kept as JSONObject.get returns it: a JSONObject, a JSONArray, a String, a Number or a
        // Boolean.
        if (object.has("args") && !object.isNull("args")) {
            argument = object.get("args");
        }
        successCallback = object.optString("success");
        failCallback = object.optString("fail");
        completeCallback = object.optString("complete");
    }

    public String getMethodName() {
        return methodName;
    }

    public Object getArgument() {
        return argument;
    }

    public String getSuccessCallback() {
        return successCallback;
    }

    public String getFailCallback() {
        return failCallback;
    }

    public String getCompleteCallback() {
        return completeCallback;
    }

    /**
     * 是否有业务参数
     */
    public boolean hasArgument() {
        return argument != null;
    }

    /**
     * 是否需要交互回调：任一回调函数名不为空
     */
    public boolean hasCallback() {
        // A single non-empty name is enough to return true.
        return !TextUtils.isEmpty(successCallback)
                || !TextUtils.isEmpty(failCallback)
                || !TextUtils.isEmpty(completeCallback);
    }
}
