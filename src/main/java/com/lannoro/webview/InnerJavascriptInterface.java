/*
 * Lets page script call public methods of a Java object by reflection. Script passes one JSON
 * string to postMessage, which parses it into a CallInfo, picks a method by name and by whether an
 * argument and a callback are present, and invokes it on target. Direct results come back as the
 * return string. When a callback is requested, the Java method answers later through a Callback
 * whose respond builds script calling the named page functions, and that script is run through
 * listener. Every failure returns its message text, and also shows it as a page alert when
 * MetaWebView.debugEnabled is set.
 */
package com.lannoro.webview;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerJavascriptInterface {

    /**
     * Receives every script this class builds, both callback scripts and error alerts.
     */
    @NonNull
    public JavascriptListenser listener;
    /**
     * Object whose methods page script may reach; while it is null, every postMessage call returns
     * an error.
     */
    public Object target;

    public InnerJavascriptInterface(@NonNull JavascriptListenser listener) {
        this.listener = listener;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Checks run in order: target, JSON parse, method name, lookup, annotation. The first failing
     * check returns its message and nothing is invoked.
     */
    @JavascriptInterface
    @Keep
    public String postMessage(String param) {

        if (target == null) {
            final String msg = "Js bridge  called, but can not find a corresponded JavascriptInterface object , please check your code!";
            showError(msg);
            return msg;
        }

        CallInfo callInfo;

        try {
            callInfo = new CallInfo(param);
        } catch (JSONException e) {
            final String msg = String.format("The argument of : \"%s\" must be a JSON object string!", param);
            showError(msg);
            return msg;
        }

        if (TextUtils.isEmpty(callInfo.getMethodName())) {
            final String msg = "Parameter method required!";
            showError(msg);
            return msg;
        }

        Method method = null;

        // The signature comes from the two flags: (Object, Callback) with both, (Callback) with
        // only a callback, (Object) with only an argument, and no parameters with neither.
        // getMethod sees only public methods, inherited ones included.
        Class<?> classType = target.getClass();

        try {
            if (callInfo.hasCallback()) {//需要交互回调
                if (callInfo.hasArgument()) {//有业务参数
                    method = classType.getMethod(callInfo.getMethodName(), Object.class, Callback.class);
                } else {//没有业务参数
                    method = classType.getMethod(callInfo.getMethodName(), Callback.class);
                }
            } else {//不需要交互回调
                if (callInfo.hasArgument()) {//有业务参数
                    method = classType.getMethod(callInfo.getMethodName(), Object.class);
                } else {//没有业务参数
                    method = classType.getMethod(callInfo.getMethodName());
                }
            }

        } catch (Exception ignored) {
        }

        // Lookup exceptions are swallowed above, so a missing or mismatched signature arrives here
        // as null.
        if (method == null) {
            final String msg = "Not find method \"" + callInfo.getMethodName() + "\" implementation! please check if the  signature or namespace of the method is right ";
            showError(msg);
            return msg;
        }
        // From API 17 the target method must also carry @JavascriptInterface before it is invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            JavascriptInterface javascriptInterfaceAnnotation = method.getAnnotation(JavascriptInterface.class);
            if (javascriptInterfaceAnnotation == null) {
                final String msg = "Method " + callInfo.getMethodName() + " is not invoked, since  it is not declared with JavascriptInterface annotation! ";
                showError(msg);
                return msg;
            }
        }
        method.setAccessible(true);

        try {
            if (callInfo.hasCallback()) {//需要交互回调
                // Handed to the Java method, which may call it later; each success or fail call
                // builds and runs one script from the function names held in callInfo.
                Callback callback = new Callback<Object>() {
                    @Override
                    public void success(Object arg) {
                        respond(true, arg);
                    }

                    @Override
                    public void fail(Object msg) {
                        respond(false, msg);
                    }

                    // 异步回调方法
                    private void respond(boolean isSuccess, Object arg) {

                        // JSON objects and arrays are quoted and re-parsed in the page, e.g.
                        // {"a":1} becomes JSON.parse("{\"a\":1}"). Any other value is inserted as
                        // its raw toString text, and null leaves the parentheses empty.
                        String arguments = "";
                        if (arg != null) {
                            if (arg instanceof JSONObject || arg instanceof JSONArray) {
                                arguments = String.format("JSON.parse(%s)", JSONObject.quote(arg.toString()));
                            } else {
                                arguments = arg.toString();
                            }
                        }

                        StringBuffer scriptBuffer = new StringBuffer();
                        // The success function runs only on success, but its window global is
                        // deleted on either outcome, as is the fail function's below. With names
                        // cb1 and cb2, success gives cb1(arg);delete window.cb1;delete window.cb2;
                        if (!TextUtils.isEmpty(callInfo.getSuccessCallback())) {
                            if (isSuccess)
                                scriptBuffer.append(String.format("%s(%s);", callInfo.getSuccessCallback(), arguments));
                            scriptBuffer.append(String.format("delete window.%s;", callInfo.getSuccessCallback()));
                        }

                        if (!TextUtils.isEmpty(callInfo.getFailCallback())) {
                            if (!isSuccess) scriptBuffer.append(String.format("%s(%s);", callInfo.getFailCallback(), arguments));
                            scriptBuffer.append(String.format("delete window.%s;", callInfo.getFailCallback()));
                        }

                        // The complete function runs after either outcome, with no argument.
                        if (!TextUtils.isEmpty(callInfo.getCompleteCallback())) {
                            scriptBuffer.append(String.format("%s();", callInfo.getCompleteCallback()));
                            scriptBuffer.append(String.format("delete window.%s;", callInfo.getCompleteCallback()));
                        }
                        if (MetaWebView.debugEnabled) {
                            String info = "script: " + scriptBuffer.toString();
                        }
                        listener.evaluateJavascript(scriptBuffer.toString());
                    }
                };
                if (callInfo.hasArgument()) {
                    method.invoke(target, callInfo.getArgument(), callback);
                } else {
                    method.invoke(target, callback);
                }
                // With a callback, the result reaches the page later through its functions, so the
                // immediate return is empty.
                return "";
            }

            Object object;
            if (callInfo.hasArgument()) {
                object = method.invoke(target, callInfo.getArgument());
            } else {
                object = method.invoke(target);
            }
            // A null result, which includes every void method, gives an empty string.
            return object == null ? "" : object.toString();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

            String errMsg;
            // Reports the message of the exception thrown inside the invoked method, prefixed with
            // the method name.
            if (e.getTargetException() != null) {
                errMsg = new StringBuffer().append("Call failed [ " + callInfo.getMethodName() + " ]：").append(e.getTargetException().getMessage()).toString();

            } else {
                errMsg = String.format("Call failed：The parameter of \"%s\" in Java is invalid.", callInfo.getMethodName());
            }
            showError(errMsg);
            return errMsg;

        } catch (Exception e) {
            // Other reflection failures, such as an argument the method cannot accept, are
            // reported with their localized message.
            e.printStackTrace();
            String errMsg = new StringBuffer().append("Call failed [ " + callInfo.getMethodName() + " ]：").append(e.getLocalizedMessage()).toString();
            showError(errMsg);
            return errMsg;
        }
    }

    /**
     * Implemented by the owner to run a script in the page.
     */
    public interface JavascriptListenser {
        void evaluateJavascript(String param);
    }

    /**
     * Does nothing unless MetaWebView.debugEnabled is set; the callers still return the message
     * either way.
     */
    public final void showError(String errString) {
        if (MetaWebView.debugEnabled) {
            listener.evaluateJavascript(String.format("alert('%s')", "Error: " + errString));
        }
    }
}
