/*
 * Base for tests that start the example game under Robolectric. Each test begins signed out, with
 * the SDK server running and zero balances for both test accounts. Subclasses get the started
 * activity plus helpers that press a login button and wait for replies. HttpHelper replies only
 * run when the main looper is idled, so the helpers keep pumping it.
 */
package com.soldetix.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.soldetix.init.GdInit;
import com.soldetix.server.SdkServer;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Starts the example game against the stand-ins: the sign-in service signed out, the SDK server
 * stand-in on the manifest's address with no balances.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ExampleGameActivity activity;

    @Before
    public void startGame() throws Exception {
        // Both the sign-in state and the cached user are reset so that no test inherits a login.
        YSDKApi.logout();
        GdInit.userInfoBean = null;
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Started after the activity, because serverUrl is only known once GdInit.init has read
        // the manifest during onCreate.
        SdkServer.start(GdInit.serverUrl);
        SdkServer.setBalance("openid_wx", 0);
        SdkServer.setBalance("openid_qq", 0);
    }

    /** Presses a button of the login dialog and waits until the server's uid is kept. */
    protected void pressLogin(int buttonId) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GdInit.userInfoBean != null;
            }
        });
    }

    /** Runs the main looper until the condition holds, as replies of the server arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in nanoseconds. Each pass sleeps 10 ms and then runs queued main-looper
        // tasks, so there are roughly 1000 polls before the timeout assertion fails.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets pending requests finish and their replies run. */
    protected static void settle() throws Exception {
        // A fixed 30 rounds of 10 ms, about 300 ms, with no condition. Replies slower than that
        // are not waited for.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
