/*
 * Exercises the SDK entry points through the example game. It covers listener registration, login
 * with either button, auto-login on restart, login failure flags, purchases with and without
 * balance, order re-checks, logout, role reports, quit prompts, wakeup flags and anti-addiction
 * instructions. Pending orders sit in preferences under orders_openid_wx as a JSON array, and many
 * tests wait until that string becomes empty. For answers the default server does not give, a test
 * logs in first and then points GdInit.serverUrl at a ScriptedServer, which is stopped after each
 * test.
 */
package com.soldetix.init.yyb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.soldetix.example.ExampleGameActivity;
import com.soldetix.example.GameTestBase;
import com.soldetix.example.ScriptedServer;
import com.soldetix.init.GdInit;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.LogoutCallbackListener;
import com.soldetix.server.SdkServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The channel SDK's calls, made as the example game calls them, against the stand-ins.
 */
public class InitTest extends GameTestBase {
    /**
     * The four ways an order check can start. startCheck maps each name to a trigger, and the
     * retry, error and expired tests run all four in turn against one scripted reply.
     */
    private static final String[] CHECKS = {"from1", "from2-by-id", "from2-by-position", "from3"};
    private ScriptedServer scripted;

    /**
     * Runs after every test, so a scripted server's port is freed even when an assertion fails.
     */
    @After
    public void stopScripted() {
        if (scripted != null) {
            scripted.stop();
        }
    }

    @Test
    public void activityCreateRegistersCallbacksAndPush() {
        // A single YsdkCallback is expected to be registered for user, crash-report,
        // anti-addiction and window-close events.
        assertTrue(YSDKApi.userListener instanceof YsdkCallback);
        assertSame(YSDKApi.userListener, YSDKApi.buglyListener);
        assertSame(YSDKApi.userListener, YSDKApi.antiAddictListener);
        assertSame(YSDKApi.userListener, YSDKApi.windowCloseListener);
        // The crash hooks add nothing: null extra data and an empty message.
        assertNull(YSDKApi.buglyListener.OnCrashExtDataNotify());
        assertEquals("", YSDKApi.buglyListener.OnCrashExtMessageNotify());
        // activityCreate is expected to have created and stored a push token already.
        assertFalse(GdInit.sharedPreferences.getString("push_token", "").isEmpty());
    }

