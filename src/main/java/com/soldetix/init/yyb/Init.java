/*
 * Connects a game to YSDK for login, purchase checks, anti-addiction prompts and exit handling.
 * appCreate must run first, then activityCreate; every other method uses the static params object
 * and GdInit's shared preferences. Login either auto-logs in or shows a cached platform dialog,
 * and success flows from userLoginSuc into sdkLogin and then the game's callback. Purchases are
 * checked with the server through checkpay requests. Orders that are not yet confirmed are kept as
 * a JSON array in shared preferences under "orders_" plus the open id, and onLoginSucc checks them
 * again.
 */
package com.soldetix.init.yyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.HttpHelper;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;
import com.soldetix.unionsdk.PushSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * yyb init.
 */
public class Init {
    //参数对象
    protected static YybParams params;

    /**
     * 游戏app的oncreate方法，在这里初始化sdk所需要的数据
     * @param context
     */
    public static void appCreate(Context context) {
        // Every other method reads params and GdInit without a null check, so this must run before
        // activityCreate or any login, purchase or logout call.
        GdInit.init(context);
        params = new YybParams(context);
        LogUtil.i("call Init.appCreate method, " + params.toString());
    }

    /**
     * 游戏oncreate方法，在这里初始化ysdk功能
     * @param activity
     */
    public static void activityCreate(Activity activity) {
        // AppUtils.updateActivity records this activity as the current one; later dialogs, toasts
        // and the anti-addiction popup are built on AppUtils.getCurActivity().
        LogUtil.i("call Init.activityCreate method");
        //ACTIVITY变成栈顶
        AppUtils.updateActivity(activity);
        //ysdk初始化
        YSDKApi.init(params.isAutoLoginByYSDK());
        //设置ysdk各种监听的回调
        final YsdkCallback ysdkCallback = new YsdkCallback();
        // One YsdkCallback instance serves as all five listeners. They are stored in params first
        // so later code, such as the recharge call in checkPay, can fetch them from there.
        params.setBuglyListener(ysdkCallback);
        params.setUserListener(ysdkCallback);
        params.setPayListener(ysdkCallback);
        params.setAntiAddictListener(ysdkCallback);
        params.setRegisterWindowCloseListener(ysdkCallback);

        // Only four listeners are registered with YSDK here; the pay listener is not set globally
        // and is instead passed to each YSDKApi.recharge call.
        YSDKApi.setUserListener(params.getUserListener());
        YSDKApi.setBuglyListener(params.getBuglyListener());
        YSDKApi.setAntiAddictListener(params.getAntiAddictListener());
        YSDKApi.setAntiRegisterWindowCloseListener(params.getRegisterWindowCloseListener());

        YSDKApi.setAntiAddictLogEnable(false);

        PushSdk.getSdk().init(activity.getApplicationContext());

    }

    /**
     * 游戏登陆逻辑
     * @param activity
     * @param loginCallbackListener 登录成功回调接口
     */
    public static void gameLogin(Activity activity, LoginCallbackListener loginCallbackListener) {
        //保存登陆的回调接口
        params.setLoginCallbackListener(loginCallbackListener);
        //是否退出过游戏，没有就自动登陆
        if (!GdInit.sharedPreferences.getBoolean("isLogout", true)) {
            // isLogout defaults to true, so a fresh install or cleared storage shows the login
            // dialog. autoLogin is tried only after sdkLogin has written false and no logout has
            // written true since.
            LogUtil.i("call Init.gameLogin method, autoLogin");
            YSDKApi.autoLogin();
        } else {
            LogUtil.i("call Init.gameLogin method, showLogin");
            //显示登陆界面
            showLogin(activity);
        }
    }

