/*
 * Holds the seven views of one ranked-user row: name, icon, rank image and number, like and follow
 * counts, and a plus image. The fields are package-private so
 * MostPopularAdapter$BestViewHolder_ViewBinding, in the same package, can assign and clear them
 * directly.
 */
package com.lanravio.service.main.store.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

class MostPopularAdapter$BestViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.aaw)
    TextView userName;

    @BindView(R.id.aaz)
    SimpleDraweeView userIcon;

    @BindView(R.id.a0w)
    ImageView rank;

    @BindView(R.id.a0x)
    TextView rankNum;

    @BindView(R.id.t2)
    TextView likeNum;

    @BindView(R.id.lx)
    TextView followNum;

    @BindView(R.id.zr)
    ImageView plus;

    protected MostPopularAdapter$BestViewHolder() {
        super(null);
    }
}
