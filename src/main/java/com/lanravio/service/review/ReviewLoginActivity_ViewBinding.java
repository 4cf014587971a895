/*
 * Wires ReviewLoginActivity to its layout with ButterKnife. The constructor looks up each view in
 * source, stores it in the activity's field, and routes two buttons' clicks to enterLater and
 * getStart. unbind undoes all of this and may run only once per binding.
 */
package com.lanravio.service.review;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class ReviewLoginActivity_ViewBinding implements Unbinder {
    private ReviewLoginActivity target;

    /**
     * Kept so that unbind can remove the click listener it set on this view.
     */
    private View viewH7;

    private View viewPa;

    public ReviewLoginActivity_ViewBinding(final ReviewLoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent from source or the view has another
        // type, so the layout must contain every one of these ids.
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.kj, "field 'mUserName'", EditText.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.rs, "field 'label'", TextView.class);
        target.guide_pic = Utils.findRequiredViewAsType(source, R.id.nh, "field 'guide_pic'", ImageView.class);
        target.free_label = Utils.findRequiredViewAsType(source, R.id.mj, "field 'free_label'", TextView.class);
        target.loadingCommonLayout = Utils.findRequiredView(source, R.id.h3, "field 'loadingCommonLayout'");
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.ul, "field 'loadingLayout'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.h7, "method 'enterLater'");
        viewH7 = view;
        // The debouncing listener ignores a second click that arrives before it re-enables, so a
        // double tap does not call enterLater twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterLater();
            }
        });
        view = Utils.findRequiredView(source, R.id.pa, "method 'getStart'");
        viewPa = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getStart();
            }
        });
    }

    @Override
    public void unbind() {
        ReviewLoginActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserName = null;
        target.label = null;
        target.guide_pic = null;
        target.free_label = null;
        target.loadingCommonLayout = null;
        target.loadingLayout = null;

        // Listeners are removed so the views no longer hold the activity through these anonymous
        // classes.
        viewH7.setOnClickListener(null);
        viewH7 = null;
        viewPa.setOnClickListener(null);
        viewPa = null;
    }
}
