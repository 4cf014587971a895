/*
 * Fills the view fields of a MostPopularAdapter$BestViewHolder by looking up each one by id under
 * a source view, and clears them again later. The constructor does all the lookups in one pass.
 * unbind drops the holder reference, so it works only once per binder.
 */
package com.lanravio.service.main.store.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class MostPopularAdapter$BestViewHolder_ViewBinding implements Unbinder {
  private MostPopularAdapter$BestViewHolder holder;

  public MostPopularAdapter$BestViewHolder_ViewBinding(MostPopularAdapter$BestViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup throws if the id is missing under source or the view is not of the given class.
    // The quoted field name goes into that error message.
    holder.userName = Utils.findRequiredViewAsType(source, R.id.aaw, "field 'userName'", TextView.class);
    holder.userIcon = Utils.findRequiredViewAsType(source, R.id.aaz, "field 'userIcon'", SimpleDraweeView.class);
    holder.rank = Utils.findRequiredViewAsType(source, R.id.a0w, "field 'rank'", ImageView.class);
    holder.rankNum = Utils.findRequiredViewAsType(source, R.id.a0x, "field 'rankNum'", TextView.class);
    holder.likeNum = Utils.findRequiredViewAsType(source, R.id.t2, "field 'likeNum'", TextView.class);
    holder.followNum = Utils.findRequiredViewAsType(source, R.id.lx, "field 'followNum'", TextView.class);
    holder.plus = Utils.findRequiredViewAsType(source, R.id.zr, "field 'plus'", ImageView.class);
  }

  @Override
  public void unbind() {
    MostPopularAdapter$BestViewHolder holder = this.holder;
    // A null holder means unbind already ran, so a repeat call fails instead of silently doing
    // nothing.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    // Nulling every field stops the holder from keeping the row's views reachable after unbind.
    holder.userName = null;
    holder.userIcon = null;
    holder.rank = null;
    holder.rankNum = null;
    holder.likeNum = null;
    holder.followNum = null;
    holder.plus = null;
  }
}
