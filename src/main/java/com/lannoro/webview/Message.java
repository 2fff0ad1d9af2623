/*
 * Carries a handler id and a payload, which MetaWebView serializes with Gson and hands to the
 * page.
 */
package com.lannoro.webview;

import java.io.Serializable;

/**
 * WebView 消息体
 */
public class Message implements Serializable {

    /**
     * 回调函数 id
     */
    public String handlerId;

    /**
     * 传递的数据
     */
    public Object data;

    public Message() {

    }

    public Message(String handlerId, Object data) {
        this.handlerId = handlerId;
        this.data = data;
    }
}
