/*
 * Lazily created singleton that gives the app a push token and uploads it together with the user's
 * uid. init reuses the token stored under "push_token" in GdInit's preferences. When none is
 * stored, it creates a random UUID and saves it, so the token stays the same across starts.
 * GdInit.init must run first, because sharedPreferences is read here.
 */
package com.soldetix.unionsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.soldetix.init.GdInit;
import com.soldetix.init.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 类描述: 推送注册。没有推送服务时，推送id在首次初始化时生成并保存在sp中。
 */
public class PushSdk {
    private static PushSdk sdk = null;
    private String regToken;

    private PushSdk() {
    }

    public static synchronized PushSdk getSdk() {
        if (sdk == null) {
            sdk = new PushSdk();
        }
        return sdk;
    }

    public void init(Context context) {
        regToken = GdInit.sharedPreferences.getString("push_token", "");
        // True both when the key is missing, giving the default "", and when an empty value was
        // stored.
        if (TextUtils.isEmpty(regToken)) {
            regToken = UUID.randomUUID().toString();
            GdInit.sharedPreferences.edit().putString("push_token", regToken).apply();
        }
        LogUtil.i("call PushSdk.init method, token:" + regToken);
    }

    //将推送id与用户uid上传到服务端
    public void sendRegTokenToServer(Activity activity) {
        // Needs a logged-in user, since the uid is read from GdInit.userInfoBean. A JSON error is
        // only logged, and nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", GdInit.userInfoBean.getUid());
            jsonObject.put("token", regToken);
            HttpHelper.getInstance().postJson(null, GdInit.serverUrl + "push?act=regToken", jsonObject.toString());
        } catch (JSONException e) {
            LogUtil.e("sendRegTokenToServer exception:" + e.toString());
        }
    }
}
