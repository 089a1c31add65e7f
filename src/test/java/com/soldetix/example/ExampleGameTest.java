/*
 * Runs the example game through a login with the WX button and checks each step. The login dialog
 * must show, and the game must receive status 0 with openid_wx, appid 1000001, platform 2 and
 * non-empty tokens. The dialog must then close and isLogout be cleared. Finally, the push token
 * stored in preferences must match what the server recorded for the returned uid.
 */
package com.soldetix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.soldetix.init.GdInit;
import com.soldetix.init.yyb.R;
import com.soldetix.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The example game's start: the login dialog, a WX press, the login data, the uid and the push
 * token upload. README's start command runs this test.
 */
public class ExampleGameTest extends GameTestBase {

    @Test
    public void wxLoginReachesGameAndServer() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.gdyyb_qq_login_btn));
        System.out.println("example: login dialog shown");

        pressLogin(R.id.gdyyb_wx_login_btn);

        JSONObject data = activity.lastLogin.getData();
        System.out.println("example: game got " + activity.lastLogin);
        assertEquals(0, activity.lastLogin.getStatus());
        assertEquals("openid_wx", data.getString("openid"));
        assertEquals(1000001, data.getInt("appid"));
        assertEquals(2, data.getInt("platform"));
        for (String key : new String[]{"openkey", "pf", "pfkey", "payToken"}) {
            assertFalse(key, data.getString(key).isEmpty());
        }
        assertFalse(dialog.isShowing());
        // The default of true makes this check fail if login never wrote the flag.
        assertFalse(GdInit.sharedPreferences.getBoolean("isLogout", true));

        final int uid = GdInit.userInfoBean.getUid();
        System.out.println("example: uid " + uid);
        // The token upload happens asynchronously after login, so the test polls until the
        // server's token for this uid equals the local one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GdInit.sharedPreferences.getString("push_token", "").equals(SdkServer.pushToken(uid));
            }
        });
    }
}
