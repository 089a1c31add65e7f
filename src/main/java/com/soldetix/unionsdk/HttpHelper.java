/*
 * Posts JSON bodies over HTTP on a shared pool of four worker threads. getInstance creates the
 * pool and the single instance together under a class lock. postJson queues each request on that
 * pool and returns at once; the response body or error is only written to the log.
 */
package com.soldetix.unionsdk;

import android.os.Handler;

import com.soldetix.init.utils.LogUtil;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述: 异步并发：利用线程池发送请求。
 */
public class HttpHelper {
    /**
     * Assigned before httpHelper inside the same lock, and both are volatile, so any caller that
     * sees a non-null instance also sees the pool.
     */
    private static volatile ExecutorService fixedThreadPool;
    private static volatile HttpHelper httpHelper = null;

    public static HttpHelper getInstance() {
        if (httpHelper == null) {
            synchronized (HttpHelper.class) {
                if (httpHelper == null) {
                    fixedThreadPool = Executors.newFixedThreadPool(4);
                    httpHelper = new HttpHelper();
                }
            }
        }
        return httpHelper;
    }

    /**
     * With four threads, a fifth concurrent request waits in the pool's queue until a worker is
     * free.
     */
    public void postJson(Handler handler, final String postUrl, final String postJson) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(postUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "keep-Alive");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.connect();
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(postJson.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    outputStream.close();
                    int responseCode = connection.getResponseCode();
                    LogUtil.i("responseCode = " + responseCode);
                    // Only a 200 reply has its body read, one char at a time through a UTF-8
                    // reader; any other code logs the status code and message instead.
                    if (responseCode == 200) {
                        InputStreamReader is = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                        StringBuilder response = new StringBuilder();
                        int c;
                        while ((c = is.read()) != -1) {
                            response.append((char) c);
                        }
                        LogUtil.i("请求结果 = " + response.toString());
                        is.close();
                        LogUtil.i("【request url:" + postUrl + "\n request:" + postJson + "\n response:" + response.toString() + "】");
                    } else {
                        LogUtil.e("【request url:" + postUrl + "\n request:" + postJson + "\n response error code:" + connection.getResponseCode()
                                + ",error msg:" + connection.getResponseMessage() + "】");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs on every path, including exceptions, to release the connection.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Private so instances only come from getInstance, which also creates the pool postJson relies
     * on.
     */
    private HttpHelper() {
    }
}
