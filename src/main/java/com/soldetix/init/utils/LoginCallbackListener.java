/*
 * Callback the game supplies to receive the LoginInfoBean when a login completes.
 */
package com.soldetix.init.utils;

import com.soldetix.init.bean.LoginInfoBean;

/**
 * 登录回调
 */
public interface LoginCallbackListener {
    void callback(LoginInfoBean loginInfoBean);
}
