/*
 * Holds the YSDK setup state for this package: the app id, an auto-login flag, the login and
 * loading dialogs, an anti-addiction execution flag, a retry counter and the listener objects for
 * the SDK callbacks. Each value is read and written through a plain getter and setter pair, with
 * no validation or synchronization, so callers own the order of writes and reads. Only appId is
 * set at construction. Every other reference starts as null, and every flag or counter starts as
 * false or 0, until its setter runs.
 */
package com.soldetix.init.yyb;

import android.app.Dialog;
import android.content.Context;

import com.soldetix.init.GdInit;
import com.soldetix.init.utils.LoginCallbackListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;

/**
 * Yyb init params
 */
class YybParams {

    /**
     * Holds the app id, login options, dialogs and listeners for this package. The class is
     * package-private, so only code in com.soldetix.init.yyb can create or read it. appId is read
     * once in the constructor from the "YSDK_APPID" metadata entry, and setAppId can replace it
     * later.
     */
    private int appId;
    /**
     * Starts false, so auto-login stays off until setAutoLoginByYSDK(true) is called.
     */
    private boolean autoLoginByYSDK = false;

    private Dialog loginDialog;//Yyb login dialog
    private Dialog loadingDialog;
    /**
     * Starts false, and nothing in this class changes it except setAntiAddictExecuteState.
     */
    private boolean antiAddictExecuteState = false;
    /**
     * Counter starting at 0. The class never increments it, so any retry counting is done by
     * callers through the getter and setter.
     */
    private int againRequestTime = 0;

    /**
     * Null until set, so code that reads it must check for null before use.
     */
    private LoginCallbackListener loginCallbackListener;

    /**
     * Yyb callbacks *******************************/
    private AntiAddictListener antiAddictListener; //yyb anti addict call back
    /**
     * These listener fields stay null until their setters run. YsdkCallback implements all five
     * interfaces, so one instance of it can fill every slot.
     */
    private UserListener userListener;
    private BuglyListener buglyListener;
    private PayListener payListener;
    private AntiRegisterWindowCloseListener registerWindowCloseListener;

    protected YybParams(Context context) {
        // The context is used only for this metadata lookup and is not stored.
        appId = GdInit.getApplicationMataData(context).getInt("YSDK_APPID");
    }

    public LoginCallbackListener getLoginCallbackListener() {
        return loginCallbackListener;
    }

    public void setLoginCallbackListener(LoginCallbackListener loginCallbackListener) {
        this.loginCallbackListener = loginCallbackListener;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public boolean isAutoLoginByYSDK() {
        return autoLoginByYSDK;
    }

    public void setAutoLoginByYSDK(boolean autoLoginByYSDK) {
        this.autoLoginByYSDK = autoLoginByYSDK;
    }

    public Dialog getLoginDialog() {
        return loginDialog;
    }

    public void setLoginDialog(Dialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public boolean isAntiAddictExecuteState() {
        return antiAddictExecuteState;
    }

    public void setAntiAddictExecuteState(boolean antiAddictExecuteState) {
        this.antiAddictExecuteState = antiAddictExecuteState;
    }

    public UserListener getUserListener() {
        return userListener;
    }

    public void setUserListener(UserListener userListener) {
        this.userListener = userListener;
    }

    public BuglyListener getBuglyListener() {
        return buglyListener;
    }

    public void setBuglyListener(BuglyListener buglyListener) {
        this.buglyListener = buglyListener;
    }

    public PayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public AntiAddictListener getAntiAddictListener() {
        return antiAddictListener;
    }

    public void setAntiAddictListener(AntiAddictListener antiAddictListener) {
        this.antiAddictListener = antiAddictListener;
    }

    public AntiRegisterWindowCloseListener getRegisterWindowCloseListener() {
        return registerWindowCloseListener;
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener registerWindowCloseListener) {
        this.registerWindowCloseListener = registerWindowCloseListener;
    }

    public int getAgainRequestTime() {
        return againRequestTime;
    }

    public void setAgainRequestTime(int againRequestTime) {
        this.againRequestTime = againRequestTime;
    }

    @Override
    public String toString() {
        // Only appId and autoLoginByYSDK are printed; the dialogs, listeners, flag and counter are
        // left out of the string.
        return "YybParams{" +
                "appId=" + appId +
                ", autoLoginByYSDK=" + autoLoginByYSDK +
                '}';
    }
}
