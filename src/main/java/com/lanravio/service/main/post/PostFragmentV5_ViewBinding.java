/*
 * Connects PostFragmentV5's view fields to views under a layout root using ButterKnife, and undoes
 * that on unbind. The constructor looks up each required view by id, checks its type, stores it on
 * the target, and attaches click listeners that call helpPop or toLogin. unbind clears the target,
 * nulls every field and detaches those listeners. Construction comes before unbind, and unbind may
 * run only once.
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
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.insight.ai.follow.analyzer.follower.app.R;

public class PostFragmentV5_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private PostFragmentV5 target;

  /**
   * Views with click listeners are kept here so unbind can detach them after the target's fields
   * are nulled.
   */
  private View helpView;

  private View loginTipView;

  private View userInfoView;

  public PostFragmentV5_ViewBinding(final PostFragmentV5 target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws an exception naming the field if the id is absent
    // from source or the view has another type, so a layout mismatch surfaces at bind time.
    target.coinNum = Utils.findRequiredViewAsType(source, R.id.a9d, "field 'coinNum'", NumberAnimTextView.class);
    target.ivNavGold = Utils.findRequiredViewAsType(source, R.id.x3, "field 'ivNavGold'", ImageView.class);
    target.llCoinWrapper = Utils.findRequiredViewAsType(source, R.id.u1, "field 'llCoinWrapper'", LinearLayout.class);
    // Clickable views are fetched untyped first, so the same View can be cast for the field,
    // stored for unbind, and given a listener.
    view = Utils.findRequiredView(source, R.id.nv, "field 'help' and method 'helpPop'");
    target.help = Utils.castView(view, R.id.nv, "field 'help'", FrameLayout.class);
    helpView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap does not call helpPop twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpPop();
      }
    });
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.a_7, "field 'tvNickName'", TextView.class);
    target.tvFollower = Utils.findRequiredViewAsType(source, R.id.a9q, "field 'tvFollower'", TextView.class);
    target.tvLike = Utils.findRequiredViewAsType(source, R.id.a_0, "field 'tvLike'", TextView.class);
    target.clTitle = Utils.findRequiredViewAsType(source, R.id.g0, "field 'clTitle'", ConstraintLayout.class);
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.aaz, "field 'userIcon'", ImageView.class);
    target.tvVideos = Utils.findRequiredViewAsType(source, R.id.aa3, "field 'tvVideos'", TextView.class);
    target.llUserIcon = Utils.findRequiredViewAsType(source, R.id.uh, "field 'llUserIcon'", LinearLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.aaw, "field 'userName'", TextView.class);
    // llLoginTip and userInfoLayout both route to toLogin, so a tap on either starts the same
    // action.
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
    target.prdViewPager = Utils.findRequiredViewAsType(source, R.id.a0_, "field 'prdViewPager'", ViewPager2.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.a60, "field 'tabLayout'", CommonTabLayout.class);
    view = Utils.findRequiredView(source, R.id.aav, "field 'userInfoLayout' and method 'toLogin'");
    target.userInfoLayout = Utils.castView(view, R.id.aav, "field 'userInfoLayout'", RelativeLayout.class);
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLogin();
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.a8a, "field 'topLayout'", LinearLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.a1v, "field 'rootLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PostFragmentV5 target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared at once, so the instance is marked unbound before any field is touched.
    this.target = null;

    // Each assignment mirrors one lookup in the constructor; a field added there needs a matching
    // null here.
    target.coinNum = null;
    target.ivNavGold = null;
    target.llCoinWrapper = null;
    target.help = null;
    target.tvNickName = null;
    target.tvFollower = null;
    target.tvLike = null;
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
    target.topLayout = null;
    target.rootLayout = null;

    // The listeners capture target, so removing them stops clicks from reaching the fragment after
    // unbind.
    helpView.setOnClickListener(null);
    helpView = null;
    loginTipView.setOnClickListener(null);
    loginTipView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
  }
}
