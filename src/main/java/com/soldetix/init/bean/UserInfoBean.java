/*
 * Immutable user record holding only the numeric uid that the server returned.
 */
package com.soldetix.init.bean;

/**
 * 服务端返回的用户信息
 */
public class UserInfoBean {
    private int uid;

    public UserInfoBean(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }
}
