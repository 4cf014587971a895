/*
 * Fills and clears the nine view fields of an OrderHistoryAdapter.OrderHistoryHolder.
 * ButterKnife.bind in the holder's constructor finds this class by its name, which is the holder's
 * binary class name plus _ViewBinding, so renaming either class breaks the lookup. The constructor
 * casts each view to its field's type, and unbind() nulls the same nine fields.
 */
package com.lanravio.service.main.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class OrderHistoryAdapter$OrderHistoryHolder_ViewBinding implements Unbinder {
    private OrderHistoryAdapter.OrderHistoryHolder target;

    public OrderHistoryAdapter$OrderHistoryHolder_ViewBinding(OrderHistoryAdapter.OrderHistoryHolder target, View source) {
        this.target = target;

        // These ids must match the holder's @BindView ids. findRequiredViewAsType throws if any
        // view is missing from the inflated row or has another type, for example if the picture
        // view is not a SimpleDraweeView.
        target.ivPostPicture = Utils.findRequiredViewAsType(source, R.id.qa, "field 'ivPostPicture'", SimpleDraweeView.class);
        target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.a8v, "field 'tvLikeCount'", TextView.class);
        target.tvFollowerCount = Utils.findRequiredViewAsType(source, R.id.a8t, "field 'tvFollowerCount'", TextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.a8y, "field 'tvState'", TextView.class);
        target.tvCost = Utils.findRequiredViewAsType(source, R.id.a8s, "field 'tvCost'", TextView.class);
        target.follow_layout = Utils.findRequiredViewAsType(source, R.id.lz, "field 'follow_layout'", LinearLayout.class);
        target.like_layout = Utils.findRequiredViewAsType(source, R.id.t3, "field 'like_layout'", LinearLayout.class);
        target.customService = Utils.findRequiredViewAsType(source, R.id.i7, "field 'customService'", TextView.class);
        target.reBuy = Utils.findRequiredViewAsType(source, R.id.a11, "field 'reBuy'", TextView.class);
    }

    @Override
    public void unbind() {
        OrderHistoryAdapter.OrderHistoryHolder target = this.target;
        // A second unbind() throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPostPicture = null;
        target.tvLikeCount = null;
        target.tvFollowerCount = null;
        target.tvState = null;
        target.tvCost = null;
        target.follow_layout = null;
        target.like_layout = null;
        target.customService = null;
        target.reBuy = null;
    }
}
