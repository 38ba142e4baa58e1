/*
 * Login screen whose single focused button opens a web page for QQ sign-in. It registers with the
 * default EventBus in onCreate and unregisters in onDestroy, so it only hears events while it
 * exists. On the "login_success" string it returns result code 1 carrying the current user's uid,
 * then finishes.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.utils.Constant;

/**
 * 登录：按键打开QQ网页登录（WebViewActivity）。登录成功（"login_success"事件）后以结果1带回userid并关闭；
 * 按返回键关闭时结果为0。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);
        View login = findViewById(R.id.bt_qq_login);
        login.setOnClickListener(this);
        login.requestFocus();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("from", "LoginActivity");
        // QQ网页授权登录，回调页通过tvLogin.setResult交回登录结果
        intent.putExtra("contenturl", ViewPagerActivity.QQ_Web_Login_URL);
        startActivity(intent);
    }

    /**
     * EventBus finds this method by its name and delivers String events to it on the main thread;
     * any string other than "login_success" is ignored.
     */
    public void onEventMainThread(String flag) {
        if ("login_success".equals(flag)) {
            setResult(1, new Intent().putExtra("userid", Constant.user.uid));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
