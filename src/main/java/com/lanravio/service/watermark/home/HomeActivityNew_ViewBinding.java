/*
 * Fills HomeActivityNew's tab bar and pager fields from the inflated layout when bound, and clears
 * them again on unbind.
 */
package com.lanravio.service.watermark.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanravio.service.widget.HackyViewPager;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.insight.ai.follow.analyzer.follower.app.R;

public class HomeActivityNew_ViewBinding implements Unbinder {
    private HomeActivityNew target;

    public HomeActivityNew_ViewBinding(HomeActivityNew target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent from the layout
        // or the view has another type.
        target.bottomTab = Utils.findRequiredViewAsType(source, R.id.ds, "field 'bottomTab'", CommonTabLayout.class);
        target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.v2, "field 'mainViewPager'", HackyViewPager.class);
    }

    @Override
    public void unbind() {
        HomeActivityNew target = this.target;
        // Because target is nulled below, a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bottomTab = null;
        target.mainViewPager = null;
    }
}
