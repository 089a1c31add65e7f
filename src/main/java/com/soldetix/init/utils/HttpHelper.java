/*
 * Sends form-encoded POSTs to the SDK server on a four-thread pool and hands each outcome back
 * through a caller's Handler. post reads GdInit.serverUrl at call time, so init must have run
 * first, and a later change to serverUrl affects only later requests. The worker writes params as
 * UTF-8, maps the reply to a what code and text, logs them, and posts a Message to the handler.
 * Results therefore arrive in completion order, not call order.
 */
package com.soldetix.init.utils;

import android.os.Handler;

import com.soldetix.init.GdInit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述: 向SDK服务端发送表单请求，结果通过Handler返回：what 0 成功（obj 为返回内容），1 网络状态出错，
 * 2 请求失败（服务端返回错误状态）；obj 不为null。
 */
public class HttpHelper {
    private static HttpHelper httpHelper = null;
    /**
     * Shared by all callers: at most four requests run at once, and further ones wait in the
     * queue.
     */
    private final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(4);

    public static synchronized HttpHelper getInstance() {
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
        }
        return httpHelper;
    }

    private HttpHelper() {
    }

    /**
     * @param handler 接收结果的Handler
     * @param action  接口名，拼接在服务端地址后
     * @param params  表单参数
     */
    public void post(final Handler handler, final String action, final String params) {
        // Plain concatenation with no separator added, so serverUrl must already end with the
        // slash before the action name.
        final String postUrl = GdInit.serverUrl + action;
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int what;
                String result;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(postUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(params.getBytes(StandardCharsets.UTF_8));
                    outputStream.close();
                    int responseCode = connection.getResponseCode();
                    // Only 200 counts as success. Any other code, even 201 or 204, becomes what 2,
                    // and the body is not read.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        what = 0;
                        result = read(connection.getInputStream());
                    } else {
                        what = 2;
                        result = "response error code:" + responseCode;
                    }
                } catch (IOException e) {
                    what = 1;
                    result = "network error:" + e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                LogUtil.i("【request url:" + postUrl + "\n request:" + params + "\n response:" + result + "】");
                // Runs after the finally block, so the connection is already closed when the
                // handler gets the result. The handler must not be null.
                handler.sendMessage(handler.obtainMessage(what, result));
            }
        });
    }

    /**
     * Drains the stream in 1 KB chunks and decodes all the bytes together as UTF-8. A multi-byte
     * character split across two chunks therefore still decodes correctly.
     */
    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
