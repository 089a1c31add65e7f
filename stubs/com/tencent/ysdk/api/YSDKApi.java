/*
 * Stand-in for the channel's sign-in, payment and anti-addiction service, which no registry
 * serves: only the members this SDK calls. Login keeps one signed-in account in memory; recharge
 * always answers unpaid (the user cancelled); the other calls keep what they are given, in the
 * public fields below, so a test can see what reached the service.
 */
package com.tencent.ysdk.api;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.UUID;

public class YSDKApi {
    private static UserLoginRet record;

    public static boolean autoLoginByYSDK;
    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener windowCloseListener;
    public static boolean antiAddictLogEnable = true;
    public static boolean antiAddictGameStarted;
    /** zoneId, zoneName, roleId, roleName of the last role report. */
    public static String[] lastRoleInfo;
    /** zoneId, saveValue, ysdkExtInfo of the last recharge. */
    public static String[] lastRecharge;
    public static byte[] lastRechargeIcon;
    public static AntiAddictRet lastAntiAddictExecute;
    public static Intent lastActivityResult;

    public static void init(boolean autoLogin) {
        autoLoginByYSDK = autoLogin;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        antiAddictLogEnable = enable;
    }

    public static void setAntiAddictGameStart() {
        antiAddictGameStarted = true;
    }

    /** Signs in the account of this platform and tells the user listener with flag 0. */
    public static void login(ePlatform platform) {
        // The real YSDK login hands off to the QQ or WeChat app and reports through OnLoginNotify
        // later. This stub signs in and notifies synchronously, inside the call.
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val;
        ret.open_id = "openid_" + platform.name().toLowerCase();
        ret.pf = "yyb_" + platform.name().toLowerCase();
        ret.pf_key = UUID.randomUUID().toString();
        ret.accessToken = UUID.randomUUID().toString();
        ret.payToken = UUID.randomUUID().toString();
        record = ret;
        notifyLogin();
    }

    /** Uses the kept account, or answers 3100 (not logged in) when there is none. */
    public static void autoLogin() {
        notifyLogin();
    }

    private static void notifyLogin() {
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    /** Fills ret with the kept account and returns its platform; ret.ret is 1 when there is none. */
    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.ret = 1;
            ret.flag = 3100;
            ret.platform = 0;
            ret.open_id = "";
            return 0;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
        return record.platform;
    }

    public static void logout() {
        record = null;
    }

    public static boolean switchUser(boolean useLaunchUser) {
        return record != null;
    }

    /** The cashier of this stand-in takes no money: the user always cancels. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExtInfo, PayListener listener) {
        lastRecharge = new String[]{zoneId, saveValue, ysdkExtInfo};
        lastRechargeIcon = resData;
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.flag = 4001;
        ret.ysdkExtInfo = ysdkExtInfo;
        listener.OnPayNotify(ret);
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long fight, long level, long createTime, HashMap<String, String> ext) {
        // Only the four strings are kept; fight, level, createTime and ext are dropped, whereas
        // YSDK reports them along with the role.
        lastRoleInfo = new String[]{zoneId, zoneName, roleId, roleName};
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        lastAntiAddictExecute = ret;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored and only the intent is kept, whereas YSDK uses
        // this result to finish a QQ or WeChat sign-in.
        lastActivityResult = data;
    }
}
