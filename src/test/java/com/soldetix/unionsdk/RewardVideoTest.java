/*
 * Robolectric tests that call GdRewardVideoAd's loadAd and showAd the way a game would, each after
 * signing in with the base class's pressLogin. Each test checks three things: the message a call
 * returns, the order of listener callbacks collected in the shared events list, and the request
 * bodies that SdkServer recorded. The video dialog's countdown advances only when the main looper
 * is idled, so tests step it with idleFor. Callbacks and stored-billno changes that arrive later
 * are awaited by polling through waitFor. The click window of loadAd needs real time, so
 * leaveClickWindow sleeps before any call that must not count as a repeat.
 */
package com.soldetix.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldetix.example.GameTestBase;
import com.soldetix.example.ScriptedServer;
import com.soldetix.init.GdInit;
import com.soldetix.init.yyb.Init;
import com.soldetix.init.yyb.R;
import com.soldetix.server.SdkServer;
import com.soldetix.unionsdk.bean.OrderBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The reward video, called as a game calls it, against the SDK server stand-in.
 */
public class RewardVideoTest extends GameTestBase {
    /**
     * JUnit 4 builds a new test instance per test method, so every test starts with an empty list.
     * Assertions compare the whole sequence, so order matters.
     */
    private final List<String> events = new ArrayList<>();
    private final GdRewardVideoAd ad = GdAdSdk.getSdk().getRewardVideoAd();

    /**
     * The error code is dropped and only the message is kept, so tests match failures by their
     * text alone.
     */
    private final GdBaseRewardVideoAd.RewardVideoLoadListener loadListener = new GdBaseRewardVideoAd.RewardVideoLoadListener() {
        @Override
        public void onAdLoadSuccess() {
            events.add("loaded");
        }

        @Override
        public void onAdLoadFailed(int code, String msg) {
            events.add("load failed " + msg);
        }
    };

    private final GdBaseRewardVideoAd.RewardVideoListener videoListener = new GdBaseRewardVideoAd.RewardVideoListener() {
        @Override
        public void onAdPresent() {
            events.add("present");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdReward() {
            events.add("reward");
        }

        @Override
        public void onAdFailed(int code, String msg) {
            events.add("failed " + msg);
        }
    };

    @Test
    public void loadAdChecks() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        leaveClickWindow();
        // An empty string means the call was accepted. The immediate second call falls inside the
        // click window, so it is refused, and the refusal also reaches onAdLoadFailed, as the
        // events assertion shows.
        assertEquals("", ad.loadAd(activity, loadListener));
        assertEquals("点击过快!", ad.loadAd(activity, loadListener));
        assertEquals(Arrays.asList("loaded", "load failed 点击过快!"), events);

        // Wait out the window again, or the next call would be refused as too fast instead of as
        // logged out.
        leaveClickWindow();
        Init.userLogout();
        assertEquals("请登录后再请求广告!", ad.loadAd(activity, loadListener));
        // The user is still logged out here, yet these calls expect the null-listener and
        // null-activity messages, so those checks must run before the login check.
        assertEquals("RewardVideoLoadListener不能为空!", ad.loadAd(activity, null));
        assertEquals("activity不能为空!", ad.loadAd(null, loadListener));
    }

