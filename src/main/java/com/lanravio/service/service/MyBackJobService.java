package com.lanravio.service.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;

import java.io.Serializable;

/**
 * Background work for a TikTok login: keeps the account handed in the "TIKTOK" extra
 * (a TikTokUserInfoNew.UserInfo) in the session.
 */
public class MyBackJobService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Serializable info = intent.getSerializableExtra("TIKTOK");
        if (info instanceof TikTokUserInfoNew.UserInfo) {
            new TikTokSessionNew(this).putTikTokUserInfo((TikTokUserInfoNew.UserInfo) info, false, false);
        }
    }
}
