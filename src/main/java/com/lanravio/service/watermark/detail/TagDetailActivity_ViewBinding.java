/*
 * Connects TagDetailActivity's five view fields to the views with matching ids under a source
 * view, and sets them back to null on unbind.
 */
package com.lanravio.service.watermark.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class TagDetailActivity_ViewBinding implements Unbinder {
  private TagDetailActivity target;

  public TagDetailActivity_ViewBinding(TagDetailActivity target, View source) {
    this.target = target;

    // ButterKnife throws if the id is not found or the view is not of the given class. The quoted
    // field text is used in that error message.
    target.rvTagDetails = Utils.findRequiredViewAsType(source, R.id.a20, "field 'rvTagDetails'", RecyclerView.class);
    target.coinWrapper = Utils.findRequiredViewAsType(source, R.id.u1, "field 'coinWrapper'", LinearLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.qd, "field 'ivBack'", ImageView.class);
    target.tvCoinNum = Utils.findRequiredViewAsType(source, R.id.a9c, "field 'tvCoinNum'", NumberAnimTextView.class);
    target.ivVip = Utils.findRequiredViewAsType(source, R.id.rf, "field 'ivVip'", ImageView.class);
  }

  @Override
  public void unbind() {
    TagDetailActivity target = this.target;
    // Unbinding is allowed once. target is cleared straight after, so a second call reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTagDetails = null;
    target.coinWrapper = null;
    target.ivBack = null;
    target.tvCoinNum = null;
    target.ivVip = null;
  }
}
