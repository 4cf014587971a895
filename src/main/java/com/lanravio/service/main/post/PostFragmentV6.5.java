package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.service.InsLoginActivity;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CustomBanner;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.main.followers.FollowerTabFragment;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.util.NativeAdManager;
import com.lanravio.service.utils.CouponPaymentHelper;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.LinkUtils;
import com.lanravio.service.utils.Logger;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.StatisticsHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.widget.flycotab.NewSlidingTabLayout;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class PostFragmentV6 extends BaseFragment {
    private com.lanravio.service.main.post.viewmodel.PostBuyViewModel buyPresenter;
    public boolean autoShowEnabled;
    private PaymentRequest paymentRequest;
    TikTokSessionNew tikTokSession;
    List<FeedTask.Media> mediaList;
    @BindView(R.id.a0_)
    ViewPager prdViewPager;

    private AppSettingViewModel appSettingViewModel;
    private TabInfos tabInfos;
    private boolean viewsInitialized = true;
    @BindView(R.id.a60)
    NewSlidingTabLayout tabLayout;
    private List<String> tabNames;
    private ArrayList<Fragment> fragments;
    private List<String> accountList;
    private boolean recreateViews;
    private FeedTask.Media media;
    private String category;

    private Dialog dialog;

    /**
     * Reward dialog offering free views, with either a native ad or a configured custom banner
     * below the text. The Dialog instance is reused across calls, and its content view is replaced
     * each time.
     */
    private void showRewardDialog(FeedTask.Media media) {
        if (dialog == null) {
            dialog = new Dialog(getContext());
        }

        // Transparent decor with a full-width, wrap-height window, so the inflated layout supplies
        // its own background.
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.b1, null);

        String str1 = getString(R.string.ni);
        String str2 = getString(R.string.nj);
        String str3 = getString(R.string.nm);
        String str4 = getString(R.string.no);
        String str5 = getString(R.string.nq);

        // Only the middle segment of the text is wrapped in a font tag, so Html.fromHtml shows it
        // in blue.
        String str = str1 + " 0 " + str2 + " <font color='#155DFF'>15 "
                + str3 + " </font> " + str4 + " 5 " + str5;
        ((TextView) view.findViewById(com.yalantis.ucrop.R.id.content)).setText(Html.fromHtml(str));

        view.findViewById(R.id.g_).setOnClickListener((v) -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.zu).setOnClickListener((v) -> {
            // The dialog is closed before the request, so a failure is shown in a separate message
            // dialog.
            dialog.dismiss();
            buyPresenter.claimFreeOffer(new Observer<BaseBean<String>>() {
                @Override
                public void OnDisposable(Disposable d) {
                }

                @Override
                public void OnSuccess(BaseBean<String> stringBaseBean) {
                    // On success the settings are refreshed off the UI thread. "buyViews" is
                    // posted on both success and failure.
                    autoShowEnabled = true;
                    ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            appSettingViewModel.refreshAppSetting();
                        }
                    });
                    EventBus.getDefault().post("freeViewsSuccess");
                    EventBus.getDefault().post("buyViews");
                    EventBus.getDefault().post(new BuySuccessEvent(category, media));
                }

                @Override
                public void OnFail(String msg) {
                    DialogUtils.showMessageDialog(getContext(), msg, "OK");
                    EventBus.getDefault().post("buyCoinFail");
                    EventBus.getDefault().post("buyViews");
                }

                @Override
                public void OnCompleted() {
                }

            }, "tiktok_app", category, media,
                    !LoginHelper.INSTANCE.isInstagram() ? tikTokSession.getUserInfo().getUser().getId() : "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        SimpleDraweeView coverSdv = view.findViewById(R.id.abu);
        com.facebook.ads.NativeAdLayout nativeAdLayout = view.findViewById(R.id.wn);

        CustomBanner customBanner = AppDataManager.getInstance().getBanner();
        // The native ad is used when no banner config exists or its custom banner flag is off;
        // otherwise the cover image is shown.
        if (customBanner == null || !AppDataManager.getInstance().getBanner().getCustomBanner()) {
            coverSdv.setVisibility(View.GONE);
            nativeAdLayout.setVisibility(View.VISIBLE);
            NativeAd nativeAd = NativeAdManager.Companion.getInstance().getNativeAd();
            // Asks the ad manager a second time before giving up; if both calls return null the ad
            // area stays visible but empty.
            if (nativeAd == null) {
                nativeAd = NativeAdManager.Companion.getInstance().getNativeAd();
            }

            if (nativeAd != null) {
                // The cached ad may still be bound to a view from an earlier dialog, so it is
                // unregistered before being bound to the new layout.
                nativeAd.unregisterView();
                nativeAdLayout.setVisibility(View.VISIBLE);

                CardView adView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.by, nativeAdLayout, false);
                nativeAdLayout.addView(adView);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.bn);
                adChoicesContainer.removeAllViews();
                AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
                adChoicesContainer.addView(adOptionsView, 0);
                MediaView nativeAdMedia = adView.findViewById(R.id.wp);
                TextView nativeAdTitle = adView.findViewById(R.id.wx);
                MediaView nativeAdIcon = adView.findViewById(R.id.ws);
                TextView nativeAdSocialContext = adView.findViewById(R.id.wu);
                TextView nativeAdBody = adView.findViewById(R.id.wl);
                TextView sponsoredLabel = adView.findViewById(R.id.wv);
                Button nativeAdCallToAction = adView.findViewById(R.id.wm);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Ad media height follows a 1.91:1 ratio of the screen width less 40dp. For
                // example, 1080px minus 110px gives 970px wide and 507px high. The new
                // RelativeLayout params keep the old width.
                int w = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(40.0F);
                ViewGroup.LayoutParams layoutParams1 = nativeAdIcon.getLayoutParams();
                nativeAdIcon.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams1.width, (int) (w / 1.91f)));

                // the configured mode decides which ad views react to clicks
                ArrayList<View> clickableViews = new ArrayList<>();
                // Any mode other than the four listed leaves clickableViews empty.
                switch (getAdClickMode()) {
                    case "all":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(sponsoredLabel);
                        clickableViews.add(nativeAdSocialContext);
                        break;

                    case "b":
                        clickableViews.add(nativeAdCallToAction);
                        break;
                    case "bt":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        break;
                    case "bti":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdMedia);
                        break;
                }

                nativeAd.registerViewForInteraction(adView, nativeAdIcon, nativeAdMedia, clickableViews);
            }
        } else {
            coverSdv.setVisibility(View.VISIBLE);
            nativeAdLayout.setVisibility(View.GONE);

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FrameLayout.LayoutParams layoutParams1 =
                            (FrameLayout.LayoutParams) coverSdv.getLayoutParams();
                    // Cover is the dialog width less 30dp, at one third of that width; 1000px less
                    // 90px gives 910x303. The listener is not removed, so this runs on every
                    // layout pass.
                    layoutParams1.width = view.getWidth() - ScreenUtils.dp2px(30.0F);
                    layoutParams1.height = layoutParams1.width / 3;
                    layoutParams1.gravity = Gravity.CENTER;
                    coverSdv.setLayoutParams(layoutParams1);
                }
            });
            coverSdv.setImageURI(AppDataManager.getInstance().getBanner().getCoverUrl());
            coverSdv.setOnClickListener((v) -> {
                String clickUrl = AppDataManager.getInstance().getBanner().getClickUrl();
                LinkUtils.openLink(getContext(), clickUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Back and outside touches do not close the dialog. Only the g_ and zu buttons dismiss it,
        // and the cover click does not.
        dialog.setCancelable(false);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        dialog.setContentView(view, new ViewGroup.LayoutParams(-1,
                -2));

        if (dialog != null) {
            dialog.show();
        }
    }

    private CountDownTimer countDownTimer;

    /**
     * Instagram mode opens InsLoginActivity; every other case opens LaunchLoginActivity.
     */
    private void startLoginActivity() {
        if (LoginHelper.INSTANCE.isInstagram()) {
            startActivity(new Intent(getActivity(), InsLoginActivity.class));
            return;
        }

        Intent launchLogin = new Intent(getActivity(), LaunchLoginActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
        } else {
            startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
        }
    }

    private List<String> languages;

    private void initBuyView(AppSettings result) {
        if (result == null) return;
        if (prdViewPager == null) return;

        Logger.log("initBuyView", "initBuyView");

        tabInfos = result.tabInfoBean;
        // Nothing is rebuilt when the settings carry no tab list or an empty one, so existing tabs
        // stay as they are.
        if (tabInfos == null || tabInfos.getTabInfoList() == null || tabInfos.getTabInfoList().size() <= 0) return;
        // Old page views are cleared unless a recreate was requested; recreateViews is one-shot
        // and is reset right after.
        if (!recreateViews && prdViewPager != null) {
            prdViewPager.removeAllViewsInLayout();
        }

        if (recreateViews) {
            recreateViews = false;
        }
        // Both lists are cleared before rebuilding so repeated calls do not append duplicate tabs.
        // The loop index becomes each fragment's position.
        tabNames.clear();
        fragments.clear();
        List<TabInfos.Tab> tabInfoList = tabInfos.getTabInfoList();
        for (int i = 0; i < tabInfoList.size(); i++) {
            String title = tabInfoList.get(i).getName();
            String apiUrl = tabInfoList.get(i).getApiUrl();
            tabNames.add(title);
            fragments.add(FollowerTabFragment.newInstance(title, apiUrl, i));
        }

        // getItemPosition returns POSITION_NONE, so notifyDataSetChanged drops every cached page
        // and asks the adapter again, and the rebuilt fragment list takes effect.
        prdViewPager.setAdapter(new androidx.fragment.app.k(getChildFragmentManager(), 1) {
            @Override
            public Fragment a(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return accountList.get(position);
            }
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });

        if (prdViewPager != null && prdViewPager.getAdapter() != null) {
            prdViewPager.getAdapter().notifyDataSetChanged();
        }
        if (prdViewPager != null) {
            // Keeps every tab alive off screen; 4 tabs give a limit of 3. With one tab this is 0,
            // which ViewPager raises to its minimum of 1.
            prdViewPager.setOffscreenPageLimit(fragments.size() - 1);
        }

        tabLayout.setViewPager(prdViewPager, tabNames.toArray(new String[tabNames.size()]));
        tabLayout.notifyDataSetChanged();


        if (prdViewPager != null && prdViewPager.getAdapter() != null && tabInfos != null) {
            // A saved last tab wins over the server default. Either index is applied only if it is
            // below the page count, otherwise the pager keeps its current item.
            if (AppDataManager.getInstance().hasLastTabIndex()) {
                int defaultIndex = AppDataManager.getInstance().getLastTabIndex();
                if (defaultIndex < prdViewPager.getAdapter().getCount()) {
                    prdViewPager.setCurrentItem(defaultIndex);
                    tabLayout.setCurrentTabUpdate(defaultIndex);
                    tabLayout.updateTabStyles();
                }
            } else {
                if (tabInfos.getDefaultIndex() < prdViewPager.getAdapter().getCount()) {
                    prdViewPager.setCurrentItem(tabInfos.getDefaultIndex());
                    tabLayout.setCurrentTabUpdate(tabInfos.getDefaultIndex());
                    tabLayout.updateTabStyles();
                }
            }
        }
    }

    /**
     * True only for an offer that grants coins and nothing else. For example, coin 100 with follow
     * 0 is true, and coin 100 with like 5 is false.
     */
    private boolean isCoinOnlyOffer(Offer offer) {
        return offer.getBuyCoin() > 0 &&
                offer.getBuyFollow() <= 0 &&
                offer.getBuyComment() <= 0 &&
                offer.getBuyLike() <= 0 &&
                offer.getBuyView() <= 0;
    }

    /**
     * && binds tighter than ||, so any mode containing "subscribe" passes even if it also contains
     * "like" or "view". For example, "like" fails, "like_subscribe" passes and "follow" passes. A
     * null mode throws.
     */
    private boolean isSupportedType(String buyMode) {
        return !buyMode.contains("like") && !buyMode.contains("view")
                || buyMode.contains("subscribe");
    }

    private void initViewsOnce(AppSettings result) {
        if (result == null) {
            return;
        }
        // viewsInitialized starts true and is cleared before initViews, so initViews runs only for
        // the first non-null result.
        if (viewsInitialized) {
            viewsInitialized = false;
            initViews(result);
        }
    }

    @SensorsDataInstrumented
    private void onBuyCoinClick(View view) {
        // The click is tracked on both the login path and the purchase path.
        if (!LoginHelper.INSTANCE.isLogin()) {
            toLogin();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        handleOffer(AppDataManager.getInstance().getViewOffer(), true);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private PopupWindow promoPopup;

    private PopupWindow bigSalePopup;
    @Override
    protected void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId) {
        super.onPayResult(requestCode, data, price, orderId, offerId);
        // Work is posted to the UI thread because it dismisses a popup and touches views.
        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bigSalePopup != null && bigSalePopup.isShowing()) {
                    bigSalePopup.dismiss();
                }

                // Purchase data and signature are attached only when both extras are present and a
                // paymentRequest is pending; otherwise nothing but the popup dismissal happens.
                if (data != null && data.hasExtra("originalJson") && data.hasExtra("signature") &&
                        paymentRequest != null) {
                    paymentRequest.setData(data.getStringExtra("originalJson"));
                    paymentRequest.setSignature(data.getStringExtra("signature"));
                    retryCount = 0;
                    StatisticsHelper.Companion.trackPaymentEvent(TrackEvent.CALLBACK_START, orderId, false, 0, null);
                    logPaymentStart(orderId);
                    // The price arrives with a "$" sign, so "$4.99" is reported as 4.99. A parse
                    // failure is caught so it cannot escape the UI runnable; tracking and logging
                    // have already run by then.
                    try {
                        CouponPaymentHelper.reportPurchase(getContext(), Double.parseDouble(price.replace("$", "")), offerId, orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private CountDownTimer retryTimer;
    private int retryCount;
}
