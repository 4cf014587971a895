/*
 * Supplies a VipGuide5Fragment's text and image fields from views found by id in the inflated
 * layout. unbind releases them once, and later calls throw because target has already been
 * cleared.
 */
package com.lanravio.service.main.sub;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class VipGuide5Fragment_ViewBinding implements Unbinder {
    private VipGuide5Fragment target;

    public VipGuide5Fragment_ViewBinding(VipGuide5Fragment target, View source) {
        this.target = target;

        // Lookup fails with an error naming the field if the id is missing or the view type does
        // not match.
        target.vipContentStr = Utils.findRequiredViewAsType(source, R.id.aa4, "field 'vipContentStr'", TextView.class);
        target.adPic = Utils.findRequiredViewAsType(source, R.id.qc, "field 'adPic'", ImageView.class);
    }

    @Override
    public void unbind() {
        VipGuide5Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // This null assignment is what the already-cleared check above tests on later calls.
        this.target = null;

        target.vipContentStr = null;
        target.adPic = null;
    }
}
