/*
 * Simulates a reward video with a non-cancelable dialog and a ten-second countdown driven by a
 * Handler. showAd runs the base checks, asks the server for an order and opens the dialog only
 * after the order succeeds. When the countdown reaches zero the reward callbacks fire, the close
 * button appears and the order is checked with the server. leave_time, the two views and the
 * handler are shared between the dialog code and handleMessage, and onDestroy drops any pending
 * tick.
 */
package com.soldetix.unionsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldetix.init.utils.LogUtil;
import com.soldetix.unionsdk.bean.OrderBean;

/**
 * 类描述: 激励视频广告（测试弹窗倒计时模拟播放）
 */
public class GdRewardVideoAd extends GdBaseRewardVideoAd {
    private TextView tv_leave_time;
    private Button test_close_button;


    /**
     * An empty base result implies a non-null listener, which is why only the failure branch needs
     * a null guard; every failure is reported with code -1.
     */
    public String loadAd(Activity activity, RewardVideoLoadListener listener) {
        String result = super.loadAd(activity, listener);
        if (TextUtils.isEmpty(result)) {
            listener.onAdLoadSuccess();
        } else {
            if (listener != null)
                listener.onAdLoadFailed(-1, result);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none arrive after teardown and touch the dialog's
        // views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns once the checks finish. The dialog opens later, only after the order is created; an
     * order failure is reported to the listener's onAdFailed.
     */
    public String showAd(Activity activity, OrderBean bean, RewardVideoListener listener) {
        // Base failures go to onAdFailed with -1 and the same text is returned; on success the
        // empty string only means the order request was sent.
        String result = super.showAd(activity, bean, listener);

        //参数校验通过后先请求rewardAd?act=order生成订单，成功后再展示广告
        if (TextUtils.isEmpty(result)) {
            createOrder(bean, new CallBack() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("call GdRewardVideoAd.createOrder method, msg:" + result);

                    // Opens the dialog on the activity the base showAd stored.
                    showAd(gameActivity);
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtil.e("call GdRewardVideoAd.onFailed method, errorCode:" + code + ", errorMsg:" + msg);
                    rewardVideoListener.onAdFailed(code, msg);
                }
            });
        } else {
            if (listener != null)
                listener.onAdFailed(-1, result);
        }
        return result;
    }

    /**
     * Resolves the layout and both view ids by name from the host app's resources at run time. The
     * close button stays hidden until the countdown ends, and the dialog cannot be cancelled, so
     * only that button closes it.
     */
    private void showAd(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        View viewLink = View.inflate(activity, activity.getResources().getIdentifier("test_video_dialog", "layout", activity.getPackageName()), null);
        builder.setView(viewLink);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        rewardVideoListener.onAdPresent();

        test_close_button = viewLink.findViewById(activity.getResources().getIdentifier("test_close_button", "id", activity.getPackageName()));
        test_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭
                dialog.dismiss();
                handler.removeCallbacksAndMessages(null);
                rewardVideoListener.onAdDismissed();
            }
        });
        test_close_button.setVisibility(View.GONE);
        viewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardVideoListener.onAdClick();
            }
        });
        tv_leave_time = viewLink.findViewById(activity.getResources().getIdentifier("test_leave_time", "id", activity.getPackageName()));
        // Reset on each show; the first tick comes one second later, so the label keeps its layout
        // text until then.
        leave_time = 10;
        //开始倒计时
        handler.sendEmptyMessageDelayed(SHOW_AD_LEAVE, 1000);
    }

    /**
     * 判断服务器是否标记成功，失败
     */
    private void checkOrder() {
        checkOrder(new CallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("call GdRewardVideoAd.checkOrder method, msg:" + result);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("call GdRewardVideoAd.onFailed method, errorCode:" + code + ", errorMsg:" + msg);
            }
        });
    }

    private static final int SHOW_AD_LEAVE = 1000;
    private int leave_time = 10;
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace from 10: each tick decrements first, so ticks one to nine show 9 down to 1 and
            // reschedule. The tenth tick, about ten seconds in, reaches 0 and finishes: it reveals
            // the close button, fires onAdReward then onVideoComplete, and confirms the order.
            if (msg.what == SHOW_AD_LEAVE) {
                leave_time--;
                if (leave_time > 0) {
                    handler.sendEmptyMessageDelayed(SHOW_AD_LEAVE, 1000);
                    tv_leave_time.setText("奖励发送还有" + leave_time + "秒");
                } else {
                    //按钮显示
                    test_close_button.setVisibility(View.VISIBLE);
                    tv_leave_time.setText("激励视频观看完毕！");
                    //播放完毕
                    rewardVideoListener.onAdReward();
                    rewardVideoListener.onVideoComplete();

                    checkOrder();

                }
            }
        }
    };
}
