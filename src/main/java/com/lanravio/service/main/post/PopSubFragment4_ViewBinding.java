/*
 * Binds and releases the view fields of PopSubFragment4 for ButterKnife, which finds this class by
 * the target's class name when bind is called. The constructor looks up each view by id in the
 * inflated layout and casts it to the field's type. findRequiredViewAsType throws if a view is
 * missing or of another type, so the layout and the fields must match. unbind clears every field
 * and the target, and a second call throws IllegalStateException.
 */
package com.lanravio.service.main.post;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class PopSubFragment4_ViewBinding implements Unbinder {
  private PopSubFragment4 target;

  public PopSubFragment4_ViewBinding(PopSubFragment4 target, View source) {
    this.target = target;

    // Each description string names the field in the error raised when its view is absent.
    target.superImg = Utils.findRequiredViewAsType(source, R.id.a5r, "field 'superImg'", ImageView.class);
    target.fIcon = Utils.findRequiredViewAsType(source, R.id.kn, "field 'fIcon'", ImageView.class);
    target.center = Utils.findRequiredViewAsType(source, com.facebook.R.id.center, "field 'center'", RelativeLayout.class);
    target.line1 = Utils.findRequiredViewAsType(source, butterknife.R.id.line1, "field 'line1'", TextView.class);
    target.line2 = Utils.findRequiredViewAsType(source, R.id.tj, "field 'line2'", TextView.class);
    target.line3 = Utils.findRequiredViewAsType(source, butterknife.R.id.line3, "field 'line3'", TextView.class);
    target.line4 = Utils.findRequiredViewAsType(source, R.id.tm, "field 'line4'", TextView.class);
    target.buyTip = Utils.findRequiredViewAsType(source, R.id.er, "field 'buyTip'", TextView.class);
  }

  @Override
  public void unbind() {
    PopSubFragment4 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.superImg = null;
    target.fIcon = null;
    target.center = null;
    target.line1 = null;
    target.line2 = null;
    target.line3 = null;
    target.line4 = null;
    target.buyTip = null;
  }
}
