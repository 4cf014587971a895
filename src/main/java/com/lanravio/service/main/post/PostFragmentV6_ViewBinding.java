/*
 * Binds PostFragmentV6's views under a layout root through ButterKnife and releases them on
 * unbind. Besides the header, user and coin views, it fills labelLike, userCountsLayout,
 * chooseLanguage, the limit* views with limitBanner, and the msg* views with iconIV, titleTV,
 * buyDescTV and hourTV. prdViewPager is typed as ViewPager and tabLayout as NewSlidingTabLayout.
 * Click handling is wired only on help, llLoginTip and userInfoLayout. unbind reverses every
 * assignment, detaches those three listeners, and is allowed once.
 */
package com.lanravio.service.main.post;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.flycotab.NewSlidingTabLayout;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.youth.banner.Banner;

public class PostFragmentV6_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to reject a second call.
   */
  private PostFragmentV6 target;

  /**
   * Kept raw so unbind can detach the helpPop listener after the field has been nulled.
   */
  private View helpView;

  private View loginTipView;

  private View userInfoView;

  /**
   * source is the layout root searched by id; every lookup is required, so a missing or mistyped
   * view stops construction with an exception naming the field.
   */
  public PostFragmentV6_ViewBinding(final PostFragmentV6 target, View source) {
    this.target = target;

    View view;
    // coinNum is bound as NumberAnimTextView, so the view at that id must be that class or a
    // subclass.
    target.coinNum = Utils.findRequiredViewAsType(source, R.id.a9d, "field 'coinNum'", NumberAnimTextView.class);
    target.ivNavGold = Utils.findRequiredViewAsType(source, R.id.x3, "field 'ivNavGold'", ImageView.class);
    target.llCoinWrapper = Utils.findRequiredViewAsType(source, R.id.u1, "field 'llCoinWrapper'", LinearLayout.class);
    // Looked up untyped so the same View serves as the help field, the stored helpView and the
    // click source.
    view = Utils.findRequiredView(source, R.id.nv, "field 'help' and method 'helpPop'");
    target.help = Utils.castView(view, R.id.nv, "field 'help'", FrameLayout.class);
    helpView = view;
    // DebouncingOnClickListener ignores rapid repeated taps, so one burst of clicks does not run
    // helpPop twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpPop();
      }
    });
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.a_7, "field 'tvNickName'", TextView.class);
    target.tvFollower = Utils.findRequiredViewAsType(source, R.id.a9q, "field 'tvFollower'", TextView.class);
    target.tvLike = Utils.findRequiredViewAsType(source, R.id.a_0, "field 'tvLike'", TextView.class);
    target.labelLike = Utils.findRequiredViewAsType(source, R.id.s6, "field 'labelLike'", TextView.class);
    target.clTitle = Utils.findRequiredViewAsType(source, R.id.g0, "field 'clTitle'", ConstraintLayout.class);
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.aaz, "field 'userIcon'", ImageView.class);
    target.tvVideos = Utils.findRequiredViewAsType(source, R.id.aa3, "field 'tvVideos'", TextView.class);
    target.llUserIcon = Utils.findRequiredViewAsType(source, R.id.uh, "field 'llUserIcon'", LinearLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.aaw, "field 'userName'", TextView.class);
    // Both llLoginTip and userInfoLayout call toLogin; each keeps its own listener and its own
    // stored view.
    view = Utils.findRequiredView(source, R.id.u6, "field 'llLoginTip' and method 'toLogin'");
    target.llLoginTip = Utils.castView(view, R.id.u6, "field 'llLoginTip'", LinearLayout.class);
    loginTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLogin();
      }
    });
    target.llLoginInfo = Utils.findRequiredViewAsType(source, R.id.u5, "field 'llLoginInfo'", ConstraintLayout.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.kj, "field 'etUserName'", EditText.class);
    // The ViewPager and NewSlidingTabLayout types must match the layout, since the typed lookup
    // rejects any other class.
    target.prdViewPager = Utils.findRequiredViewAsType(source, R.id.a0_, "field 'prdViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.a60, "field 'tabLayout'", NewSlidingTabLayout.class);
    view = Utils.findRequiredView(source, R.id.aav, "field 'userInfoLayout' and method 'toLogin'");
    target.userInfoLayout = Utils.castView(view, R.id.aav, "field 'userInfoLayout'", RelativeLayout.class);
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLogin();
      }
    });
    target.userCountsLayout = Utils.findRequiredViewAsType(source, R.id.aay, "field 'userCountsLayout'", ConstraintLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.a8a, "field 'topLayout'", LinearLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.a1v, "field 'rootLayout'", LinearLayout.class);
    // From here on the fields are display-only: none gets a listener, so unbind only nulls them.
    target.chooseLanguage = Utils.findRequiredViewAsType(source, R.id.fv, "field 'chooseLanguage'", LinearLayout.class);
    target.limitLayout = Utils.findRequiredViewAsType(source, R.id.tg, "field 'limitLayout'", RelativeLayout.class);
    target.limitCountLayout = Utils.findRequiredViewAsType(source, R.id.t7, "field 'limitCountLayout'", RelativeLayout.class);
    target.limitCountDownTV = Utils.findRequiredViewAsType(source, R.id.t6, "field 'limitCountDownTV'", TextView.class);
    target.limitCountTV = Utils.findRequiredViewAsType(source, R.id.t8, "field 'limitCountTV'", TextView.class);
    target.limitPriceTV = Utils.findRequiredViewAsType(source, R.id.tf, "field 'limitPriceTV'", TextView.class);
    target.limitDiscountTV = Utils.findRequiredViewAsType(source, R.id.tb, "field 'limitDiscountTV'", TextView.class);
    target.limitBanner = Utils.findRequiredViewAsType(source, R.id.t5, "field 'limitBanner'", Banner.class);
    target.msgShowLayout = Utils.findRequiredViewAsType(source, R.id.wb, "field 'msgShowLayout'", RelativeLayout.class);
    target.iconIV = Utils.findRequiredViewAsType(source, R.id.ol, "field 'iconIV'", SimpleDraweeView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.a7p, "field 'titleTV'", TextView.class);
    target.buyDescTV = Utils.findRequiredViewAsType(source, R.id.et, "field 'buyDescTV'", TextView.class);
    target.hourTV = Utils.findRequiredViewAsType(source, R.id.o6, "field 'hourTV'", TextView.class);
    target.msgMainLayout = Utils.findRequiredViewAsType(source, R.id.v5, "field 'msgMainLayout'", RelativeLayout.class);
    target.msgDot = Utils.findRequiredViewAsType(source, R.id.wa, "field 'msgDot'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostFragmentV6 target = this.target;
    // Calling unbind twice throws instead of nulling the fields of a fragment that is already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field loop, so the instance counts as unbound from this point.
    this.target = null;

    // Every field set in the constructor is nulled here; a new binding needs a matching line in
    // this list.
    target.coinNum = null;
    target.ivNavGold = null;
    target.llCoinWrapper = null;
    target.help = null;
    target.tvNickName = null;
    target.tvFollower = null;
    target.tvLike = null;
    target.labelLike = null;
    target.clTitle = null;
    target.userIcon = null;
    target.tvVideos = null;
    target.llUserIcon = null;
    target.userName = null;
    target.llLoginTip = null;
    target.llLoginInfo = null;
    target.etUserName = null;
    target.prdViewPager = null;
    target.tabLayout = null;
    target.userInfoLayout = null;
    target.userCountsLayout = null;
    target.topLayout = null;
    target.rootLayout = null;
    target.chooseLanguage = null;
    target.limitLayout = null;
    target.limitCountLayout = null;
    target.limitCountDownTV = null;
    target.limitCountTV = null;
    target.limitPriceTV = null;
    target.limitDiscountTV = null;
    target.limitBanner = null;
    target.msgShowLayout = null;
    target.iconIV = null;
    target.titleTV = null;
    target.buyDescTV = null;
    target.hourTV = null;
    target.msgMainLayout = null;
    target.msgDot = null;

    // The three listeners hold target, so detaching them keeps stray clicks from reaching a
    // fragment whose fields are now null.
    helpView.setOnClickListener(null);
    // Nulling the saved views leaves this binding holding no views of the layout.
    helpView = null;
    loginTipView.setOnClickListener(null);
    loginTipView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
  }
}
