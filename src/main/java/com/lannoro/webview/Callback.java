package com.lannoro.webview;

/**
 * 回调函数
 *
 * @param <T> 回调数据类型
 */
public interface Callback<T> {

    /**
     * 成功时的回调，返回数据
     *
     * @param arg 返回的数据
     */
    void success(T arg);

    /**
     * 失败时的回调，返回失败信息
     *
     * @param msg 错误信息
     */
    void fail(T msg);
}
