/*
 * Binds the task-row fields of a PageFreeAdapter$TaskViewHolder to views found under a source
 * view, and releases them again. The constructor assigns all nine fields in one pass, so every
 * field is non-null once it returns. unbind sets them back to null and forgets the holder, so it
 * can run only once.
 */
package com.lanravio.service.main.store.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class PageFreeAdapter$TaskViewHolder_ViewBinding implements Unbinder {
  private PageFreeAdapter$TaskViewHolder holder;

  public PageFreeAdapter$TaskViewHolder_ViewBinding(PageFreeAdapter$TaskViewHolder holder,
      View source) {
    this.holder = holder;

    // Utils.findRequiredViewAsType fails at once if the id is absent or holds a different view
    // type. A layout change therefore shows up at bind time, not on first use of the field.
    holder.tvCoinCount = Utils.findRequiredViewAsType(source, R.id.a9c, "field 'tvCoinCount'", TextView.class);
    holder.ivTask = Utils.findRequiredViewAsType(source, R.id.ra, "field 'ivTask'", SimpleDraweeView.class);
    holder.tvTitle = Utils.findRequiredViewAsType(source, R.id.a_y, "field 'tvTitle'", TextView.class);
    // itemTask and coinWrapper both expect ConstraintLayout, so both ids must point at that class
    // in the inflated row.
    holder.itemTask = Utils.findRequiredViewAsType(source, R.id.q1, "field 'itemTask'", ConstraintLayout.class);
    holder.ivCoin = Utils.findRequiredViewAsType(source, R.id.qh, "field 'ivCoin'", ImageView.class);
    holder.tvMaximum = Utils.findRequiredViewAsType(source, R.id.a_2, "field 'tvMaximum'", TextView.class);
    holder.coinWrapper = Utils.findRequiredViewAsType(source, R.id.u1, "field 'coinWrapper'", ConstraintLayout.class);
    holder.tvCheckedDay = Utils.findRequiredViewAsType(source, R.id.a9_, "field 'tvCheckedDay'", TextView.class);
    holder.ivRateUs = Utils.findRequiredViewAsType(source, R.id.qz, "field 'ivRateUs'", ImageView.class);
  }

  @Override
  public void unbind() {
    PageFreeAdapter$TaskViewHolder holder = this.holder;
    // A second unbind call ends up here and throws IllegalStateException.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.tvCoinCount = null;
    holder.ivTask = null;
    holder.tvTitle = null;
    holder.itemTask = null;
    holder.ivCoin = null;
    holder.tvMaximum = null;
    holder.coinWrapper = null;
    holder.tvCheckedDay = null;
    holder.ivRateUs = null;
  }
}