    //显示SDK登陆界面
    public static void showLogin(Activity activity) {
        // The login dialog is cached in params and reused, so repeated calls never stack several
        // copies.
        Dialog loginDialog = params.getLoginDialog();
        //存在且正在显示，直接返回
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        //存在但是没显示。直接显示
        if (loginDialog != null) {
            loginDialog.show();
            return;
        }

        //不存在，新建一个登陆窗口
        View view = View.inflate(activity, R.layout.gdyyb_login_view, null);
        // Each button only starts YSDK login for its platform; the dialog stays open until
        // sdkLogin or closeLoginDialog cancels it.
        view.findViewById(R.id.gdyyb_wx_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSDKApi.login(ePlatform.WX);
            }
        });
        view.findViewById(R.id.gdyyb_qq_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSDKApi.login(ePlatform.QQ);
            }
        });
        Dialog dialog = new Dialog(activity, R.style.gdyyb_dialog_bg);
        params.setLoginDialog(dialog);
        dialog.setContentView(view);
        // Not cancelable, so the back key and outside touches cannot close it; the player has to
        // choose a platform.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void userLoginSuc() {
        // Reads the login record YSDK holds into a fresh UserLoginRet; any ret other than 0 is
        // treated as a failed login.
        UserLoginRet userLoginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(userLoginRet);
        LogUtil.i("call userLoginSuc method, userInfo:" + userLoginRet.toString());
        if (userLoginRet.ret != 0) {
            LogUtil.i("UserLogin error!!!");
            //登录失败，回调退出
            userLogout();
            return;
        }
        //QQ登陆
        if (userLoginRet.platform == 1) {
            // Platforms 1 and 2 take the same path; any other platform value calls nothing and
            // leaves the login dialog as it is.
            sdkLogin(userLoginRet);
        } else if (userLoginRet.platform == 2) {
            //WX登陆
            sdkLogin(userLoginRet);
        }
    }

    private static void sdkLogin(UserLoginRet userLoginRet) {
        LogUtil.i("call sdkLogin method, userInfo:" + userLoginRet.toString());
        //退出游戏状态设置为false，下次进入自动登陆。
        GdInit.sharedPreferences.edit().putBoolean("isLogout", false).apply();
        final LoginInfoBean loginInfoBean = new LoginInfoBean();
        //封装登陆对象
        loginInfoBean.setStatus(0);
        // A JSONException is only printed; the callback still fires with whatever fields were put
        // before the failure.
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("appid", params.getAppId());
            dataObject.put("openid", userLoginRet.open_id);
            dataObject.put("openkey", userLoginRet.getAccessToken());
            dataObject.put("pf", userLoginRet.pf);
            dataObject.put("pfkey", userLoginRet.pf_key);
            dataObject.put("payToken", userLoginRet.getPayToken());
            // "platform" is the return value of a second getLoginRecord call, which also refills
            // userLoginRet with the same record.
            dataObject.put("platform", YSDKApi.getLoginRecord(userLoginRet));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginInfoBean.setData(dataObject);

        final LoginCallbackListener loginCallbackListener = params.getLoginCallbackListener();
        // The game callback runs before the dialog is closed; with no listener stored the dialog
        // is still closed.
        if (loginCallbackListener != null) {
            loginCallbackListener.callback(loginInfoBean);
        }

        //关闭登陆窗口
        Dialog loginDialog = params.getLoginDialog();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.cancel();
        }
    }

    /**
     * 登陆成功后调用此方法
     * @param activity
     */
    public static void onLoginSucc(Activity activity) {
        LogUtil.i("call Init.onLoginSucc method, start check unchecked order");
        //补单
        checkUnCheckedOrder(activity, null, 1);
        //获取用户uid
        requestUserInfo(activity);
    }

    //向服务端获取用户uid，成功后保存到GdInit.userInfoBean
    private static void requestUserInfo(final Activity activity) {
        UserLoginRet userLoginRet = new UserLoginRet();
        int platform = YSDKApi.getLoginRecord(userLoginRet);
        // Platform 1 sends the pay token as openkey; 2 or any other value sends the access token.
        String openkey = platform == 1 ? userLoginRet.getPayToken() : userLoginRet.getAccessToken();
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("appid", String.valueOf(params.getAppId()));
            // URLEncoder.encode(String) uses the platform default charset; the values are encoded
            // before being placed in JSON that travels inside the "&data=" string.
            jsondata.put("openid", URLEncoder.encode(userLoginRet.open_id));
            jsondata.put("openkey", URLEncoder.encode(openkey));
            jsondata.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread; the response arrives there as msg.what and msg.obj.
        HttpHelper.getInstance().post(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.i("call requestUserInfo method, what:" + msg.what + ", response:" + msg.obj);
                JSONObject data = null;
                // Only what 0 is parsed; any other code leaves data null, so nothing is stored and
                // there is no retry.
                if (msg.what == 0) {
                    try {
                        data = new JSONObject((String) msg.obj).optJSONObject("data");
                    } catch (JSONException e) {
                        LogUtil.e("requestUserInfo exception:" + e.toString());
                    }
                }
                // optInt returns 0 when "uid" is missing or not a number, so 0 counts as failure
                // and a uid of 0 is never stored.
                if (data != null && data.optInt("uid") != 0) {
                    GdInit.userInfoBean = new UserInfoBean(data.optInt("uid"));
                    //将推送id与用户信息关联上传到服务端
                    PushSdk.getSdk().sendRegTokenToServer(activity);
                }
            }
        }, "login?type=yyb", "&data=" + jsondata.toString());
    }

    /**
     * 冲值对应游戏币，玩家点击充值直接调用此方法
     * @param activity
     * @param purchaseBean 商品对象
     */
    public static void gamePurchase(Activity activity, PurchaseBean purchaseBean) {
        // purchaseBean must not be null: it is dereferenced here and again when no stored orders
        // exist.
        LogUtil.i("call Init.gamePurchase method, bean:" + purchaseBean.toString());
        //校验unchecked订单 没有数据就走正常支付流程
        checkUnCheckedOrder(activity, purchaseBean, 2);
    }

    /**
     * 补充订单，处理断网或者其他原因导致腾讯sdk支付服务器没有及时给游戏服务器回调的情况。
     * 末尾传递的数字也标志是否拉起支付窗口。
     */
    public static void checkUnCheckedOrder(final Activity activity, final PurchaseBean purchaseBean, final int from) {
        //正在校验中，直接返回
        Dialog loadingDialog = params.getLoadingDialog();
        // The loading dialog doubles as a busy flag; while it shows, a new call returns at once
        // and its purchase or check is dropped, not queued.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        //显示loading框
        loading(AppUtils.getCurActivity(), "订单校验中，请稍后!");

        //获取登录数据
        UserLoginRet userLoginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(userLoginRet);
        // An empty open_id means YSDK holds no usable login; loading is closed after logout so the
        // busy flag does not stay set.
        if(TextUtils.isEmpty(userLoginRet.open_id)){
            Toast.makeText(activity, "登录失效，请重新登录!", Toast.LENGTH_LONG).show();
            userLogout();
            closeLoading();
            return;
        }
        //获取用户获取订单信息数据
        String orders = getUserUnCheckedOrders(userLoginRet);
        // The branch below tests the raw string, not this array; the array is null whenever the
        // string does not parse as JSON.
        JSONArray orderArray = getUserUnCheckedOrders(orders);

        if (!TextUtils.isEmpty(orders)) {
            LogUtil.i("find unchecked order, count:" + orderArray.length());
            try {
                // Each stored order gets its own checkPay request, all sent without waiting; their
                // responses come back later on separate handlers.
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject order = orderArray.getJSONObject(i);
                    String payToken;
                    // Same openkey rule as requestUserInfo: pay token for platform 1, access token
                    // otherwise.
                    int platform = YSDKApi.getLoginRecord(userLoginRet);
                    if (platform == 1) {
                        payToken = userLoginRet.getPayToken();
                    } else {
                        payToken = userLoginRet.getAccessToken();
                    }
                    JSONObject jsondata = new JSONObject();
                    jsondata.put("appid", String.valueOf(params.getAppId()));
                    jsondata.put("openid", URLEncoder.encode(userLoginRet.open_id));
                    jsondata.put("openkey", URLEncoder.encode(payToken));
                    jsondata.put("pf", URLEncoder.encode(userLoginRet.pf));
                    jsondata.put("pfkey", URLEncoder.encode(userLoginRet.pf_key));
                    jsondata.put("platform", platform);
                    // zoneid and amt are copied from the stored entry as they are; the other
                    // fields come from the current login record.
                    jsondata.put("zoneid", order.optString("zoneid"));
                    jsondata.put("amt", order.optString("amt"));
                    jsondata.put("callback", URLEncoder.encode(order.optString("callback")));
                    jsondata.put("orderid", URLEncoder.encode(order.optString("orderid")));
                    final String postStr = "&data="+ jsondata.toString();
                    // Resetting the retry counter before each first request lets the -2 handling
                    // in checkPay count up from zero.
                    params.setAgainRequestTime(0);
                    checkPay(userLoginRet, postStr, i, purchaseBean, from);
                }
            } catch (Exception e) {
                closeLoading();
                LogUtil.e("checkUnCheckedOrder exception1:" + e.toString());
                e.printStackTrace();
            }
        } else {
            LogUtil.i("not find unchecked order");
            //无补单数据，判断是单纯检查补单还是支付后直接执行该方法的，如果是支付，直接检测支付.否则直接关闭订单支付窗口
            if(from == 2){
                int platform = YSDKApi.getLoginRecord(userLoginRet);
                String payToken;
                if (platform == 1) {
                    payToken = userLoginRet.getPayToken();
                } else {
                    payToken = userLoginRet.getAccessToken();
                }
                try {
                    JSONObject jsondata = new JSONObject();
                    jsondata.put("appid", String.valueOf(params.getAppId()));
                    jsondata.put("openid", URLEncoder.encode(userLoginRet.open_id));
                    jsondata.put("openkey", URLEncoder.encode(payToken));
                    jsondata.put("pf", URLEncoder.encode(userLoginRet.pf));
                    jsondata.put("pfkey", URLEncoder.encode(userLoginRet.pf_key));
                    jsondata.put("platform", platform);
                    jsondata.put("zoneid", "1");
                    // amt is the amount times ten turned into a string: an integer amount of 6
                    // gives "60". checkPay uses the same value as the recharge amount.
                    jsondata.put("amt", String.valueOf(purchaseBean.getAmount()*10));
                    jsondata.put("callback", URLEncoder.encode(purchaseBean.getCallback()));
                    jsondata.put("orderid", URLEncoder.encode(purchaseBean.getOrderId()));
                    final String postStr = "&data="+ jsondata.toString();

                    // The purchase is saved as the only pending order before the server is asked,
                    // so if the check is interrupted onLoginSucc finds it and checks it again.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsondata);
                    GdInit.sharedPreferences.edit().putString("orders_" + userLoginRet.open_id, jsonArray.toString()).apply();

                    params.setAgainRequestTime(0);
                    // Index -1 tells checkPay this is the new purchase, not a stored entry, so any
                    // removal goes by order id instead of position.
                    checkPay(userLoginRet, postStr, -1, purchaseBean, from);
                } catch (Exception e) {
                    closeLoading();
                    e.printStackTrace();
                    LogUtil.e("checkUnCheckedOrder exception2:"+e.toString());
                }
            }else{
                // from other than 2 with nothing stored only needs the loading dialog closed.
                closeLoading();
            }
        }
    }

    /**
     * Posts postStr to "checkpay?type=yyb" and acts on the numeric "ret" in the reply. The action
     * depends on from: 1 and 3 are order checks, and 2 is a purchase that may open recharge.
     */
    private static void checkPay(final UserLoginRet userLoginRet, final String postStr, final int index, final PurchaseBean purchaseBean, final int from) {
        LogUtil.i("call checkPay method, index:"+index+", purchaseBean:"+purchaseBean+", from:"+from);
        HttpHelper.getInstance().post(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every response, network errors included, closes the loading dialog; with several
                // stored orders the first reply to arrive dismisses it.
                closeLoading();
                String response = (String) msg.obj;
                LogUtil.i("call checkPay method， response:"+response);
                //0 成功, 1 网络状态出错, 2 请求失败
                switch (msg.what) {
                    // On what 1 or 2 only a log line is written; the order stays stored for the
                    // next check.
                    case 2:
                        LogUtil.i("请求失败");
                        break;
                    case 1:
                        LogUtil.i("网络状态出错");
                        break;
                    case 0:
                        try {
                            // getInt throws if "ret" is missing or not numeric; the catch below
                            // only prints it and leaves the stored order untouched.
                            int ret = new JSONObject(response).getInt("ret");
                            switch (from){
                                case 1://检测补单
                                    // For from 1, ret 2, 1 and -1 all remove the order at index;
                                    // ret 3 keeps it and ret -2 retries.
                                    if (ret == 2) {
                                        //订单余额不足
                                        LogUtil.i("call checkPay method, 登录成功后查询余额, 余额不足, 开始订单删除, purchaseBean："+purchaseBean+",ret:"+userLoginRet+", index:"+index);
                                        removeUnCheckedOrders(index,null);
                                    } else if(ret == 1){
                                        //扣游戏币成功
                                        LogUtil.i("call checkPay method, 登录成功后查询余额, 扣游戏币成功, 开始订单删除, purchaseBean："+purchaseBean+",ret:"+userLoginRet+", index:"+index);
                                        removeUnCheckedOrders(index,null);
                                    } else if(ret == 3){
                                        //登录失效
                                        LogUtil.i("call checkPay method, 登录成功后查询余额, 登录失效");
                                        Toast.makeText(AppUtils.getCurActivity(), "登录失效，请重新登录！", Toast.LENGTH_LONG).show();
                                        // The order stays stored and only the game's logout
                                        // listener is told; isLogout is not written here.
                                        if (GdInit.appLogoutListener != null) {
                                            GdInit.appLogoutListener.callback();
                                        }
                                    } else if(ret == -1){
                                        //参数错误
                                        LogUtil.i("call checkPay method, 登录成功后查询余额, 参数错误");
                                        removeUnCheckedOrders(index,null);
                                    } else if(ret == -2){
                                        LogUtil.i("call checkPay method, 登录成功后查询余额, 请求失败");
                                        // Retry trace: the counter starts at 0, and -2 replies
                                        // raise it to 1, 2 and 3, each resending the same postStr.
                                        // A fourth -2 makes it 4 and the order is removed, so at
                                        // most four requests go out. The counter is one field in
                                        // params shared by every request in flight.
                                        int time = params.getAgainRequestTime() + 1;
                                        params.setAgainRequestTime(time);
                                        if(time <= 3){
                                            checkPay(userLoginRet, postStr, index, purchaseBean, from);
                                        } else {
                                            removeUnCheckedOrders(index,null);
                                        }
                                    }
                                    break;
                                case 2://下单时检测余额
                                    // For a purchase, ret 2 opens recharge rather than removing
                                    // anything; the saved order stays stored so a later check can
                                    // confirm it.
                                    if (ret == 2) {
                                        //订单余额不足
                                        LogUtil.i("call checkPay method, 下单时查询余额, 余额不足, 拉起支付收银台");
                                        String rechargeAmount = String.valueOf(purchaseBean.getAmount()*10);
                                        // The drawable is decoded and compressed to PNG bytes at
                                        // quality 100 to serve as the cashier's icon.
                                        Bitmap imageData = BitmapFactory.decodeResource(AppUtils.getCurActivity().getResources(), R.drawable.ysdk_yuanbao);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        imageData.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] iconData = baos.toByteArray();
                                        // Zone "1" matches the zoneid written for a new purchase;
                                        // the result goes to the pay listener stored in
                                        // activityCreate.
                                        YSDKApi.recharge("1", rechargeAmount, false, iconData, purchaseBean.getCallback(), params.getPayListener());
                                    } else if(ret == 1){
                                        //扣游戏币成功
                                        LogUtil.i("call checkPay method, 下单时查询余额, 开始订单删除, purchaseBean："+purchaseBean+",ret:"+userLoginRet+", index:"+index);
                                        // Removal here passes userLoginRet, so the key uses this
                                        // login's open_id; the from 1 and 3 branches pass null,
                                        // and the record is read again.
                                        if(index == -1){//传过来的index = -1表示没有未支付订单
                                            removeUnCheckedOrders(purchaseBean, userLoginRet);
                                        }else{
                                            removeUnCheckedOrders(index, userLoginRet);
                                        }
                                    } else if(ret == 3){
                                        //登录失效
                                        LogUtil.i("call checkPay method, 下单时查询余额, 登录失效");
                                        Toast.makeText(AppUtils.getCurActivity(), "登录失效，请重新登录！", Toast.LENGTH_LONG).show();
                                        if (GdInit.appLogoutListener != null) {
                                            GdInit.appLogoutListener.callback();
                                        }
                                    } else if(ret == -1){
                                        LogUtil.i("call checkPay method, 下单时查询余额, 参数错误");
                                        if(index == -1){//传过来的index = -1表示没有未支付订单
                                            removeUnCheckedOrders(purchaseBean, userLoginRet);
                                        }else{
                                            removeUnCheckedOrders(index, userLoginRet);
                                        }
                                    } else if(ret == -2){
                                        LogUtil.i("call checkPay method, 下单时查询余额, 请求失败");
                                        int time = params.getAgainRequestTime() + 1;
                                        params.setAgainRequestTime(time);
                                        if(time <= 3){
                                            checkPay(userLoginRet, postStr, index, purchaseBean, from);
                                        } else {
                                            if(index == -1){//传过来的index = -1表示没有未支付订单
                                                removeUnCheckedOrders(purchaseBean, userLoginRet);
                                            }else{
                                                removeUnCheckedOrders(index, userLoginRet);
                                            }
                                        }
                                    }
                                    break;
                                case 3://检测余额
                                    //检测看到扣款成功，就将订单删除
                                    if (ret == 2) {
                                        LogUtil.i("call checkPay method, 支付成功后查询余额, 余额不足, 开始订单删除, purchaseBean："+purchaseBean+",ret:"+userLoginRet+", index:"+index);
                                        removeUnCheckedOrders(index,null);
                                    } else if(ret == 1){
                                        LogUtil.i("call checkPay method, 支付成功后查询余额, 扣游戏币成功, 开始订单删除, purchaseBean："+purchaseBean+",ret:"+userLoginRet+", index:"+index);
                                        removeUnCheckedOrders(index,null);
                                    } else if(ret == 3){
                                        LogUtil.i("call checkPay method, 支付成功后查询余额, 登录失效");
                                        Toast.makeText(AppUtils.getCurActivity(), "登录失效，请重新登录！", Toast.LENGTH_LONG).show();
                                        if (GdInit.appLogoutListener != null) {
                                            GdInit.appLogoutListener.callback();
                                        }
                                    } else if(ret == -1){
                                        LogUtil.i("call checkPay method, 支付成功后查询余额, 参数错误");
                                        removeUnCheckedOrders(index,null);
                                    } else if(ret == -2){
                                        LogUtil.i("call checkPay method, 支付成功后查询余额, 请求失败");
                                        int time = params.getAgainRequestTime() + 1;
                                        params.setAgainRequestTime(time);
                                        if(time <= 3){
                                            checkPay(userLoginRet, postStr, index, purchaseBean, from);
                                        } else {
                                            removeUnCheckedOrders(index,null);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }, "checkpay?type=yyb", postStr);
    }

    //获取用户没支付成功的补单信息
    public static String getUserUnCheckedOrders(UserLoginRet userLoginRet) {
        // With null, the current login record is read, so each YSDK account keeps its own list
        // under "orders_" plus its open id.
        if (userLoginRet == null) {
            userLoginRet = new UserLoginRet();
            YSDKApi.getLoginRecord(userLoginRet);
        }
        // A missing key returns "", which callers treat as no pending orders.
        return GdInit.sharedPreferences.getString("orders_" + userLoginRet.open_id, "");
    }

    //将补单信息解析为JSONArray，解析失败返回null
    public static JSONArray getUserUnCheckedOrders(String orders) {
        try {
            // An empty string or malformed text throws and yields null, so callers must handle
            // null.
            return new JSONArray(orders);
        } catch (Exception e) {
        }
        return null;
    }

    //删除一条补单
    public static void removeUnCheckedOrders(PurchaseBean purchaseBean, UserLoginRet userLoginRet) {
        // With a null record, the current login is read to find which key to update.
        if (userLoginRet == null) {
            userLoginRet = new UserLoginRet();
            YSDKApi.getLoginRecord(userLoginRet);
        }
        String orders = getUserUnCheckedOrders(userLoginRet);
        JSONArray orderArray = getUserUnCheckedOrders(orders);

        if (orderArray != null && orderArray.length() > 0) {
            for (int i = 0; i < orderArray.length(); i++) {
                try {
                    JSONObject order = orderArray.getJSONObject(i);
                    String orderId = order.optString("orderid");
                    // An entry is removed only when its orderid is non-empty and equal to the
                    // purchase's order id; entries without an orderid are never removed here.
                    if (purchaseBean != null && !TextUtils.isEmpty(orderId) && orderId.equals(purchaseBean.getOrderId())) {
                        orderArray.remove(i);
                        // An emptied list is stored as "" rather than "[]", so checkUnCheckedOrder
                        // sees an empty string and takes its no-orders branch.
                        if(orderArray.length() == 0){
                            GdInit.sharedPreferences.edit().putString("orders_" + userLoginRet.open_id, "").apply();
                        } else {
                            GdInit.sharedPreferences.edit().putString("orders_" + userLoginRet.open_id, orderArray.toString()).apply();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //删除一条补单
    public static void removeUnCheckedOrders(int index, UserLoginRet userLoginRet) {
        // With a null record, the current login is read to find which key to update.
        if (userLoginRet == null) {
            userLoginRet = new UserLoginRet();
            YSDKApi.getLoginRecord(userLoginRet);
        }
        String orders = getUserUnCheckedOrders(userLoginRet);
        JSONArray orderArray = getUserUnCheckedOrders(orders);

        if (orderArray != null && orderArray.length() > 0) {
            // index is a position in the list as read now; Android's JSONArray.remove returns null
            // and changes nothing for an index outside the array.
            orderArray.remove(index);
            if(orderArray.length() == 0){
                GdInit.sharedPreferences.edit().putString("orders_" + userLoginRet.open_id, "").apply();
            } else {
                GdInit.sharedPreferences.edit().putString("orders_" + userLoginRet.open_id, orderArray.toString()).apply();
            }
        }
    }

    /**
     * 对应游戏登出，登出ysdk并回调。
     * @param activity
     * @param logoutCallbackListener 退出回调接口
     */
    public static void gameLogout(Activity activity, LogoutCallbackListener logoutCallbackListener) {
        LogUtil.i("call Init.gameLogout method");
        // Writing true makes the next gameLogin show the dialog instead of autoLogin.
        GdInit.sharedPreferences.edit().putBoolean("isLogout", true).apply();
        GdInit.userInfoBean = null;
        YSDKApi.logout();
        // The listener passed in is called directly and must not be null; appLogoutListener is not
        // called on this path.
        logoutCallbackListener.callback();
    }

    /**
     * 上报游戏角色信息
     * @param activity
     * @param reportingLogBean 数据对象
     */
    public static void gameLog(Activity activity, ReportingLogBean reportingLogBean) {
        LogUtil.i("call Init.gameLog method");
        //仅类型为2、3、4时上报角色信息
        if (reportingLogBean.getType() == 2 || reportingLogBean.getType() == 3 || reportingLogBean.getType() == 4) {
            // Only server and player fields come from the bean; the three 9L values and null are
            // passed as they are.
            YSDKApi.reportGameRoleInfo(reportingLogBean.getServerId(), reportingLogBean.getServerName(), reportingLogBean.getPlayerId(),
                    reportingLogBean.getPlayerName(), 9L, 9L, 9L, null);
        }
    }

    /**
     * 设置登录失效或登出时通知游戏的回调。
     * @param activity
     * @param logoutCallbackListener 退出回调接口
     */
    public static void setAppLogoutListener(Activity activity, LogoutCallbackListener logoutCallbackListener) {
        LogUtil.i("call Init.setAppLogoutListener method");
        // Stored in GdInit and called by userLogout and by checkPay when the server returns ret 3.
        GdInit.appLogoutListener = logoutCallbackListener;
    }

    /**
     * 游戏app调用的退出方法，弹出退出确认框。
     *
     * @param activity
     */
    public static void appLogout(Activity activity) {
        LogUtil.i("call Init.appLogout method");
        quitTip(activity);
    }

    //退出提示
    private static void quitTip(Activity activity) {
        LogUtil.i("call Init.quitTip method");
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity);
        alertDlg.setTitle("确定要退出游戏吗？");
        alertDlg.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends this app's process at once; no activity is finished first.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        alertDlg.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Does nothing itself; AlertDialog dismisses on any button press.
                        return;
                    }
                });
        alertDlg.show();
    }

    /**
     * Does the same as gameLogout but notifies appLogoutListener if set. Used on failed login, an
     * empty login record, account choice and anti-addiction prompts.
     */
    public static void userLogout(){
        GdInit.sharedPreferences.edit().putBoolean("isLogout", true).apply();
        GdInit.userInfoBean = null;
        YSDKApi.logout();
        if (GdInit.appLogoutListener != null) {
            GdInit.appLogoutListener.callback();
        }
    }

    //异账号处理
    public static void choseUserToLogin() {
        // The dialog is built and shown on the UI thread of the current activity, whatever thread
        // calls this.
        AppUtils.getCurActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(AppUtils.getCurActivity());
                dialog.setTitle("异账号提示");
                dialog.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                dialog.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            // When switchUser(false) returns false, a full logout follows.
                            if(!YSDKApi.switchUser(false)){
                                Init.userLogout();
                            }
                    }
                });

                dialog.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When switchUser(true) returns false and a login callback is stored,
                        // userLoginSuc reads the login record again and reruns sdkLogin.
                        if(!YSDKApi.switchUser(true) && params.getLoginCallbackListener()!= null){
                            userLoginSuc();
                        }
                    }

                });
                dialog.show();
            }
        });
    }

    //健康防沉迷指令执行
    public static void executeInstruction(final AntiAddictRet instruction) {
        // modal is copied into a final local so the popup's close listener can read it.
        final int modal = instruction.modal;
        switch (instruction.type) {
            case 2: {
                // The flag in params allows one instruction on screen at a time; instructions that
                // arrive while one shows are dropped, not queued. Only the button or close handler
                // clears it.
                if (params.isAntiAddictExecuteState()){
                    return;
                }else{
                    params.setAntiAddictExecuteState(true);
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(AppUtils.getCurActivity());
                dialog.setTitle(instruction.title);
                dialog.setMessage(instruction.content);
                dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 2 logs the player out when they acknowledge it, then clears the
                        // flag; type 1 below only clears the flag.
                        Init.userLogout();
                        Init.changeExecuteState(false);
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                // Execution is reported right after showing, with the current time in
                // milliseconds.
                YSDKApi.reportAntiAddictExecute(instruction, System.currentTimeMillis());
                break;
            }
            case 1: {
                if (params.isAntiAddictExecuteState()){
                    return;
                }else{
                    params.setAntiAddictExecuteState(true);
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(AppUtils.getCurActivity());
                dialog.setTitle(instruction.title);
                dialog.setMessage(instruction.content);
                dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Init.changeExecuteState(false);
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                YSDKApi.reportAntiAddictExecute(instruction, System.currentTimeMillis());

                break;
            }
            case 3: {
                if (params.isAntiAddictExecuteState()){
                    return;
                }else{
                    params.setAntiAddictExecuteState(true);
                }
                // The layout is looked up by name at runtime, while the views inside it are found
                // through R ids.
                View contentview = View.inflate(AppUtils.getCurActivity(), AppUtils.getCurActivity().getResources().getIdentifier("pop_window_web_layout",
                        "layout", AppUtils.getCurActivity().getPackageName()), null);
                WebView pop_window_webview = contentview.findViewById(R.id.pop_window_webview);
                WebSettings webSettings = pop_window_webview.getSettings();
                // JavaScript is on, and a plain WebViewClient keeps link navigation inside this
                // WebView.
                webSettings.setJavaScriptEnabled(true);
                pop_window_webview.setWebViewClient(new WebViewClient());
                pop_window_webview.loadUrl(instruction.url);

                // Fixed size of 1000 by 1000 pixels, whatever the screen size.
                final PopupWindow popupWindow = new PopupWindow(contentview, 1000, 1000);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);    //设置外部是否能点击
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                Button pop_window_close = contentview.findViewById(R.id.pop_window_close);
                pop_window_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // modal 1 logs out on close; any other value just closes the popup.
                        if (modal == 1) {
                            Init.userLogout();
                        }
                        popupWindow.dismiss();
                        Init.changeExecuteState(false);
                    }
                });

                popupWindow.showAtLocation(contentview, Gravity.CENTER, 0, 0);
                YSDKApi.reportAntiAddictExecute(instruction, System.currentTimeMillis());
                break;
            }
            default:
                break;
        }
    }

    private static void changeExecuteState(boolean state) {
        params.setAntiAddictExecuteState(state);
    }

    public static void closeLoginDialog() {
        // cancel runs only when the dialog is showing; the cached object stays in params, so
        // showLogin can show it again.
        Dialog loginDialog = params.getLoginDialog();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.cancel();
        }
    }

    //显示loading框，tip为空时使用布局默认文字
    static void loading(Activity activity, String tip) {
        // Each call makes a new dialog and replaces the reference in params, so closeLoading acts
        // on the most recent one.
        View view = View.inflate(activity, R.layout.gdyyb_loading_view, null);
        // A null or empty tip keeps the layout's default text.
        if(tip != null && !"".equals(tip)){
            TextView textView = view.findViewById(R.id.gdyyb_loading_tip);
            textView.setText(tip);
        }
        Dialog dialog = new Dialog(activity, R.style.gdyyb_dialog_bg);
        params.setLoadingDialog(dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    static void closeLoading() {
        Dialog loadingDialog = params.getLoadingDialog();
        // dismiss hides the dialog but keeps the reference; checkUnCheckedOrder's isShowing test
        // then reads it as idle.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * 返回键弹出退出确认框。
     *
     * @param activity
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i("call Init.onKeyDown method");
        // Returning true consumes the back key so the activity does not handle it; other keys
        // return false and are left to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitTip(activity);
            return true;
        }
        return false;
    }

    /**
     * 游戏需要处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("call Init.onActivityResult method");
        // Every result is forwarded to YSDK without filtering by requestCode.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
}
