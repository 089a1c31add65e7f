/*
 * Receives HttpHelper's outcome: code 0 for success, 1 for a network error, 2 for a non-200 reply,
 * each with text.
 */
package com.soldetix.init.utils;

/**
 * 请求结果回调，code 为 HttpHelper 的 what（0 成功）
 */
public interface CallbackListener {
    void callback(int code, String msg);
}
