/*
 * Login needs no network step. The click handler trims the text and hands the name to
 * InstagramSession. It then posts the event and closes the screen.
 */
package com.lanravio.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.ins.InstagramSession;

import org.greenrobot.eventbus.EventBus;

/**
 * Instagram login: the user types a user name, which becomes the account of InstagramSession;
 * "INS_LOGIN_SUCCESS" tells the other screens.
 */
public class InsLoginActivity extends BaseActivity {

    private EditText userNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.login_title)).setText(R.string.login_title_instagram);
        userNameEdit = findViewById(R.id.login_user_name);
        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    private void login() {
        String name = userNameEdit.getText().toString().trim();
        // Only one leading "@" is removed, so "@@name" keeps one. The empty check comes
        // afterwards, so a lone "@" is refused too.
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        if (TextUtils.isEmpty(name)) {
            // An empty name shows the login title string as a toast, and the screen stays open.
            ToastUtils.show(getString(R.string.login_title_instagram));
            return;
        }
        InstagramSession.getInstance(this).login(name);
        // The event is posted only after InstagramSession.login has returned.
        EventBus.getDefault().post("INS_LOGIN_SUCCESS");
        finish();
    }
}
