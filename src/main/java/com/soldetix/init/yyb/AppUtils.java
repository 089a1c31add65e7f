/*
 * Tracks the activity last reported as on top and shows long toasts through it on the UI thread.
 * When no activity has been recorded, showToast quietly does nothing.
 */
package com.soldetix.init.yyb;

import android.app.Activity;
import android.widget.Toast;

/**
 * 当前游戏Activity与提示
 */
public class AppUtils {
    private static Activity curActivity;

    //ACTIVITY变成栈顶
    public static void updateActivity(Activity activity) {
        curActivity = activity;
    }

    public static Activity getCurActivity() {
        return curActivity;
    }

    //在UI线程显示提示
    public static void showToast(final String msg) {
        // Copied to a local so that a concurrent updateActivity cannot swap or null the target
        // between the null check and the posted Runnable.
        final Activity activity = curActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
