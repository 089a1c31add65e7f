/*
 * Holds the SDK's process-wide state in static fields and fills most of it from the app's context
 * and manifest meta-data. init must run before anything that reads these fields: HttpHelper builds
 * every request URL from serverUrl, and PushSdk keeps its token through sharedPreferences. init
 * does not touch userInfoBean or appLogoutListener.
 */
package com.soldetix.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.soldetix.init.bean.DeviceInfoBean;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LogoutCallbackListener;

/**
 * SDK 公共数据，Init.appCreate 最先调用 init 初始化。
 */
public class GdInit {
    /**
     * Private preference file "gdsdk". It stays null until init runs, so reading it before then
     * throws a NullPointerException.
     */
    public static SharedPreferences sharedPreferences;
    //登录失效或登出时通知游戏的回调
    public static LogoutCallbackListener appLogoutListener;
    //登录后服务端返回的用户信息，登出后为null
    public static UserInfoBean userInfoBean;
    //设备信息
    public static DeviceInfoBean infoBean;
    //游戏id，读取meta-data GD_TOP_GAME_ID
    public static int topGameId;
    //SDK服务端地址，读取meta-data GD_SERVER_URL
    public static String serverUrl;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences("gdsdk", Context.MODE_PRIVATE);
        infoBean = new DeviceInfoBean(context);
        // Never null: a missing package or absent meta-data gives an empty Bundle, where getInt
        // yields 0 and getString yields null, so topGameId becomes 0 and serverUrl null.
        Bundle metaData = getApplicationMataData(context);
        topGameId = metaData.getInt("GD_TOP_GAME_ID");
        serverUrl = metaData.getString("GD_SERVER_URL");
        LogUtil.i("call GdInit.init method, topGameId:" + topGameId + ", serverUrl:" + serverUrl);
    }

    //获取application的meta-data
    public static Bundle getApplicationMataData(Context context) {
        try {
            // GET_META_DATA is required here; without it the returned metaData is left null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getApplicationMataData exception:" + e.toString());
        }
        return new Bundle();
    }
}
