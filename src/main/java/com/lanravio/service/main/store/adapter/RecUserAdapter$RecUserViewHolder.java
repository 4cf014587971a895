/*
 * Holds the icon, name and checkbox views of one selectable user row. The fields are
 * package-private so RecUserAdapter$RecUserViewHolder_ViewBinding can set and clear them directly.
 */
package com.lanravio.service.main.store.adapter;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

class RecUserAdapter$RecUserViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.aaz)
    SimpleDraweeView userIcon;

    @BindView(R.id.aaw)
    TextView userName;

    @BindView(R.id.aat)
    AppCompatCheckBox userCheckbox;

    protected RecUserAdapter$RecUserViewHolder() {
        super(null);
    }
}
