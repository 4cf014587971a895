package com.lanravio.service.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.insight.ai.follow.analyzer.follower.app.R;

public class SplashV2Activity_ViewBinding implements Unbinder {
    private SplashV2Activity target;
    public SplashV2Activity_ViewBinding(SplashV2Activity target, View source) {
        this.target = target;
        target.countDownLayout = Utils.findRequiredViewAsType(source, R.id.u4, "field 'countDownLayout'", LinearLayout.class);
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.a_v, "field 'timeTv'", TextView.class);
        target.slogan = Utils.findRequiredViewAsType(source, R.id.a3w, "field 'slogan'", TextView.class);
        target.appName = Utils.findRequiredViewAsType(source, R.id.cp, "field 'appName'", TextView.class);
        target.logo = Utils.findRequiredViewAsType(source, R.id.uo, "field 'logo'", SimpleDraweeView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.a0n, "field 'progressBar'", ProgressBar.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.g1, "field 'topLayout'", ConstraintLayout.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.a1s, "field 'rootLayout'", ConstraintLayout.class);
        target.closeLayout = Utils.findRequiredViewAsType(source, R.id.gb, "field 'closeLayout'", ConstraintLayout.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.g9, "field 'close'", TextView.class);
        target.img = Utils.findRequiredViewAsType(source, R.id.p6, "field 'img'", ImageView.class);
        target.mopub_layout = Utils.findRequiredViewAsType(source, R.id.w3, "field 'mopub_layout'", RelativeLayout.class);
    }
    @Override
    public void unbind() {
        SplashV2Activity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.countDownLayout = null;
        target.timeTv = null;
        target.slogan = null;
        target.appName = null;
        target.logo = null;
        target.progressBar = null;
        target.topLayout = null;
        target.rootLayout = null;
        target.closeLayout = null;
        target.close = null;
        target.img = null;
        target.mopub_layout = null;
    }
}
