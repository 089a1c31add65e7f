/*
 * Reports one API call to the server's apiLog action through HttpHelper and passes the outcome to
 * an optional listener on the main thread. The report holds the user agent, the request, the
 * response, their two times and a status. One shared instance is created lazily under a lock.
 */
package com.soldetix.init.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 接口日志上报（apiLog）
 */
public class ApiLogUtils {
    private static ApiLogUtils apiLogUtils = null;

    public static synchronized ApiLogUtils getInstance() {
        if (apiLogUtils == null) {
            apiLogUtils = new ApiLogUtils();
        }
        return apiLogUtils;
    }

    /**
     * Pattern yyyy-MM-dd HH:mm:ss in the default time zone. It gives strings for the requestTime
     * and responseTime arguments.
     */
    public String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public void postApiLog(String ua, String request, String response, String requestTime, String responseTime,
                           String statusCode, final CallbackListener listener) {
        String params = "&ua=" + URLEncoder.encode(ua)
                + "&request=" + URLEncoder.encode(request)
                + "&response=" + URLEncoder.encode(response)
                + "&request_time=" + URLEncoder.encode(requestTime)
                + "&response_time=" + URLEncoder.encode(responseTime)
                + "&status=" + statusCode;
        // The Handler is bound to the main looper, so the listener runs on the UI thread even
        // though HttpHelper sends the request on a pool thread. With a null listener the result is
        // dropped.
        HttpHelper.getInstance().post(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.callback(msg.what, (String) msg.obj);
                }
            }
        }, "apiLog", params);
    }
}
