/*
 * Shared checks and server calls behind the reward-video flow. loadAd and showAd check the
 * caller's input and login state; they return an empty string when every check passes, or else a
 * message naming the first failure. createOrder asks the server for an order and stores its
 * billno. checkOrder saves that billno in shared preferences, reports it to the server and clears
 * it once the server answers, so a billno left behind by an unanswered check is replayed by budan
 * on the next loadAd. Results arrive through CallBack, and many failures are also shown as a long
 * toast.
 */
package com.soldetix.unionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.ApiLogUtils;
import com.soldetix.init.utils.CallbackListener;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.unionsdk.bean.OrderBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class GdBaseRewardVideoAd {
    //点击间隔
    private static final long CLICK_INTERVAL = 1000;
    //上一次点击时间
    private static long lastClickTime;

    protected Activity gameActivity;
    protected RewardVideoLoadListener rewardVideoLoadListener;
    protected RewardVideoListener rewardVideoListener;
    //rewardAd?act=order接口返回的billno值
    protected String billno;

    /**
     * Stores the activity and listener before any check, so later network callbacks toast on this
     * activity even when loadAd itself fails. Checks run in a fixed order and the first failure's
     * message is returned; a null activity returns without a toast because showToast needs one.
     */
    protected String loadAd(Activity activity, RewardVideoLoadListener listener) {
        LogUtil.i("cp call GdBaseRewardVideoAd.loadAd method start, activity:" + activity + ",listener:" + listener);
        this.rewardVideoLoadListener = listener;
        this.gameActivity = activity;
        String result = "";
        //本地判断
        if (activity == null) {
            result = "activity不能为空!";
            return result;
        }
        if (listener == null) {
            result = "RewardVideoLoadListener不能为空!";
            showToast(activity, result);
            LogUtil.i("cp call GdBaseRewardVideoAd.loadAd method end, result:" + result);
            return result;
        }
        // Within 1000 ms of the last accepted call this fails without a toast; a rejected call
        // does not move the window forward.
        if (isFastClick()) {
            result = "点击过快!";
            return result;
        }
        //1.判断用户登录，未登录，直接返回用户未登录提示语
        UserInfoBean userInfoBean = GdInit.userInfoBean;
        // A uid of 0 is treated the same as having no user info, that is, not logged in.
        if (userInfoBean == null || userInfoBean.getUid() == 0) {
            result = "请登录后再请求广告!";
            showToast(activity, result);
            return result;
        }
        //2.如果有sp保留未完成的订单，则提示，“补单操作”
        String billno = GdInit.sharedPreferences.getString("billno", "");
        if (!TextUtils.isEmpty(billno)) {
            result = "检查到调单，正在补单!";
            showToast(activity, result);
            //补单
            budan(billno);
        }

        LogUtil.i("cp call GdBaseRewardVideoAd.loadAd method end, result:" + result);
        return result;
    }

    /**
     * Checks input in the same style as loadAd and likewise stores activity and listener first. It
     * applies no fast-click guard and makes no server call, leaving order creation to the subclass
     * once the empty result comes back.
     */
    protected String showAd(Activity activity, OrderBean orderBean, RewardVideoListener listener) {
        LogUtil.i("cp call GdBaseRewardVideoAd.showAd method start, activity:" + activity + ",listener:" + listener + ", orderBean:" + orderBean);
        this.rewardVideoListener = listener;
        this.gameActivity = activity;
        String result = "";
        //0.本地判断
        if (activity == null) {
            result = "activity不能为空!";
            return result;
        }
        if (listener == null) {
            result = "RewardVideoListener不能为空!";
            showToast(activity, result);
            return result;
        }
        if (orderBean == null) {
            result = "OrderBean不能为空!";
            showToast(activity, result);
            return result;
        }
        //1.判断用户登录，未登录，直接返回用户未登录提示语
        UserInfoBean userInfoBean = GdInit.userInfoBean;
        if (userInfoBean == null || userInfoBean.getUid() == 0) {
            result = "请登录后再请求广告!";
            showToast(activity, result);
            return result;
        }
        //3.cp传参数，cp_order_id，notify_url，player_id，server_id等字段是否正确。
        String cp_order_id = orderBean.getCp_order_id();
        String notify_url = orderBean.getNotify_url();
        String player_id = orderBean.getPlayer_id();
        String server_id = orderBean.getServer_id();
        if (TextUtils.isEmpty(cp_order_id)) {
            result = "cp_order_id参数不能为空!";
            showToast(activity, result);
            return result;
        }
        if (TextUtils.isEmpty(notify_url)) {
            result = "notify_url参数不能为空!";
            showToast(activity, result);
            return result;
        }
        if (TextUtils.isEmpty(player_id)) {
            result = "player_id参数不能为空!";
            showToast(activity, result);
            return result;
        }
        if (TextUtils.isEmpty(server_id)) {
            result = "server_id参数不能为空!";
            showToast(activity, result);
            return result;
        }

        LogUtil.i("cp call GdBaseRewardVideoAd.showAd method end, result:" + result);
        return result;
    }

    /**
     * Relies on the orderBean fields that showAd has already checked and on a logged-in user,
     * since userInfoBean is dereferenced directly. The four caller fields are URL-encoded, while
     * uid and tgid are appended as they are.
     */
    protected void createOrder(OrderBean orderBean, CallBack orderListener) {
        LogUtil.i("cp call GdBaseRewardVideoAd.createOrder method start, orderBean:" + orderBean + ", orderListener:" + orderListener);
        //调用rewardAd?act=order，传tgid，uid等订单参数
        String params = "&cp_order_id=" + URLEncoder.encode(orderBean.getCp_order_id())
                + "&notify_url=" + URLEncoder.encode(orderBean.getNotify_url())
                + "&player_id=" + URLEncoder.encode(orderBean.getPlayer_id())
                + "&server_id=" + URLEncoder.encode(orderBean.getServer_id())
                + "&uid=" + GdInit.userInfoBean.getUid()
                + "&tgid=" + GdInit.topGameId;

        // The anonymous Handler binds to the calling thread's Looper, so the reply is handled on
        // that thread. msg.what 0 means a response body arrived; any other value is reported as a
        // network failure with code -2. In a body, server code 0 yields data.billno, any other
        // code is passed to onFailed unchanged, and unparseable JSON gives -1.
        com.soldetix.init.utils.HttpHelper.getInstance().post(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.obj.toString();
                if (msg.what == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            jsonObject = jsonObject.optJSONObject("data");
                            billno = jsonObject.optString("billno");

                            LogUtil.i("cp call GdBaseRewardVideoAd.createOrder method end, success, billno:" + billno);

                            orderListener.onSuccess(billno);
                            return;
                        } else {
                            result = "系统繁忙，请稍后再试!" + code;
                            orderListener.onFailed(code, result);
                            showToast(gameActivity, result);
                        }
                    } catch (JSONException e) {
                        result = "解析生成广告订单数据异常!" + e.getMessage();
                        orderListener.onFailed(-1, result);
                        showToast(gameActivity, result);
                    }
                    return;
                }
                result = "网络异常，请检查网络!";
                orderListener.onFailed(-2, result);
                showToast(gameActivity, result);
            }
        }, "rewardAd?act=order", params);
    }

    /**
     * 补单操作
     *
     * @param billno
     */
    protected void budan(String billno) {
        LogUtil.i("call GdBaseRewardVideoAd.budan method start, billno:" + billno);
        this.billno = billno;
        checkOrder(new CallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("call GdBaseRewardVideoAd.budan.onSuccess method end, msg:" + result);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("cp GdBaseRewardVideoAd.budan.onFailed method end, errorCode:" + code + ", errorMsg:" + msg);
            }
        });
    }

    /**
     * 检查订单
     */
    protected void checkOrder(CallBack checkOrderListener) {
        LogUtil.i("call GdBaseRewardVideoAd.checkOrder method start, billno:" + billno);
        String params = "&billno=" + billno;
        //调用rewardAd?act=checkOrder，传billno；请求前先把billno存到sp，成功返回后清除
        if (!TextUtils.isEmpty(billno)) {
            GdInit.sharedPreferences.edit()
                    .putString("billno", billno)
                    .apply();
            com.soldetix.init.utils.HttpHelper.getInstance().post(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String result = msg.obj.toString();
                    if (msg.what == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                LogUtil.i("call GdBaseRewardVideoAd.checkOrder method end, success");
                                checkOrderListener.onSuccess("");
                            } else {
                                result = "系统繁忙，请稍后再试!!" + code;
                                checkOrderListener.onFailed(code, result);
                                showToast(gameActivity, result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = "解析check广告订单数据异常!" + e.getMessage();
                            checkOrderListener.onFailed(-3, result);
                            showToast(gameActivity, result);
                        }
                        //清除billno
                        GdInit.sharedPreferences.edit()
                                .putString("billno", "")
                                .apply();
                        return;
                    }
                    result = "网络异常，请检查网络!";
                    checkOrderListener.onFailed(-2, result);
                    showToast(gameActivity, result);
                }
            }, "rewardAd?act=checkOrder", params);
        }
    }

    protected void onDestroy() {
        LogUtil.i("call GdBaseRewardVideoAd.onDestroy method");
    }

    /**
     * Skips a null or finishing activity and empty messages; posting through runOnUiThread lets
     * callbacks on any thread show the toast.
     */
    protected void showToast(Activity activity, String msg) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(msg))
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Example: after a call accepted at t=5000 ms, a call at 5600 returns true and leaves
     * lastClickTime at 5000. A call at 6000 (difference 1000, not below the interval) then returns
     * false and moves it to 6000.
     */
    protected static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < CLICK_INTERVAL) {
            return true;
        } else {
            lastClickTime = currentTime;
        }
        return false;
    }


    /**
     * 上报sdk log
     */
    protected void reportLogToServer(String ua, String msg, CallbackListener listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("androidId", GdInit.infoBean.getAndroidId());
            jsonObject.put("androidVersion", android.os.Build.VERSION.RELEASE);
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("carrier", android.os.Build.MANUFACTURER);
            jsonObject.put("msg", msg);
            ApiLogUtils apiLogUtils = ApiLogUtils.getInstance();
            apiLogUtils.postApiLog(ua, jsonObject.toString(), "", apiLogUtils.getNowTime(), apiLogUtils.getNowTime(), "200", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Internal result channel: createOrder passes the billno to onSuccess and checkOrder passes an
     * empty string. onFailed receives either the server code or a local one (-1, -2, -3).
     */
    protected interface CallBack {
        void onSuccess(String result);

        void onFailed(int code, String msg);
    }

    /**
     * Every method has an empty body, so a caller overrides only the events it needs;
     * GdRewardVideoAd.loadAd calls onAdLoadSuccess and onAdLoadFailed.
     */
    public static abstract class RewardVideoLoadListener {
        public RewardVideoLoadListener() {

        }

        /**
         * 广告位资源加载成功
         */
        public void onAdLoadSuccess() {
        }

        /**
         * 广告位资源加载失败
         */
        public void onAdLoadFailed(int code, String msg) {
        }

        /**
         * loadAd的额外返回数据
         *
         * @param s 扩展字段
         * @param o 扩展参数
         */
        public void onAdExtendMethod(String s, String o) {
        }

    }

    /**
     * Same empty-default pattern. GdRewardVideoAd fires onAdPresent when the dialog opens,
     * onAdReward then onVideoComplete when the countdown ends, onAdClick and onAdDismissed from
     * the dialog, and onAdFailed for check or order failures.
     */
    public static abstract class RewardVideoListener {
        public RewardVideoListener() {
        }

        /**
         * 激励视频广告曝光回调 开始播放
         */
        public void onAdPresent() {
        }

        /**
         * 激励视频广告被点击回调
         */
        public void onAdClick() {
        }

        /**
         * 视频播放完毕
         */
        public void onVideoComplete() {
        }

        /**
         * 激励视频广告关闭回调
         */
        public void onAdDismissed() {
        }

        /**
         * 激励视频奖励回调（游戏应该在此下发奖励）
         */

        public void onAdReward() {
        }

        /**
         * 广告请求失败,以及各种播放错误
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        public void onAdFailed(int code, String msg) {
        }

        /**
         * showAd的额外返回数据
         *
         * @param s 扩展字段
         * @param o 扩展参数
         */
        public void onAdExtendMethod(String s, String o) {
        }

    }
}
