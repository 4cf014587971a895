/*
 * Binds the four views of a PageStoreAdapter.StoreViewHolder (coin amount, cost, offer container
 * and discount label) and clears them on unbind. ButterKnife.bind, called in the StoreViewHolder
 * constructor, creates this binder for each new row.
 */
package com.lanravio.service.main.store.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class PageStoreAdapter$StoreViewHolder_ViewBinding implements Unbinder {
  private PageStoreAdapter.StoreViewHolder holder;

  public PageStoreAdapter$StoreViewHolder_ViewBinding(PageStoreAdapter.StoreViewHolder holder,
      View source) {
    this.holder = holder;

    holder.coinNum = Utils.findRequiredViewAsType(source, R.id.a9d, "field 'coinNum'", TextView.class);
    holder.coinCost = Utils.findRequiredViewAsType(source, R.id.a9b, "field 'coinCost'", TextView.class);
    // itemCoinOffer must be a RelativeLayout. PageStoreAdapter attaches its offer click listener
    // to this view.
    holder.itemCoinOffer = Utils.findRequiredViewAsType(source, R.id.fz, "field 'itemCoinOffer'", RelativeLayout.class);
    holder.buyOff = Utils.findRequiredViewAsType(source, R.id.a96, "field 'buyOff'", TextView.class);
  }

  @Override
  public void unbind() {
    PageStoreAdapter.StoreViewHolder holder = this.holder;
    // Throws if the bindings were already cleared, so unbind runs at most once per binder.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.coinNum = null;
    holder.coinCost = null;
    holder.itemCoinOffer = null;
    holder.buyOff = null;
  }
}
