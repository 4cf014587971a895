/*
 * The screen collects a TikTok user name and hands it to a TikTokAppNew helper, which this
 * activity owns. The helper is built and its dialog set up in onCreate, before any click can start
 * a login. The screen closes only when the login callback reports success. onDestroy releases the
 * helper's progress and web view.
 */
package com.lanravio.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.tiktok.TikTokAppNew;

import org.greenrobot.eventbus.EventBus;

/**
 * TikTok login: the user types a user name, the profile page is read and the account stored;
 * "tiktokLoginSuccess" tells the other screens.
 */
public class LaunchLoginActivity extends BaseActivity {

    public TikTokAppNew tikTokApp;
    private EditText userNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.login_title)).setText(R.string.di);
        userNameEdit = findViewById(R.id.login_user_name);
        tikTokApp = new TikTokAppNew(this);
        tikTokApp.initDialog(this);
        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    private void login() {
        String name = userNameEdit.getText().toString().trim();
        // One leading "@" is dropped before the empty check, so a bare "@" is also refused.
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getString(R.string.di));
            return;
        }
        hideKeyboard();
        // The name is lower-cased, so "UserName" and "username" lead to the same lookup. The
        // request gets the application context rather than the activity.
        tikTokApp.loginNewV4(getApplicationContext(), name.toLowerCase(), new TikTokAppNew.OnLoginCallV3() {
            @Override
            public void onFail(String reason) {
                // Every failure shows the same message, and the reason goes unused. The screen
                // stays open for another try.
                ToastUtils.show(getString(R.string.io));
            }

            @Override
            public void onSuccess() {
                EventBus.getDefault().post("tiktokLoginSuccess");
                finish();
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress is closed and the web view destroyed even when the screen leaves during a
        // login.
        tikTokApp.pubCloseProgress();
        tikTokApp.destroyWeb();
    }
}
