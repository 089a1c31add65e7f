/*
 * Mutable holder for a login result: a status code, which its note says is 0 on success, and the
 * login data as a JSON object. toString prints both for logging.
 */
package com.soldetix.init.bean;

import org.json.JSONObject;

/**
 * 登录结果，status 0 为成功，data 为登录数据
 */
public class LoginInfoBean {
    private int status;
    private JSONObject data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LoginInfoBean{status=" + status + ", data=" + data + "}";
    }
}
