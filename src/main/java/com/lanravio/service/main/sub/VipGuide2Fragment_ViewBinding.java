/*
 * Connects a VipGuide2Fragment to its inflated view. The constructor looks up the text and image
 * views by id and assigns them to the fragment's fields. unbind clears them, and it can run once
 * only.
 */
package com.lanravio.service.main.sub;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class VipGuide2Fragment_ViewBinding implements Unbinder {
    private VipGuide2Fragment target;

    public VipGuide2Fragment_ViewBinding(VipGuide2Fragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, if the id is missing from source or the
        // view has another class.
        target.vipContentStr = Utils.findRequiredViewAsType(source, R.id.aa4, "field 'vipContentStr'", TextView.class);
        target.adPic = Utils.findRequiredViewAsType(source, R.id.qc, "field 'adPic'", ImageView.class);
    }

    @Override
    public void unbind() {
        VipGuide2Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a second unbind call hit the check above and throw.
        this.target = null;

        target.vipContentStr = null;
        target.adPic = null;
    }
}