    @Test
    public void showAdCountsDownRewardsAndConfirmsOrder() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        assertEquals("", ad.showAd(activity, new OrderBean("cp-1", "http://game/notify?a=1&b=2", "p1", "s1"), videoListener));
        waitForEvent("present");
        // The billno is read straight from the ad once "present" has arrived, and by then it must
        // be set.
        String billno = ad.billno;
        assertFalse(billno.isEmpty());
        assertEquals("&cp_order_id=cp-1&notify_url=http%3A%2F%2Fgame%2Fnotify%3Fa%3D1%26b%3D2&player_id=p1&server_id=s1&uid="
                + GdInit.userInfoBean.getUid() + "&tgid=1", SdkServer.lastRequest("rewardAd?act=order"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView leaveTime = dialog.findViewById(R.id.test_leave_time);
        View close = dialog.findViewById(R.id.test_close_button);
        // The countdown starts at 10. After 1 s the text reads 9 and after 9 s it reads 1, with
        // the close button hidden throughout. The tenth second brings reward and complete and
        // shows the button.
        for (int left = 9; left >= 1; left--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("奖励发送还有" + left + "秒", leaveTime.getText().toString());
            assertEquals(View.GONE, close.getVisibility());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("present", "reward", "complete"), events);
        assertEquals(View.VISIBLE, close.getVisibility());

        // The billno kept in preferences is expected to be cleared once the check has run, and the
        // check request must carry the billno issued for this order.
        waitForBillnoCleared();
        assertEquals("&billno=" + billno, SdkServer.lastRequest("rewardAd?act=checkOrder"));

        // Closing is what fires onAdDismissed, so "dismissed" comes fourth, after the three events
        // above.
        close.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("dismissed", events.get(3));
    }

    @Test
    public void showAdReportsAFailedOrder() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        // Every request gets {"code":1}, so the order fails. The expected text ends in 1, the same
        // number as the scripted code.
        ScriptedServer scripted = new ScriptedServer("{\"code\":1}");
        GdInit.serverUrl = scripted.url();
        assertEquals("", ad.showAd(activity, new OrderBean("cp-3", "http://game/notify", "p1", "s1"), videoListener));
        waitForEvent("failed 系统繁忙，请稍后再试!1");
        // Stop only after the failure event, so the request has been answered first.
        scripted.stop();
        // No "present" appears, so a failed order never opens the video.
        assertEquals(Arrays.asList("failed 系统繁忙，请稍后再试!1"), events);
    }

    @Test
    public void showAdRefusesEachMissingField() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        // Each bean blanks one field, and the last is null. The messages match the beans by index,
        // and every refusal is also reported through onAdFailed, so the i-th event pairs with the
        // i-th call.
        OrderBean[] beans = {
                new OrderBean("", "u", "p", "s"), new OrderBean("c", "", "p", "s"),
                new OrderBean("c", "u", "", "s"), new OrderBean("c", "u", "p", ""), null};
        String[] messages = {"cp_order_id参数不能为空!", "notify_url参数不能为空!", "player_id参数不能为空!",
                "server_id参数不能为空!", "OrderBean不能为空!"};
        for (int i = 0; i < beans.length; i++) {
            assertEquals(messages[i], ad.showAd(activity, beans[i], videoListener));
            assertEquals("failed " + messages[i], events.get(i));
        }
    }

    @Test
    public void storedBillnoIsResentByLoadAd() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        // Plant a billno left over from an earlier order. loadAd is expected to refuse with the
        // resend message and send that billno to checkOrder.
        GdInit.sharedPreferences.edit().putString("billno", "left-1").apply();
        leaveClickWindow();
        assertEquals("检查到调单，正在补单!", ad.loadAd(activity, loadListener));
        assertEquals("load failed 检查到调单，正在补单!", events.get(0));
        waitForBillnoCleared();
        assertEquals("&billno=left-1", SdkServer.lastRequest("rewardAd?act=checkOrder"));
    }

    @Test
    public void onDestroyStopsCountdown() throws Exception {
        pressLogin(R.id.gdyyb_wx_login_btn);
        ad.showAd(activity, new OrderBean("cp-2", "http://game/notify", "p1", "s1"), videoListener);
        waitForEvent("present");
        // Destroy 3 s into the 10 s countdown. Ten more seconds is well past the remaining 7, so
        // any reward or complete event would show up if the timer were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ad.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("present"), events);
    }

    /** The click window of loadAd runs on the real clock. */
    private static void leaveClickWindow() throws InterruptedException {
        // 1001 ms, just over one second of real time. Idling the looper does not move this clock.
        Thread.sleep(1001);
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled repeatedly until the named event has been recorded by either listener.
                return events.contains(event);
            }
        });
    }

    private static void waitForBillnoCleared() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "" default means a missing key also counts as cleared.
                return GdInit.sharedPreferences.getString("billno", "").isEmpty();
            }
        });
    }
}
