/*
 * Binds PopSubFragment's pager and page indicator from the inflated layout for ButterKnife, and
 * throws if either view is missing or of another type. unbind clears both fields, and a second
 * call throws IllegalStateException.
 */
package com.lanravio.service.main.post;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanravio.service.widget.TouchEventViewPager;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.rd.PageIndicatorView;

public class PopSubFragment_ViewBinding implements Unbinder {
  private PopSubFragment target;

  public PopSubFragment_ViewBinding(PopSubFragment target, View source) {
    this.target = target;

    // Both views are set here, before onViewCreated uses them to set up the pager and the
    // indicator.
    target.popViewPager = Utils.findRequiredViewAsType(source, R.id.acd, "field 'popViewPager'", TouchEventViewPager.class);
    target.pageIndicatorView = Utils.findRequiredViewAsType(source, R.id.yv, "field 'pageIndicatorView'", PageIndicatorView.class);
  }

  @Override
  public void unbind() {
    PopSubFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.popViewPager = null;
    target.pageIndicatorView = null;
  }
}
