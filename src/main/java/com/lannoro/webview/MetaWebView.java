/*
 * A WebView that exposes an InnerJavascriptInterface to page script as MetaBridge and pushes
 * Message objects into the page. Outgoing messages are serialized with Gson and escaped into a
 * single-quoted script literal. That literal is passed to _handleMetaMessage on the page object
 * named by bridgeName. Messages sent before onPageFinished are also kept in pendingMessages and
 * replayed there; afterwards the list is null. All script runs on the main thread, and calls from
 * other threads, including bridge callbacks, are posted through handler.
 */
package com.lannoro.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于 WebView 封装的自定义 WebView
 */
public class MetaWebView extends WebView {

    // WebView 对应的 js 对象名
    public static String bridgeName = "meta";

    // 是否允许开启调试
    public static boolean debugEnabled;

    // 主线程 Handler，用于在主线程执行脚本
    public Handler handler = new Handler(Looper.getMainLooper());

    // 等待队列中的消息体
    public List<Message> pendingMessages = new ArrayList<Message>();

    // Json 序列化实例
    public Gson codec = new Gson();

    // javaScript 交互响应器
    public InnerJavascriptInterface bridge = new InnerJavascriptInterface(new InnerJavascriptInterface.JavascriptListenser() {
        // Script from the bridge goes through this view's evaluateJavascript, which moves it onto
        // the main thread.
        @Override
        public void evaluateJavascript(String param) {
            MetaWebView.this.evaluateJavascript(param);
        }
    });

    // region ##### 构造函数开始 #########################################

    public MetaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor applies the settings and registers the bridge, so the bridge exists
        // before any page loads.
        initSettings();
    }

    public MetaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public MetaWebView(Context context) {
        super(context);
        initSettings();
    }

    // endregion #######################################################


    // region ##### 对外公开方法开始 #########################################

    /**
     * 设置 webView 是否允许调试
     *
     * @param enabled true 表示支持，false 表示不支持
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        // WebView's own debugging switch needs API 19. The static debugEnabled is set on every
        // version and enables the bridge's error alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
        MetaWebView.debugEnabled = enabled;
    }

    /**
     * 设置 webView 对应的 js 对象名
     *
     * @param bridgeName js 对象名
     */
    public static void setWebJavaScriptBridgeObject(String bridgeName) {
        // Static, so it applies to every instance and to all messages dispatched afterwards.
        MetaWebView.bridgeName = bridgeName;
    }

    @Override
    public void destroy() {
        super.removeJavascriptInterface("MetaBridge");
        setJavaScriptInterface(null);
        super.destroy();
    }

    // endregion #######################################################

    // region #####  供 WebView 对象间相互调用方法开始 #############################################

    /**
     * 设置供 js 调用的 java 对象
     *
     * @param jsObj 供 js 调用的 java 对象
     */
    @Keep
    public void setJavaScriptInterface(Object jsObj) {
        // Null is ignored, so a target once set can be replaced but not cleared.
        if (jsObj != null) {
            bridge.setTarget(jsObj);
        }
    }

    /**
     * 注册 js 交互桥梁
     */
    @Keep
    public void registerScriptBridge() {
        // The constructor already registers the bridge; this adds it again after
        // unregisterScriptBridge.
        super.addJavascriptInterface(bridge, "MetaBridge");
    }


    /**
     * 取消注册 js 交互桥梁
     */
    @Keep
    public void unregisterScriptBridge() {
        super.removeJavascriptInterface("MetaBridge");
    }


    /**
     * 向 webView 发送消息
     *
     * @param handlerId 回调 handerId
     * @param data      数据
     */
    @Keep
    public void send(String handlerId, Object data) {
        send(new Message(handlerId, data));
    }

    /**
     * 向 webview 中发送消息，页面加载完毕前同时将消息存入等待队列
     *
     * @param message 需要发送的消息
     */
    @Keep
    public void send(Message message) {
        // Queued first, then dispatched at once. Before onPageFinished the message goes out now
        // and again on replay; after it, queueMessage stores nothing.
        if (message == null) return;
        queueMessage(message);
        dispatchMessage(message);
    }

    /**
     * 通过 js 语句执行方法
     *
     * @param script javascript 脚本
     */
    @Keep
    public void evaluateJavascript(final String script) {
        this.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                executeScript(script);
            }
        });
    }

    /**
     * 当页面加载完毕时，将等待队列中的消息体按照顺序发送出去
     */
    @Keep
    public synchronized void onPageFinished() {
        // Replays at most once, because the list is set to null afterwards, which also stops
        // queueMessage from storing anything.
        if (pendingMessages != null) {
            for (Message message : pendingMessages) {
                dispatchMessage(message);
            }
            pendingMessages = null;
        }
    }

    // endregion  ########################################################

    // region #### 内部实例化参数和方法 ##########################################

    public final void queueMessage(Message message) {
        // Null after onPageFinished, so later messages are not kept.
        if (pendingMessages != null) {
            pendingMessages.add(message);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Text autosizing is used from API 19; older versions get the normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // Registered under the fixed name MetaBridge, which destroy and unregisterScriptBridge
        // also use. bridgeName only names the page object that receives messages.
        super.addJavascriptInterface(bridge, "MetaBridge");
    }

    /**
     * 发送消息
     *
     * @param message 发送消息
     */
    public final void dispatchMessage(Message message) {
        String messageJson = codec.toJson(message);
        // Escapes for a single-quoted JavaScript literal that reads back as the original JSON. A
        // backslash followed by anything but u, t, r or n becomes three backslashes, so Gson's \"
        // turns into \\\", which evaluates back to \".
        messageJson = messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // Unescaped double quotes become \", e.g. {"handlerId":"h1","data":"x"} becomes
        // {\"handlerId\":\"h1\",\"data\":\"x\"}. The lookbehind needs a preceding character, which
        // the message's opening brace provides.
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        // Unescaped single quotes are escaped so they cannot close the literal.
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(')", "\\\\'");
        // URLEncoder encodes the percent sign, so %7B, %7D and %22 in the text become %257B, %257D
        // and %2522.
        messageJson = messageJson.replaceAll("%7B", URLEncoder.encode("%7B"));
        messageJson = messageJson.replaceAll("%7D", URLEncoder.encode("%7D"));
        messageJson = messageJson.replaceAll("%22", URLEncoder.encode("%22"));
        // With the default bridgeName this gives
        // meta._handleMetaMessage('{\"handlerId\":\"h1\",\"data\":\"x\"}');
        final String javascriptCommand = String.format("%s._handleMetaMessage('%s');", bridgeName, messageJson);
        evaluateJavascript(javascriptCommand);
    }

    /**
     * 通过 js 语句在 webView 中执行方法
     *
     * @param script javasript 语句
     */
    public final void executeScript(String script) {
        // evaluateJavascript exists from API 19; older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            runScriptWithCallback(this, script, null);
        } else {
            super.loadUrl("javascript:" + script);
        }
    }


    /**
     * Reaches WebView's two-argument evaluateJavascript through evaluateJavascriptSuper; callback
     * may be null when the result is not needed.
     */
    public static void runScriptWithCallback(MetaWebView webView, String script, ValueCallback callback) {
        webView.evaluateJavascriptSuper(script, callback);
    }

    private void evaluateJavascriptSuper(String script, ValueCallback callback) {
        super.evaluateJavascript(script, callback);
    }

    public final void runOnMainThread(Runnable runnable) {
        // Runs inline on the main thread; otherwise it posts to handler, so the script runs later
        // and the caller does not wait.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    // endregion   ####################################################
}
