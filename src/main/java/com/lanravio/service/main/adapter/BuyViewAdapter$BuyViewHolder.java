/*
 * Holds the seven views of one RecyclerView row that shows follower, like and coin counts. The
 * constructor only passes the row view up; BuyViewAdapter$BuyViewHolder_ViewBinding fills the
 * fields by the ids in their @BindView annotations.
 */
package com.lanravio.service.main.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.insight.ai.follow.analyzer.follower.app.R;

class BuyViewAdapter$BuyViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.a8t)
    TextView tvFollowerCount;
    @BindView(R.id.a8v)
    TextView tvLikeCount;
    @BindView(R.id.a9c)
    TextView tvCoinCount;
    @BindView(R.id.a1q)
    RelativeLayout itemLayout;
    @BindView(R.id.qh)
    ImageView coinIv;
    @BindView(R.id.u1)
    LinearLayout coinWrapper;
    @BindView(R.id.a96)
    TextView buyOff;

    protected BuyViewAdapter$BuyViewHolder(View itemView) {
        super(itemView);
    }
}
