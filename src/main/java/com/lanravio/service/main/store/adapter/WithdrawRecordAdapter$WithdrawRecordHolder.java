/*
 * Holds the views of one withdrawal record row: time, user name, amount, icon and a button. Here
 * the bare R is com.facebook.R, so the button's id comes from that library, while the other four
 * ids use the app's R written out in full.
 */
package com.lanravio.service.main.store.adapter;

import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.R;
import com.facebook.drawee.view.SimpleDraweeView;

class WithdrawRecordAdapter$WithdrawRecordHolder extends RecyclerView.ViewHolder {

    @BindView(com.insight.ai.follow.analyzer.follower.app.R.id.acs)
    TextView whithdrawTime;

    @BindView(com.insight.ai.follow.analyzer.follower.app.R.id.aaw)
    TextView userName;

    @BindView(com.insight.ai.follow.analyzer.follower.app.R.id.w1)
    TextView money;

    @BindView(R.id.button)
    Button button;

    @BindView(com.insight.ai.follow.analyzer.follower.app.R.id.aaz)
    SimpleDraweeView userIcon;

    protected WithdrawRecordAdapter$WithdrawRecordHolder() {
        super(null);
    }
}
