/*
 * Connects a QAActivity to its inflated views. The constructor looks up each required view in
 * source by id, stores nine of them in the activity's fields, and attaches debounced click
 * listeners to six of them. Every click is routed to one of the activity's onViewClicked methods.
 * The six clickable views are also kept here so unbind() can detach their listeners. The
 * constructor must run once the views exist in source, and unbind() may run only once, because a
 * second call throws.
 */
package com.lanravio.service.main.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.insight.ai.follow.analyzer.follower.app.R;

public class QAActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind(); a null value is what marks the bindings as already cleared.
     */
    private QAActivity target;

    // Views with click listeners, kept so unbind() can detach them.
    private View backIvView;

    private View emailLayoutView;

    private View viewG3;

    private View viewG4;

    private View viewG5;

    private View viewA7q;

    /**
     * Each findRequiredView call throws if the id is absent from source and puts the quoted
     * description in the message, so a layout missing any of these views fails here rather than
     * later with a null field.
     */
    public QAActivity_ViewBinding(final QAActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.qd, "field 'backIv' and method 'onViewClicked'");
        target.backIv = Utils.castView(view, R.id.qd, "field 'backIv'", ImageView.class);
        backIvView = view;
        // The debouncing listener drops clicks that follow an accepted one until clicking is
        // re-enabled on the main thread. The back view calls the no-argument onViewClicked, while
        // every other clickable view passes the clicked view to onViewClicked(View).
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.a_y, "field 'mainTitle'", TextView.class);
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.g0, "field 'titleLayout'", ConstraintLayout.class);
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.content, "field 'content'", TextView.class);
        target.num = Utils.findRequiredViewAsType(source, R.id.xh, "field 'num'", TextView.class);
        target.ans1Layout = Utils.findRequiredViewAsType(source, R.id.cl, "field 'ans1Layout'", ConstraintLayout.class);
        target.ans2Layout = Utils.findRequiredViewAsType(source, R.id.co, "field 'ans2Layout'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.k0, "field 'emailLayout' and method 'onViewClicked'");
        target.emailLayout = Utils.castView(view, R.id.k0, "field 'emailLayout'", LinearLayout.class);
        emailLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These four views are only click targets, so no activity field receives them; only the
        // fields in this class keep them, for unbind().
        view = Utils.findRequiredView(source, R.id.g3, "method 'onViewClicked'");
        viewG3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.g4, "method 'onViewClicked'");
        viewG4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.g5, "method 'onViewClicked'");
        viewG5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.a7q, "method 'onViewClicked'");
        viewA7q = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local first lets the field be nulled before the views are cleared,
        // so a repeat call hits the null check.
        QAActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backIv = null;
        target.mainTitle = null;
        target.titleLayout = null;
        target.title = null;
        target.content = null;
        target.num = null;
        target.ans1Layout = null;
        target.ans2Layout = null;
        target.emailLayout = null;

        // Removing the listeners matters because each anonymous listener captures the activity;
        // leaving them on the views would keep the activity reachable after unbinding.
        backIvView.setOnClickListener(null);
        backIvView = null;
        emailLayoutView.setOnClickListener(null);
        emailLayoutView = null;
        viewG3.setOnClickListener(null);
        viewG3 = null;
        viewG4.setOnClickListener(null);
        viewG4 = null;
        viewG5.setOnClickListener(null);
        viewG5 = null;
        viewA7q.setOnClickListener(null);
        viewA7q = null;
    }
}
