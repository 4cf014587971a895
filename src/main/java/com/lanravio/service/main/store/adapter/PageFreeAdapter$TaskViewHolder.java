/*
 * Holds the nine views of one task row: coin count and coin icon, task image, title, maximum text,
 * checked-day text, rate-us image, and two ConstraintLayouts (one for the whole item, one wrapping
 * the coin). The fields are package-private so PageFreeAdapter$TaskViewHolder_ViewBinding can fill
 * them.
 */
package com.lanravio.service.main.store.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

class PageFreeAdapter$TaskViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.a9c)
    TextView tvCoinCount;

    @BindView(R.id.ra)
    SimpleDraweeView ivTask;

    @BindView(R.id.a_y)
    TextView tvTitle;

    @BindView(R.id.q1)
    ConstraintLayout itemTask;

    @BindView(R.id.qh)
    ImageView ivCoin;

    @BindView(R.id.a_2)
    TextView tvMaximum;

    @BindView(R.id.u1)
    ConstraintLayout coinWrapper;

    @BindView(R.id.a9_)
    TextView tvCheckedDay;

    @BindView(R.id.qz)
    ImageView ivRateUs;

    protected PageFreeAdapter$TaskViewHolder() {
        super(null);
    }
}
