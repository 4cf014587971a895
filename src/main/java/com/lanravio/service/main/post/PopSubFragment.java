/*
 * Shows a four-page pager of cash-paid follower offers over the activity and buys the offer of the
 * page in view. showIfFlagged filters the app's view offers, saves them under "cashOffers" and
 * adds this fragment; onViewCreated reads that list back, builds the pages and starts a timer that
 * moves the pager forward every five seconds. Each page change posts that page's offer on the
 * EventBus, and offerShown, registered from onStart, stores it in shownOffer for the buy control.
 * The buy control fills paymentRequest before the purchase, and onPayResult completes it with the
 * store data and sends it to the server.
 */
package com.lanravio.service.main.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.widget.TouchEventViewPager;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopSubFragment extends BaseFragment {


  @BindView(R.id.acd)
  TouchEventViewPager popViewPager;
  @BindView(R.id.yv)
  com.rd.PageIndicatorView pageIndicatorView;
  /**
   * The four page fragments in pager order; PageAdapter hands these same instances to the pager.
   */
  private List<Fragment> fragments = new ArrayList<>();
  private CountDownTimer autoScrollTimer;
  /**
   * Set once the auto-scroll reaches the last page; from then on ticks neither compute nor move a
   * page.
   */
  private boolean stopped = false;
  private int direction = 0;  // 0 -> forward, 1 -> backward
  /**
   * The page the next tick moves to; on pages 1 and 2 it is stepped from its own last value, not
   * from the current item.
   */
  private int nextPage = 1;

  /**
   * The cash offers read back from "cashOffers"; index i is the offer of page i, so onPageSelected
   * posts offers.get(position).
   */
  private List<ViewOffer> offers;
  /**
   * The offer of the page shown, which the buy control buys: the first page's until a page change
   * posts another.
   */
  private ViewOffer shownOffer;
  /**
   * Built by the buy control before the purchase starts, so that onPayResult can attach the store
   * data to it.
   */
  private PaymentRequest paymentRequest;

  /**
   * Receives on the main thread the ViewOffer that onPageSelected posts; EventBus delivers by
   * event type, so any ViewOffer posted while this fragment is registered replaces shownOffer.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void offerShown(ViewOffer offer) {
    shownOffer = offer;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void event(String key) {
    // Only "ViewPagerTouch" matters here: it cancels the auto-scroll, which starts again only when
    // onViewCreated runs. Other strings, including the "startToReqUserInfo" and "buyViews" this
    // fragment posts itself, fall through.
    if ("ViewPagerTouch".equals(key)) {
      if (autoScrollTimer != null) {
        autoScrollTimer.cancel();
      }
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.h0, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering here rather than in onStop keeps the fragment receiving events while it is
    // stopped but not destroyed; the check skips the call if it was never registered.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops ticks from driving popViewPager once its view is gone; onViewCreated makes a new timer
    // if the view is created again.
    if (autoScrollTimer != null) {
      autoScrollTimer.cancel();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // onStart can run many times per instance, so the isRegistered check keeps register from being called
    // twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Clearing first keeps the list at four pages when the view is created again for the same
    // instance; without it a second pass would append four more.
    fragments.clear();
    fragments.add(new PopSubFragment1());
    fragments.add(new PopSubFragment2());
    fragments.add(new PopSubFragment3());
    fragments.add(new PopSubFragment4());

    offers = SpUtils.getList(getContext(), "cashOffers", ViewOffer.class);
    // Page 0 is showing before any page change and onPageSelected is not called for it, so its
    // offer is taken here; an empty list leaves shownOffer null and the buy control does nothing.
    shownOffer = offers.isEmpty() ? null : offers.get(0);
    view.findViewById(R.id.buy_tv).setOnClickListener(v -> {
      if (shownOffer == null) {
        return;
      }
      // Built before startPurchase so onPayResult finds it when the store result comes back; it
      // carries the "PAY_ENV" config value and the shown offer's id.
      paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), shownOffer.offer_id);
      startPurchase(shownOffer.offer_id, "OFFER_TYPE_VIEWS", shownOffer.iap);
    });
    pageIndicatorView.setAnimationType(AnimationType.THIN_WORM);
    popViewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
    popViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // A page with no matching offer posts nothing and leaves the indicator where it was, which
        // happens only when fewer offers are stored than there are pages.
        if (offers != null && offers.size() > 0 && position < offers.size()) {
          EventBus.getDefault().post(offers.get(position));
          pageIndicatorView.setSelection(position);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Auto-scrolls the pages back and forth every 5 seconds, skipping the first tick
    autoScrollTimer = new CountDownTimer(3600000, 5000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // The first tick fires at once with about 3600000 ms left, not below 3595000, so it is
        // skipped. From page 0 the next ticks move to pages 1, 2 and 3; at page 3 stopped is set,
        // the runnable's check keeps the pager there, and later ticks do nothing.
        if (millisUntilFinished < (60 * 60 * 1000 - 5000) && !stopped) {
          switch (popViewPager.getCurrentItem()) {
            case 0:
              nextPage = 1;
              direction = 0;
              break;
            case 1:
            case 2:
              if (direction == 0) {
                nextPage++;
              } else {
                nextPage--;
              }
              break;
            case 3:
              stopped = true;
              nextPage = 2;
              direction = 1;
              break;
          }
          // getActivity() is null once the fragment is detached; the tick then updates the fields
          // but moves no page.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              public void run() {
                if (!stopped) {
                  popViewPager.setCurrentItem(nextPage, true);
                }
              }
            });
          }
        }
      }

      @Override
      public void onFinish() {
      }
    };
    autoScrollTimer.start();
  }

  /**
   * The store purchase of the shown offer goes to the server. Once it is verified the prompt
   * closes and the balance and orders are asked for again; a refusal shows the server's message
   * and leaves the prompt open.
   */
  @Override
  protected void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId) {
    super.onPayResult(requestCode, data, price, orderId, offerId);
    // Returns without contacting the server unless the result carries both store extras and the
    // buy control has already built paymentRequest.
    if (data == null || !data.hasExtra("originalJson") || !data.hasExtra("signature") || paymentRequest == null) {
      return;
    }
    paymentRequest.setData(data.getStringExtra("originalJson"));
    paymentRequest.setSignature(data.getStringExtra("signature"));
    RepositoryNewNew.getInstacne().googlePayCallBack(new Observer<BaseBean<String>>() {
      @Override
      public void OnSuccess(BaseBean<String> bean) {
        // These strings reach every EventBus subscriber registered for String; this fragment's own
        // event handler ignores them.
        EventBus.getDefault().post("startToReqUserInfo");
        EventBus.getDefault().post("buyViews");
        // The server reply can arrive after the fragment is removed, so the pop runs only while it
        // is added; it undoes the transaction that showIfFlagged put on the back stack.
        if (isAdded()) {
          getParentFragmentManager().popBackStack();
        }
      }

      @Override
      public void OnFail(String msg) {
        ToastUtils.show(msg);
      }

      @Override
      public void OnCompleted() {
      }

      @Override
      public void OnDisposable(Disposable d) {
      }
    }, paymentRequest);
  }

  /**
   * The subscription prompt: when the settings flag it (SP_IS_SHOW_SUB_POP, stored by
   * MyApplication from needShowSubscribe) and the follower offers paid in cash (type "iap") fill the
   * four pages, stores them as "cashOffers" and shows this fragment over the activity's content;
   * back closes it.
   */
  public static void showIfFlagged(FragmentActivity activity) {
    List<ViewOffer> cashOffers = new ArrayList<>();
    List<ViewOffer> viewOffers = AppDataManager.getInstance().getViewOffers();
    if (viewOffers != null) {
      for (ViewOffer offer : viewOffers) {
        // Offers with type "iap" are kept in their original order, and that order becomes the page
        // order.
        if ("iap".equals(offer.type)) {
          cashOffers.add(offer);
        }
      }
    }
    // Example: with the flag true but only three "iap" offers among the view offers, the method
    // returns here and stores nothing.
    if (!(boolean) SpUtils.get(activity, "SP_IS_SHOW_SUB_POP", false) || cashOffers.size() < 4) {
      return;
    }
    // Saved before the fragment is added because the parent and each page read "cashOffers" back
    // instead of receiving arguments.
    SpUtils.putList(activity, "cashOffers", cashOffers);
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, new PopSubFragment()).addToBackStack(null).commit();
  }

  /**
   * Serves the prebuilt pages from fragments, so getCount is 4 once onViewCreated has run.
   */
  private class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }
  }
}
