/*
 * No-argument callback used to tell the game about a logout or an invalid login.
 */
package com.soldetix.init.utils;

/**
 * 退出回调
 */
public interface LogoutCallbackListener {
    void callback();
}
