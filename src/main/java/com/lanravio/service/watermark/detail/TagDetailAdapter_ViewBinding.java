/*
 * Looks up the coin counter by id under a source view, stores it in TagDetailAdapter's tvCoinNum
 * field, and clears that field on unbind.
 */
package com.lanravio.service.watermark.detail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class TagDetailAdapter_ViewBinding implements Unbinder {
  private TagDetailAdapter target;

  public TagDetailAdapter_ViewBinding(TagDetailAdapter target, View source) {
    this.target = target;

    target.tvCoinNum = Utils.findRequiredViewAsType(source, R.id.a9c, "field 'tvCoinNum'", NumberAnimTextView.class);
  }

  @Override
  public void unbind() {
    TagDetailAdapter target = this.target;
    // A second unbind throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCoinNum = null;
  }
}