    @Test
    public void qqLoginThenNextStartLogsInAutomatically() throws Exception {
        // Platform 1 for the QQ button, against 2 for the WX button in ExampleGameTest.
        pressLogin(R.id.gdyyb_qq_login_btn);
        assertEquals(1, activity.lastLogin.getData().getInt("platform"));

        // A second start of the game, with no button pressed, is expected to log in from the
        // stored QQ session, and the latest dialog should have no WX button.
        ExampleGameActivity next = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        assertEquals("openid_qq", next.lastLogin.getData().getString("openid"));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.gdyyb_wx_login_btn));
    }

    @Test
    public void loginFailureFlagsLogOutButRealNameFlagOnlyClosesDialog() {
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        UserLoginRet ret = new UserLoginRet();
        // Flag 3103 is expected only to close the login dialog, with no logout callback.
        ret.flag = 3103;
        YSDKApi.userListener.OnLoginNotify(ret);
        assertFalse(loginDialog.isShowing());
        assertEquals(0, activity.appLogouts);

        // Flag 1001 is expected to show the cancel toast, fire the game's logout callback once and
        // set isLogout.
        ret.flag = 1001;
        YSDKApi.userListener.OnLoginNotify(ret);
        assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.appLogouts);
        assertTrue(GdInit.sharedPreferences.getBoolean("isLogout", false));
    }

    @Test
    public void onLoginSuccRechecksStoredOrder() throws Exception {
        // An order from an earlier session is stored before login. onLoginSucc should re-check it,
        // charge 60 from a balance of 100 and clear the list, leaving 40.
        storeOrder("stored-1");
        SdkServer.setBalance("openid_wx", 100);
        pressLogin(R.id.gdyyb_wx_login_btn);
        waitForOrders("");
        assertEquals(40, SdkServer.balance("openid_wx"));
    }

    @Test
    public void purchaseWithoutBalanceOpensCashierThenRechecks() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        settle();
        // Cleared so that the wait below only sees a recharge started by this purchase.
        YSDKApi.lastRecharge = null;
        Init.gamePurchase(activity, new PurchaseBean(6, "cb", "buy-1"));
        // gamePurchase is expected to store the order before returning. Amount 6 becomes amt "60",
        // zoneid is "1", and the game's order id and callback are kept.
        JSONObject sent = new org.json.JSONArray(orders()).getJSONObject(0);
        assertEquals("60", sent.getString("amt"));
        assertEquals("1", sent.getString("zoneid"));
        assertEquals("buy-1", sent.getString("orderid"));
        assertEquals("cb", sent.getString("callback"));

        // With a zero balance, the check is expected to open a recharge with zone "1", amount "60"
        // and the callback "cb".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YSDKApi.lastRecharge != null;
            }
        });
        assertArrayEquals(new String[]{"1", "60", "cb"}, YSDKApi.lastRecharge);
        // Only the first byte of the icon passed with the recharge is checked.
        assertEquals((byte) 0x89, YSDKApi.lastRechargeIcon[0]);
        // The stand-in's cashier answers unpaid; the re-check (from 3) still finds no balance.
        waitForOrders("");
    }

    @Test
    public void purchaseWithBalanceRemovesOrderById() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        settle();
        // The balance is set after login so that the purchase's own check can pay: 100 minus 60
        // leaves 40, and the order is removed by its id.
        SdkServer.setBalance("openid_wx", 100);
        Init.gamePurchase(activity, new PurchaseBean(6, "cb", "buy-2"));
        waitForOrders("");
        assertEquals(40, SdkServer.balance("openid_wx"));
    }

    @Test
    public void purchaseLoggedOutToastsAndLogsOut() {
        // Without a login the purchase is refused, with a toast and one logout callback. Both are
        // asserted with no waiting, so they must happen before gamePurchase returns.
        Init.gamePurchase(activity, new PurchaseBean(6, "cb", "buy-3"));
        assertEquals("登录失效，请重新登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.appLogouts);
    }

    @Test
    public void checkPayRetriesThreeTimesThenRemoves() throws Exception {
        // Reply ret -2 is expected to be retried. Each check sends one request plus three retries,
        // four in all, and then drops the order.
        loginThenScript("{\"ret\":-2}");
        for (String check : CHECKS) {
            int before = scripted.requests.get();
            startCheck(check);
            waitForOrders("");
            assertEquals(check, 4, scripted.requests.get() - before);
        }
    }

    @Test
    public void checkPayParameterErrorRemoves() throws Exception {
        // Reply ret -1 is expected to drop the order. The request count is not checked here.
        loginThenScript("{\"ret\":-1}");
        for (String check : CHECKS) {
            startCheck(check);
            waitForOrders("");
        }
    }

    @Test
    public void checkPayExpiredLoginKeepsOrderAndCallsAppLogout() throws Exception {
        // Reply ret 3 is expected to keep the order, fire the logout callback once per check and
        // show a toast. That toast ends in a full-width exclamation mark, unlike the toast in
        // purchaseLoggedOutToastsAndLogsOut.
        loginThenScript("{\"ret\":3}");
        for (final String check : CHECKS) {
            final int before = activity.appLogouts;
            startCheck(check);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.appLogouts == before + 1;
                }
            });
            assertNotEquals(check, "", orders());
            assertEquals("登录失效，请重新登录！", ShadowToast.getTextOfLatestToast());
            // The kept order is cleared by hand, so the next check starts only from the order it
            // stores itself.
            GdInit.sharedPreferences.edit().putString("orders_openid_wx", "").apply();
        }
    }

    @Test
    public void gameLogoutAndAppLogoutListener() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        final int[] calls = {0};
        // gameLogout is expected to call its own listener once, set isLogout, clear userInfoBean
        // and leave the sign-in record with ret 1. It should not fire the app logout listener.
        Init.gameLogout(activity, new LogoutCallbackListener() {
            @Override
            public void callback() {
                calls[0]++;
            }
        });
        assertEquals(1, calls[0]);
        assertTrue(GdInit.sharedPreferences.getBoolean("isLogout", false));
        assertNull(GdInit.userInfoBean);
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals(1, record.ret);
        assertEquals(0, activity.appLogouts);

        // userLogout, in contrast, is expected to fire the app logout listener.
        Init.userLogout();
        assertEquals(1, activity.appLogouts);
    }

    @Test
    public void gameLogReportsTypes2To4Only() {
        // Types 1 through 5 are each sent. Only 2, 3 and 4 should reach the role-info call, with
        // the four strings passed in order.
        for (int type = 1; type <= 5; type++) {
            YSDKApi.lastRoleInfo = null;
            Init.gameLog(activity, new ReportingLogBean(type, "s1", "一区", "p1", "玩家"));
            if (type >= 2 && type <= 4) {
                assertArrayEquals(new String[]{"s1", "一区", "p1", "玩家"}, YSDKApi.lastRoleInfo);
            } else {
                assertNull(YSDKApi.lastRoleInfo);
            }
        }
    }

    @Test
    public void quitPromptOnAppLogoutAndBackKeyAndResultsForwarded() {
        // Both appLogout and the back key are expected to open a quit confirmation. The back key
        // creates a fresh dialog and reports the key as handled.
        Init.appLogout(activity);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(quit).getTitle());
        quit.dismiss();

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotSame(quit, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Other keys are not handled, so onKeyDown returns false; for them a null event causes no
        // failure.
        assertFalse(Init.onKeyDown(activity, KeyEvent.KEYCODE_VOLUME_UP, null));

        Intent data = new Intent();
        // Activity results are expected to reach YSDKApi with the very same Intent object.
        Init.onActivityResult(activity, 1, 2, data);
        assertSame(data, YSDKApi.lastActivityResult);
    }

    @Test
    public void wakeupFlags() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        WakeupRet ret = new WakeupRet();
        // Flag 3302 is expected to cause no logout, 3303 to show the different-account alert, and
        // 3301 to fire the logout callback.
        ret.flag = 3302;
        YSDKApi.userListener.OnWakeupNotify(ret);
        assertEquals(0, activity.appLogouts);

        ret.flag = 3303;
        YSDKApi.userListener.OnWakeupNotify(ret);
        assertEquals("异账号提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ret.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(ret);
        assertEquals(1, activity.appLogouts);
    }

    @Test
    public void antiAddictionInstructions() {
        // An instruction with ret 0, type 1 and modal 0 is expected to show an alert titled by its
        // type.
        AntiAddictRet tip = instruction(0, 1, 0);
        YSDKApi.antiAddictListener.onLoginLimitNotify(tip);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示1", shadowOf(dialog).getTitle());
        // One at a time: a second instruction while the tip is open is dropped.
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(0, 2, 0));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Pressing OK on the type-1 tip closes it without a logout. The looper is idled so that
        // work posted by the click runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.appLogouts);

        // An instruction with ret 1 is expected to be ignored: no new dialog appears.
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(1, 2, 0));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // A type-2 instruction with ret 0 shows a tip whose OK button logs the player out.
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(0, 2, 0));
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示2", shadowOf(logout).getTitle());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.appLogouts);

        // With modal 1, the instruction's url is expected to load in a popup WebView. Closing the
        // popup logs out and passes the instruction's type 3 back to YSDKApi.
        YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(0, 3, 1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView web = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("http://127.0.0.1/tip", shadowOf(web).getLastLoadedUrl());
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals(2, activity.appLogouts);
        assertEquals(3, YSDKApi.lastAntiAddictExecute.type);

        // The window-close event is expected to show a toast asking the player to log in again.
        YSDKApi.windowCloseListener.onWindowClose();
        assertEquals("请重新登录游戏", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds an instruction whose title is "提示" followed by the type, which the dialog-title
     * checks rely on.
     */
    private static AntiAddictRet instruction(int ret, int type, int modal) {
        AntiAddictRet instruction = new AntiAddictRet();
        instruction.ret = ret;
        instruction.type = type;
        instruction.modal = modal;
        instruction.title = "提示" + type;
        instruction.url = "http://127.0.0.1/tip";
        return instruction;
    }

    /**
     * Logs in against the default server and lets its replies settle before moving serverUrl, so
     * only the order checks reach the scripted server.
     */
    private void loginThenScript(String reply) throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        settle();
        scripted = new ScriptedServer(reply);
        GdInit.serverUrl = scripted.url();
    }

    /** Starts an order check the way each caller of checkUnCheckedOrder does. */
    private void startCheck(String check) {
        // from1 re-checks a stored order directly, from2 runs a purchase either alone or after an
        // order is already stored, and from3 delivers a pay notification with an empty PayRet.
        switch (check) {
            case "from1":
                storeOrder("stored-1");
                Init.checkUnCheckedOrder(activity, null, 1);
                break;
            case "from2-by-id":
                Init.gamePurchase(activity, new PurchaseBean(6, "cb", "buy-4"));
                break;
            case "from2-by-position":
                storeOrder("stored-2");
                Init.gamePurchase(activity, new PurchaseBean(6, "cb", "buy-5"));
                break;
            default:
                storeOrder("stored-3");
                new YsdkCallback().OnPayNotify(new PayRet());
                break;
        }
        // Each trigger must leave an order stored when it returns, so the later wait shows the
        // order was removed rather than never added.
        assertNotEquals(check, "", orders());
    }

    /**
     * Overwrites the WX account's list with a single order: zoneid 1, amt 60, callback cb and the
     * given order id.
     */
    private static void storeOrder(String orderid) {
        GdInit.sharedPreferences.edit().putString("orders_openid_wx",
                "[{\"zoneid\":\"1\",\"amt\":\"60\",\"callback\":\"cb\",\"orderid\":\"" + orderid + "\"}]").apply();
    }

    private static String orders() {
        return GdInit.sharedPreferences.getString("orders_openid_wx", "");
    }

    /**
     * Polls until the stored order string equals expected; every caller passes "", meaning all
     * orders are gone.
     */
    private static void waitForOrders(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(orders());
            }
        });
    }
}
