/*
 * Fills and clears the seven view fields of a BuyViewAdapter$BuyViewHolder. The constructor looks
 * up each view in source by the same id its @BindView annotation names and casts it to the field's
 * type. unbind() sets all seven back to null. No click listeners are attached, so unbinding only
 * drops references.
 */
package com.lanravio.service.main.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class BuyViewAdapter$BuyViewHolder_ViewBinding implements Unbinder {
    private BuyViewAdapter$BuyViewHolder target;

    /**
     * A missing id or a view of the wrong type makes findRequiredViewAsType throw, naming the
     * field in the message, so the row layout must contain all seven views.
     */
    public BuyViewAdapter$BuyViewHolder_ViewBinding(BuyViewAdapter$BuyViewHolder target, View source) {
        this.target = target;

        target.tvFollowerCount = Utils.findRequiredViewAsType(source, R.id.a8t, "field 'tvFollowerCount'", TextView.class);
        target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.a8v, "field 'tvLikeCount'", TextView.class);
        target.tvCoinCount = Utils.findRequiredViewAsType(source, R.id.a9c, "field 'tvCoinCount'", TextView.class);
        target.itemLayout = Utils.findRequiredViewAsType(source, R.id.a1q, "field 'itemLayout'", RelativeLayout.class);
        target.coinIv = Utils.findRequiredViewAsType(source, R.id.qh, "field 'coinIv'", ImageView.class);
        target.coinWrapper = Utils.findRequiredViewAsType(source, R.id.u1, "field 'coinWrapper'", LinearLayout.class);
        target.buyOff = Utils.findRequiredViewAsType(source, R.id.a96, "field 'buyOff'", TextView.class);
    }

    @Override
    public void unbind() {
        BuyViewAdapter$BuyViewHolder target = this.target;
        // unbind() works once; target is nulled first, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvFollowerCount = null;
        target.tvLikeCount = null;
        target.tvCoinCount = null;
        target.itemLayout = null;
        target.coinIv = null;
        target.coinWrapper = null;
        target.buyOff = null;
    }
}
