/*
 * Fills page 3, the last page of the subscription pager, with the fourth stored cash offer.
 * onCreateView inflates and binds the layout and reads "cashOffers"; onViewCreated then writes
 * that offer's follower count into buyTip and line4. For example, an offer with follow 5000 shows
 * "5000 followers" and "Get at least 5000 followers".
 */
package com.lanravio.service.main.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.insight.ai.follow.analyzer.follower.app.R;

import java.util.List;

public class PopSubFragment4 extends BaseFragment {

  /**
   * These fields are assigned by PopSubFragment4_ViewBinding when ButterKnife.bind runs; this
   * class changes only buyTip and line4.
   */
  @BindView(R.id.a5r)
  ImageView superImg;
  @BindView(R.id.kn)
  ImageView fIcon;
  @BindView(com.facebook.R.id.center)
  RelativeLayout center;
  @BindView(butterknife.R.id.line1)
  TextView line1;
  @BindView(R.id.tj)
  TextView line2;
  @BindView(butterknife.R.id.line3)
  TextView line3;
  @BindView(R.id.tm)
  TextView line4;
  @BindView(R.id.er)
  TextView buyTip;
  /**
   * Index 3 of "cashOffers", the offer shown on the page where PopSubFragment's auto-scroll stops.
   */
  private ViewOffer offer;

  public PopSubFragment4() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.hi, container, false);
    ButterKnife.bind(this, view);

    // With fewer than four stored offers, offer stays null and the layout's text stays. The offer
    // is read here so onViewCreated can fill the text.
    List<ViewOffer> offers = SpUtils.getList(getContext(), "cashOffers", ViewOffer.class);
    offer = offers.size() > 3 ? offers.get(3) : null;
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The other bound views keep the content the layout gives them.
    if (offer != null) {
      buyTip.setText(offer.follow + " followers");
      line4.setText("Get at least " + offer.follow + " followers");
    }
  }
}
