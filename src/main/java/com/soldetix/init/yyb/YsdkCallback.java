/*
 * Receives YSDK results for login, wake-up, payment, anti-addiction limits, crash reporting and
 * the close of the register window, and turns each one into calls on Init and AppUtils. One object
 * implements all five listener interfaces, so a single instance can be registered for every
 * callback. The login and wake-up handlers map result flags to a toast plus Init.userLogout,
 * Init.choseUserToLogin or Init.closeLoginDialog. Most pay results end in
 * Init.checkUnCheckedOrder, and the two anti-addiction handlers pass successful results to
 * Init.executeInstruction. The class keeps no state of its own; what it reads, such as the login
 * callback listener, comes from Init.params.
 */
package com.soldetix.init.yyb;

import com.soldetix.init.utils.LogUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * All Call Back
 */
public class YsdkCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener,
        AntiRegisterWindowCloseListener {

    @Override
    public byte[] OnCrashExtDataNotify() {
        // No extra binary data is attached to crash reports; null is returned on every call.
        return null;
    }

    /**
     * login call back
     *
     * @param ret userInfo
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        LogUtil.i("call OnLoginNotify method, userInfo:" + ret.toString());
        // Flag 0 is success. Each listed failure flag shows its own toast and then logs the user
        // out, except 3103, which only closes the login dialog.
        switch (ret.flag) {
            case 0:
                // The success notification is sent only when a login callback listener has been
                // registered in Init.params, but the anti-addiction start below runs either way.
                if (Init.params.getLoginCallbackListener() != null) {
                    Init.userLoginSuc();
                }

                // Anti-addiction is started unless the login type is 2
                if (ret.getLoginType() != 2) {
                    YSDKApi.setAntiAddictGameStart();
                }
                break;

            case 1002:
                AppUtils.showToast("QQ登录失败，请重试");
                Init.userLogout();
                break;

            case 1003:
                AppUtils.showToast("QQ登录异常，请重试");
                Init.userLogout();
                break;

            case 1004:
                AppUtils.showToast("手机未安装手Q，请安装后重试");
                Init.userLogout();
                break;

            case 1005:
                AppUtils.showToast("手机手Q版本太低，请升级后重试");
                Init.userLogout();
                break;

            case 1001:
                AppUtils.showToast("用户取消授权，请重试");
                Init.userLogout();
                break;

            case 2000:
                AppUtils.showToast("手机未安装微信，请安装后重试");
                Init.userLogout();
                break;

            case 2001:
                AppUtils.showToast("手机微信版本太低，请升级后重试");
                Init.userLogout();
                break;

            case 2002:
                AppUtils.showToast("用户取消授权，请重试");
                Init.userLogout();
                break;

            case 2003:
                AppUtils.showToast("用户拒绝了授权，请重试");
                Init.userLogout();
                break;

            case 2004:
                AppUtils.showToast("微信登录失败，请重试");
                Init.userLogout();
                break;

            case 3100:
                AppUtils.showToast("您尚未登录或者之前的登录已过期，请重试");
                Init.userLogout();
                break;
            case 3101:
                AppUtils.showToast("您的账号没有进行实名认证，请实名认证后重试");
                Init.userLogout();
                break;
            // Unlike 3101, this flag does not call Init.userLogout; it only closes the login
            // dialog after the toast.
            case 3103:
                AppUtils.showToast("您的账号没有进行实名认证，请完成实名认证后重试");
                Init.closeLoginDialog();
                break;

            case 3104:
                AppUtils.showToast("免登录校验失败，请重启重试");
                Init.userLogout();
                break;

            case 3105:
                AppUtils.showToast("您已退出登录，请重新登录");
                Init.userLogout();
                break;

            // Any flag not listed above logs the user out without showing a toast.
            default:
                Init.userLogout();
                break;
        }
    }

    /**
     * Wake up callback method
     *
     * @param ret wakeup result
     */
    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        LogUtil.i("call OnWakeupNotify method, ret:" + ret.toString());
        // Flag 3302 is ignored entirely. 3303 sends the user to choose an account, while 3301 and
        // every other flag log out, differing only in the log text.
        if (3302 != ret.flag) {
            if (ret.flag == 3303) {
                LogUtil.i("diff account");
                Init.choseUserToLogin();
            } else if (ret.flag == 3301) {
                LogUtil.i("need login");
                Init.userLogout();
            } else {
                LogUtil.i("logout");
                Init.userLogout();
            }
        }
    }


    /**
     * 获取好友关系链回调函数 Get call back methods when friend relationship chain
     *
     * @param ret relation result
     */
    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        LogUtil.i("call OnRelationNotify method");
    }

    /**
     * 防沉迷实时时间限制返回 Anti-addiction real-time time limit result
     *
     *
     * @param ret
     */
    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        LogUtil.i("call onTimeLimitNotify method, ret:" + ret);
        // Only a result whose ret field is 0 is acted on; any other value is logged and then
        // dropped.
        if (ret.ret == 0) {
            Init.executeInstruction(ret);
        }
    }

    @Override
    public String OnCrashExtMessageNotify() {
        LogUtil.i("call OnCrashExtMessageNotify method");
        return "";
    }

    /**
     * 支付回调 pay call back method
     *
     * @param ret pay result
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        LogUtil.i("call OnPayNotify method, ret:" + ret.toString());
        // The ret field picks the branch: 0 means a pay state was returned, and any other value
        // means ret.flag carries the error code.
        if (ret.ret == 0) {
            // Every listed pay state (success, cancel, error, unknown) re-checks unchecked orders
            // with the same arguments. A pay state not listed here does nothing beyond the log
            // line.
            switch (ret.payState) {
                case 0:
                    LogUtil.i("用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel + ";发货状态："
                            + ret.provideState + ";业务类型：" + ret.extendInfo + ";建议查询余额：" + ret.toString());
                    LogUtil.i("call OnPayNotify method, ysdkExtInfo" + ret.ysdkExtInfo);
                    // Passes the current activity, null and 3. The same call is repeated in every
                    // pay branch except flag 3100.
                    Init.checkUnCheckedOrder(AppUtils.getCurActivity(), null, 3);
                    break;
                case 1://取消支付
                    LogUtil.i("用户取消支付：" + ret.toString());
                    Init.checkUnCheckedOrder(AppUtils.getCurActivity(), null, 3);
                    break;
                case 2://错误
                    LogUtil.e("支付异常" + ret.toString());
                    Init.checkUnCheckedOrder(AppUtils.getCurActivity(), null, 3);
                    break;
                case -1:
                    LogUtil.i("用户支付结果未知，建议查询余额：" + ret.toString());
                    Init.checkUnCheckedOrder(AppUtils.getCurActivity(), null, 3);
                    break;
            }
        } else {
            switch (ret.flag) {
                case 4002:
                    LogUtil.e("支付失败，参数错误" + ret.toString());
                    Init.checkUnCheckedOrder(AppUtils.getCurActivity(), null, 3);
                    break;
                // An expired login state is the only pay error that logs the user out instead of
                // checking orders.
                case 3100:
                    LogUtil.i("登录态过期，请重新登录：" + ret.toString());
                    Init.userLogout();
                    break;
                case 4001:
                    LogUtil.i("用户取消支付：" + ret.toString());
                    Init.checkUnCheckedOrder(AppUtils.getCurActivity(), null, 3);
                    break;
                default:
                    LogUtil.e("支付异常" + ret.toString());
                    Init.checkUnCheckedOrder(AppUtils.getCurActivity(), null, 3);
                    break;
            }
        }
    }


    /**
     * 防沉迷实时登录限制返回 Anti-addiction real-time login limit result
     *
     *
     * @param ret
     */
    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        LogUtil.i("call onLoginLimitNotify method, ret:" + ret);
        // Same rule as onTimeLimitNotify: only a result whose ret field is 0 reaches
        // Init.executeInstruction.
        if (ret.ret == 0) {
            Init.executeInstruction(ret);
        }
    }

    @Override
    public void onWindowClose() {
        LogUtil.i("call onWindowClose method");
        // Only a toast is shown here; no logout or other Init call follows when the window closes.
        AppUtils.showToast("请重新登录游戏");
    }
}
