/*
 * Main activity that drives the SDK the way a game does. onCreate makes the calls in the needed
 * order: process setup with the application context, activity setup, registering the logout
 * listener, then login. The login callback keeps the result and calls onLoginSucc. Key presses and
 * activity results go to the SDK first.
 */
package com.soldetix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;
import com.soldetix.init.yyb.Init;

/**
 * The start: a game's main Activity, calling the SDK the way a game does.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Public so tests can read the last login result and count how often the app logout listener
     * fired.
     */
    public LoginInfoBean lastLogin;
    public int appLogouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Init.appCreate(getApplicationContext());
        Init.activityCreate(this);
        Init.setAppLogoutListener(this, new LogoutCallbackListener() {
            @Override
            public void callback() {
                appLogouts++;
                LogUtil.i("game: logged out");
            }
        });
        Init.gameLogin(this, new LoginCallbackListener() {
            @Override
            public void callback(LoginInfoBean loginInfoBean) {
                lastLogin = loginInfoBean;
                LogUtil.i("game: login " + loginInfoBean);
                Init.onLoginSucc(ExampleGameActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees the key first; the default handling runs only when Init.onKeyDown returns
        // false.
        return Init.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Init.onActivityResult(this, requestCode, resultCode, data);
    }
}
