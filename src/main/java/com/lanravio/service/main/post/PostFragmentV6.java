/*
 * Offer taps reach onChildItemClick as ItemClickNewEvent; after the login checks, purchaseOffer
 * filters the page's tiers, claims a free offer or checks coins, and showOfferPopup builds the
 * detail popup. Its buy button either fills paymentRequest, media and the offer fields and calls
 * startPurchase, or spends coins through PostBuyViewModel. A Play result enters onPayResult, which
 * adds the receipt and forwards it to onActivityResult as request 1013 so the server confirms it.
 * Confirmed purchases post 'startToReqUserInfo', which ends in coinChanged animating the balance.
 * Settings from AppSettingViewModel reach initViews, which builds the tab pager in initBuyView.
 */
package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.JobIntentService;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.AppSession;
import com.lanravio.common.MyCommonApplication;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.EmailValidator;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.InsLoginActivity;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.CustomBanner;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.InsUserInfo;
import com.lanravio.service.data.bean.reponse.LowLimitOffer;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.OrderCard;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.BuyViewRequest;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ChooseCouponEvent;
import com.lanravio.service.entity.CouponUseEvent;
import com.lanravio.service.entity.GeneralEvent;
import com.lanravio.service.entity.HtmlEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.ins.Ins4Requests;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.main.account.QAActivity;
import com.lanravio.service.main.adapter.PostMediaAdapter;
import com.lanravio.service.main.followers.FollowerTabFragment;
import com.lanravio.service.main.post.adapter.PostAdapter;
import com.lanravio.service.main.post.helper.PostHelper;
import com.lanravio.service.main.post.viewmodel.PostBuyViewModel;
import com.lanravio.service.main.store.CouponUseActivity;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.util.NativeAdManager;
import com.lanravio.service.util.support.SupportHelper;
import com.lanravio.service.utils.CouponPaymentHelper;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.LinkUtils;
import com.lanravio.service.utils.Logger;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.StatisticsHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.TimeFormatter;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.lanravio.service.widget.flycotab.NewSlidingTabLayout;
import com.lanravio.service.widget.guide.GuideHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.youth.banner.Banner;
import io.reactivex.disposables.Disposable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post tab screen: shows the logged-in Instagram or TikTok profile, the coin balance and the offer
 * pages; handles offer clicks, the purchase popup (whose state is kept in fields that each
 * showOfferPopup call reassigns) and purchase results; and shows the bind-email, big-sale and
 * low-limit offer dialogs, the account sheet and the language picker. It receives its input mostly
 * through EventBus subscriber methods. All view work must run on the main thread.
 */
public class PostFragmentV6 extends BaseFragment {
    /**
     * Set to true when a free claim started from showRewardDialog succeeds; nothing else in this
     * class assigns it.
     */
    public boolean autoShowEnabled;

    /**
     * Activity-scoped view model obtained in onCreateView. Its settings LiveData feeds
     * initViewsOnce, and its cached settings decide whether purchaseOffer checks coins.
     * refreshAppSetting is called after a free claim, after PayPal result 1017 and after the
     * wallet callback.
     */
    private AppSettingViewModel appSettingViewModel;

    /**
     * Activity-scoped view model assigned in initViews, so it stays null until settings have
     * arrived once; free claims and every coin purchase go through it.
     */
    private PostBuyViewModel buyPresenter;

    /**
     * Created on the first showBuyPopup call and reused after that, keeping its content view and
     * button listener.
     */
    private PopupWindow buyPopup;

    /**
     * Dismissed after a successful free claim when it is set; an exception from that dismissal is
     * printed and ignored.
     */
    GuideHelper guideHelper;

    /**
     * Created from the application context in onCreateView. Purchases, handleOffer and the header
     * read the TikTok user and stats from it, and the login paths write a profile into it.
     */
    TikTokSessionNew tikTokSession;

    /**
     * Animated balance. Its text, with commas removed, is parsed back into a number by the coin
     * check in purchaseOffer and as the starting value in coinChanged, so it must hold only digits
     * and commas.
     */
    @BindView(R.id.a9d)
    NumberAnimTextView coinNum;

    /**
     * Offer whose buy button was last pressed. The reward, bind-email and big-sale dialogs re-arm
     * the big sale only when this offer exists and its getLimitTime is 0 or less.
     */
    private Offer bigSaleOffer;

    /**
     * Shared by both showOfferPopup overloads; each call stores a new window here, and the buy
     * handler and closeOfferPopup dismiss whichever one is stored.
     */
    private PopupWindow offerPopup;
    /**
     * Offer that the open popup prices and buys. The add-on handler swaps it to nextOffer and
     * cancel swaps it back; the buy handler and the analytics runnables read it when they run, so
     * they see whichever offer is current at that moment.
     */
    private Offer currentOffer;

    /**
     * Anchor for buyPopup and the middle count of the header, filled by refreshUserInfo and raised
     * by the 'ifNeedChange' event.
     */
    @BindView(R.id.a_0)
    TextView tvLike;

    /**
     * Cancelled and cleared when the offer popup is dismissed.
     */
    private CountDownTimer countDownTimer;

    /**
     * Last offer tap, kept so that the buyPopup button can reopen the offer popup for the same
     * item.
     */
    private ItemClickNewEvent clickEvent;

    /**
     * Single-item in-app tiers of the last tapped page, sorted by count in purchaseOffer;
     * showOfferPopup looks up the next tier here.
     */
    private List<Offer> iapOffers;

    /**
     * Fills the reward title for currentOffer, read at call time, with the template chosen by
     * type. The add-on handlers pass the type of the offer the popup opened with, so after the
     * add-on swap the counts come from nextOffer while the template stays that of the opened
     * offer. Each count includes the VIP bonus. With a non-empty original price every marker is
     * filled and c1 takes the price; otherwise the fill helpers drop the price sentence.
     * subTextView shows the recurring price for subscription types and is hidden for all others.
     */
    private void setOfferButtonText(TextView text, TextView originPriceText, TextView subTextView, String type) {
        text.setVisibility(View.VISIBLE);
        originPriceText.setVisibility(View.GONE);
        String originalPrice = currentOffer.getOriginalPrice();
        String iap = currentOffer.getIap();
        if (originalPrice != null && !originalPrice.isEmpty()) {
            // The bonus grows as the VIP discount shrinks: bonus = count * (100 -
            // getVipDisCount()) / 100, truncated. For example, with 1000 likes and a VIP discount
            // of 80, the factor is 20, the bonus is 200 and the text shows 1200. With 15 likes the
            // bonus is 15 * 20 / 100 = 3.
            int vipDiscount = 100 - currentOffer.getVipDisCount();
            int likeByDiscou = currentOffer.getBuyLike() * vipDiscount / 100;
            int viewByDiscou = currentOffer.getBuyView() * vipDiscount / 100;
            int followByDiscou = currentOffer.getBuyFollow() * vipDiscount / 100;
            // With getVipDisCount at 100 or above the factor is 0 or negative. Clearing the
            // bonuses keeps, for example, a factor of -20 from turning 1000 likes into 800.
            if (vipDiscount <= 0) {
                likeByDiscou = 0;
                viewByDiscou = 0;
                followByDiscou = 0;
            }
            // Types that are not listed, such as limit or coin types, take the default branch,
            // which shows two fixed resource strings and makes the tip line visible.
            switch (type) {
                case "iap_follow":
                    // c1 takes the original price and c2 the count plus bonus. replace works on
                    // literal text, so a template without these markers is shown as it is.
                    text.setText(getString(R.string.jt).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyFollow() + followByDiscou)));
                    break;
                case "iap_like":
                    text.setText(getString(R.string.jv).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)));
                    break;
                case "iap_view":
                    text.setText(getString(R.string.k6).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyView() + viewByDiscou)));
                    break;
                // Package types fill one marker per included kind, in the order the type names
                // them: here follows go into c2 and likes into c3.
                case "iap_package_follow_like":
                    text.setText(getString(R.string.jw).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyFollow() + followByDiscou)).replace(
                            "c3", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)));
                    break;
                case "iap_package_like_view":
                    text.setText(getString(R.string.jy).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)).replace(
                            "c3", String.valueOf(currentOffer.getBuyView() + viewByDiscou)));
                    break;
                case "iap_package_follow_like_view":
                    text.setText(getString(R.string.jx).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyFollow() + followByDiscou)).replace(
                            "c3", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)).replace(
                            "c4", String.valueOf(currentOffer.getBuyView() + viewByDiscou)));
                    break;
                default:
                    text.setText(getString(R.string.cq));
                    originPriceText.setText(getString(R.string.cr));
                    originPriceText.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Without an original price, the fill helpers keep only the text after the template's
            // first sentence, so the c1 price part is left out and only the counts are filled.
            int vipDiscount = 100 - currentOffer.getVipDisCount();
            int likeByDiscou = currentOffer.getBuyLike() * vipDiscount / 100;
            int viewByDiscou = currentOffer.getBuyView() * vipDiscount / 100;
            int followByDiscou = currentOffer.getBuyFollow() * vipDiscount / 100;
            if (vipDiscount <= 0) {
                likeByDiscou = 0;
                viewByDiscou = 0;
                followByDiscou = 0;
            }
            switch (type) {
                case "iap_follow":
                    text.setText(fillTemplateOne(getString(R.string.jt), currentOffer.getBuyFollow() + followByDiscou));
                    break;
                case "iap_like":
                    text.setText(fillTemplateOne(getString(R.string.jv), currentOffer.getBuyLike() + likeByDiscou));
                    break;
                case "iap_view":
                    text.setText(fillTemplateOne(getString(R.string.k6), currentOffer.getBuyView() + viewByDiscou));
                    break;
                case "iap_package_follow_like":
                    text.setText(fillTemplateTwo(getString(R.string.jw),
                            currentOffer.getBuyFollow() + followByDiscou,
                            currentOffer.getBuyLike() + likeByDiscou));
                    break;
                case "iap_package_like_view":
                    text.setText(fillTemplateTwo(getString(R.string.jy),
                            currentOffer.getBuyLike() + likeByDiscou,
                            currentOffer.getBuyView() + viewByDiscou));
                    break;
                case "iap_package_follow_like_view":
                    text.setText(fillTemplateThree(getString(R.string.jx),
                            currentOffer.getBuyFollow() + followByDiscou,
                            currentOffer.getBuyLike() + likeByDiscou,
                            currentOffer.getBuyView() + viewByDiscou));
                    break;
                default:
                    text.setText(getString(R.string.cq));
                    originPriceText.setText(getString(R.string.cr));
                    originPriceText.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Any type containing 'subscribe' shows the recurring-price line from R.string.os,
        // formatted with the original price when one is set and with the iap price otherwise; all
        // other types hide it.
        if (type.contains("subscribe")) {
            subTextView.setVisibility(View.VISIBLE);
            if (originalPrice != null && !originalPrice.isEmpty()) {
                subTextView.setText(getString(R.string.os, originalPrice));
            } else {
                subTextView.setText(getString(R.string.os, iap));
            }
        } else {
            subTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full-screen buy popup, reusing one PopupWindow. Its button restores the
     * background, closes the popup and, when the remembered offer tap has a typed offer, reopens
     * the offer popup for that offer with the current iapOffers. onActivityResult calls this when
     * the server rejects a Play purchase.
     */
    private void showBuyPopup() {
        // The content and listener are built once. The listener reads clickEvent and iapOffers
        // when tapped, so it uses the latest offer tap rather than the one current at creation.
        if (null == buyPopup) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.b0, null);
            // The popup takes focus, and turning clipping off lets it extend past the screen
            // bounds.
            buyPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            buyPopup.setOutsideTouchable(false);
            buyPopup.setClippingEnabled(false);
            contentView.setBackgroundDrawable(null);
            contentView.findViewById(R.id.zu).setOnClickListener(new View.OnClickListener() {
                                                                     @Override
                                                                     @SensorsDataInstrumented
                                                                     public void onClick(View v) {
                                                                         restoreBackground();
                                                                         if (buyPopup != null) {
                                                                             buyPopup.dismiss();
                                                                         }
                                                                         // A remembered tap whose offer has no type only
                                                                         // records the click and stops here.
                                                                         if (clickEvent != null && clickEvent.orderItem != null) {
                                                                             if (clickEvent.orderItem.getType() == null) {
                                                                                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                                                 return;
                                                                             }
                                                                             showOfferPopup(clickEvent.orderItem, iapOffers);
                                                                         }

                                                                     }
                                                                 }
            );
        }
        // The dismiss listener only undoes dimBackground; setting it on every call replaces it
        // with an equivalent one.
        buyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground();

            }
        });
        // dimBackground runs only when the popup is actually opened, so it is not repeated while the
        // popup is already visible.
        if (!buyPopup.isShowing()) {
            dimBackground();
            buyPopup.showAtLocation(tvLike, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Handles an offer tap once the login checks have passed. First it rebuilds this.iapOffers
     * from the tapped page's list, keeping only single-item in-app tiers and the plain
     * subscription and sorting them by count, so showOfferPopup can find the next tier. A free
     * offer is then claimed at once for the account's profile; any other offer opens the detail
     * popup if the coin check allows. A null offer does nothing.
     */
    private void purchaseOffer(final Offer offer, List<Offer> iapOffers) {
        if (offer == null) {
            return;
        }
        // A null or empty list leaves this.iapOffers as it was after an earlier tap, so the tier
        // lookup then uses that earlier page.
        if (iapOffers != null && iapOffers.size() > 0) {
            if (this.iapOffers == null) {
                this.iapOffers = new ArrayList<Offer>();
            }
            this.iapOffers.clear();
            // In the filter below, && binds before ||, so an offer passes either as an 'iap' type
            // naming none of package, subscribe, limit or free, or as exactly 'iap_subscribe' with
            // an offer id that lacks 'package'. For example 'iap_like' passes, while
            // 'iap_package_follow_like' and 'iap_limit_like' do not.
            for (Offer it : iapOffers) {
                // 筛选单项内购套餐及订阅套餐
                if (it != null && it.getType() != null
                        && (it.getType().contains("iap")
                        && !it.getType().contains("package")
                        && !it.getType().contains("subscribe")
                        && !it.getType().contains("limit")
                        && !it.getType().contains("free")
                        || it.getType().equals("iap_subscribe") && !it.getOfferId().contains("package"))) {
                    this.iapOffers.add(it);
                }
            }

            if (this.iapOffers != null && this.iapOffers.size() > 0) {
                // The comparator sorts ascending, by the first count that is positive on either
                // offer.
                Collections.sort(this.iapOffers, new OfferBuyCountComparator());
            }
        }
        // Cached server user; its coins are the first of the two balance checks below.
        User user = AppDataManager.getInstance().getUser();

        // A free offer is claimed for the account's own profile, not for a chosen post, so the
        // media is filled from the Instagram account or the TikTok session, with a like count of
        // '0'.
        if (offer.isFree() || "free".equals(offer.getType())) {

            FeedTask.Media media = new FeedTask.Media();
            if (LoginHelper.INSTANCE.isInstagram()) {
                media.setId(insAccountManager.getCurrentInsUserName());
                media.setPicture(insAccountManager.getCurrentInsUserIcon());
                media.setUser_id(insAccountManager.getCurrentInsId());
                media.setUser_name(insAccountManager.getCurrentInsUserName());
                media.setFollowerCount(String.valueOf(insAccountManager.getCurrentInsUser().getFollower_count()));
                media.setLikeCount("0");
            } else {
                // The TikTok media id is the profile URL built from the unique id; this path needs
                // the session to hold user info, the user and stats.
                media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
                media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");
                media.setLikeCount("0");
            }

            // The claim is sent with the platform code of the login in use, the fixed category
            // 'TikTok_Popular', the media, and the account id taken from the same source as the
            // media.
            buyPresenter.claimFreeOffer(new Observer<BaseBean<String>>() {
                @Override
                public void OnSuccess(BaseBean<String> data) {
                    // The free flags are cleared locally and in the cached settings right away,
                    // before refreshAppSetting returns fresh settings.
                    AdConfig.freeAvailable = false;
                    AppDataManager appConfig = AppDataManager.getInstance();

                    // 用户已开通新手福利
                    appConfig.getAppSettings().user.is_new = false;
                    appSettingViewModel.refreshAppSetting();

                    // Type 0 marks the dialog as following a free claim, so closing it does not
                    // re-arm the big sale.
                    showFreeRewardDialog(0);
                    // 'startToReqUserInfo' makes requestUserInfo fetch the settings again and
                    // update the balance; the other strings go to their own subscribers.
                    EventBus.getDefault().post("startToReqUserInfo");
                    EventBus.getDefault().post("freeViewsSuccess");
                    EventBus.getDefault().post("buyViews");
                    EventBus.getDefault().post(new BuySuccessEvent("TikTok_Popular", media));
                    // 延时后设置 5-10 的随机增量并发送 accountUP
                    ThreadHelper.ThreadPool.postDelayed(() -> {
                        AdConfig.accountUpCount = new Random().nextInt(6) + 5;
                        EventBus.getDefault().post("accountUP");
                    }, appConfig.getAccountUpDelay() * 1000);

                    try {
                        if (guideHelper != null) {
                            guideHelper.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The result is logged on a pool thread. getResources throws there once the
                    // fragment is detached, and the catch then drops the event.
                    ThreadHelper.ThreadPool.runOnBackground(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            jsonObject.put("deviceId", DeviceUtils.getDeviceId(getContext()));
                            jsonObject.put("result", "SUCCESS");
                            if (tikTokSession != null && tikTokSession.getUserInfo() != null && tikTokSession.getUserInfo().getUser() != null) {
                                jsonObject.put("username", tikTokSession.getUserInfo().getUser().getUniqueId());
                            }
                            EventTracker.Instance.getInstance().track(TrackEvent.GET_FREE, jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                // A failed claim shows nothing to the user; the same GET_FREE event is logged with
                // the result FAIL.
                @Override
                public void OnFail(String error) {
                    // 上报领取失败
                    ThreadHelper.ThreadPool.runOnBackground(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            jsonObject.put("deviceId", DeviceUtils.getDeviceId(getContext()));
                            jsonObject.put("result", "FAIL");
                            if (tikTokSession != null && tikTokSession.getUserInfo() != null && tikTokSession.getUserInfo().getUser() != null) {
                                jsonObject.put("username", tikTokSession.getUserInfo().getUser().getUniqueId());
                            }
                            EventTracker.Instance.getInstance().track(TrackEvent.GET_FREE, jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void OnCompleted() {

                }

                @Override
                public void OnDisposable(Disposable d) {

                }
            }, LoginHelper.INSTANCE.isInstagram() ? "instagram_follow" : "tiktok_app", "TikTok_Popular", media, LoginHelper.INSTANCE.isInstagram() ? insAccountManager.getCurrentInsId() : tikTokSession.getUserInfo().getUser().getId());
        } else {
            // Coin offers are checked only when the settings view model holds settings; without
            // them the popup opens unchecked. Two checks follow, against the cached user's coins
            // and against the balance on screen, and any exception counts as too few coins.
            if (offer.getType() != null && offer.getType().startsWith("coin_")) {
                // 检查金币是否足够
                if (appSettingViewModel != null && appSettingViewModel.getAppSettings() != null) {
                    try {
                        if (user != null && offer.getCoin() > user.coins) {
                            showBuyCoinFailPopup();
                            return;
                        }
                        // For example '1,250' parses as 1250; an empty or non-numeric text throws,
                        // and the catch shows the coin-fail popup.
                        int selfCoins = Integer.valueOf(coinNum.getText().toString().trim().replaceAll(",", ""));
                        if (offer.getCoin() > selfCoins) {
                            showBuyCoinFailPopup();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showBuyCoinFailPopup();
                        return;
                    }
                }
            }
            // An offer without a type stops here, since the popup dispatches on the type string.
            if (offer.getType() == null) {
                return;
            }
            // this.iapOffers is passed rather than the argument, so the tier lookup sees the
            // filtered, sorted list.
            showOfferPopup(offer, this.iapOffers);
        }
    }

    /**
     * Shows a non-cancelable success dialog, full width and wrapped in height, that closes only
     * through its button. freeRewardType 0 marks a free claim; any other value, 1 after coin
     * purchases and 3 from the bind-email path, also lets the button re-arm the big sale when
     * bigSaleOffer exists and its limit time is 0 or less. Nothing is shown once the fragment is
     * detached.
     */
    private void showFreeRewardDialog(int freeRewardType) {
        if (getContext() == null || !isAdded()) {
            return;
        }
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        final View view1 = LayoutInflater.from(getContext()).inflate(R.layout.hd, null);
        view1.findViewById(R.id.eh).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    if (freeRewardType != 0) {
                        // 非免费领取触发的弹窗
                        if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
                            // Clearing the shown flag lets the big sale count as not yet shown
                            // when 'needShowBigSale' is handled.
                            AppDataManager.getInstance().setBigSaleShown(false);
                            // 通知显示大促弹窗
                            EventBus.getDefault().post("needShowBigSale");
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setContentView(view1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Not cancelable, so Back and taps outside keep it open until the button is pressed.
        dialog.setCancelable(false);
        dialog.show();
    }

    @BindView(R.id.g0)
    ConstraintLayout clTitle;

    /**
     * Videos stored under SP_USER_VIDEOS, read again each time a like or view popup opens and
     * handed to the post picker.
     */
    List<FeedTask.Media> mediaList;
    /**
     * Dismissed when a Play result arrives and when the big sale is re-armed on resume or when the
     * tab is shown; chooseCouponEvent updates its coupon row only while it is showing.
     */
    private PopupWindow bigSalePopup;

    /**
     * Category sent with purchases and with BuySuccessEvent. Each detail popup resets it to
     * 'TikTok_Popular'; profile iap purchases and handleOffer replace it with the first tag.
     */
    private              String        category;

    /**
     * Extra data passed unchanged into each BuyViewRequest built here.
     */
    private String  requestExtra;
    /**
     * Tags from the settings, assigned in initViews. The buy handler and handleOffer call
     * tags.isEmpty, so they need initViews to have run first.
     */
    private List<String> tags;
    private List<String> tagList;

    /**
     * Next larger tier of the same kind, shown as an add-on. It is reset at the start of each
     * detail popup and found only in a list that purchaseOffer sorted.
     */
    private Offer nextOffer;
    /**
     * Offer type of the Play purchase in flight, reported with BUY_SUCCESS once the server
     * confirms it.
     */
    private String pendingOfferType;

    /**
     * Offer id of the Play purchase in flight, reported with BUY_SUCCESS; it is separate from the
     * offerId parameter of onPayResult.
     */
    private String offerId;
    /**
     * Set just before each startPurchase to the id being paid for.
     */
    private String paidOfferId;

    /**
     * Cancelled and cleared when the offer popup is dismissed.
     */
    private CountDownTimer refreshTimer;

    /**
     * Post picker adapter of the open like or view popup, rebuilt for each popup; the buy handler
     * reads its selected media and treats null as nothing chosen.
     */
    PostMediaAdapter mediaAdapter;
    /**
     * 'iap' for Play purchases; reported with BUY_SUCCESS.
     */
    private String buyType;
    /**
     * Built right before startPurchase, given the receipt and signature in onPayResult, and sent
     * to googlePayCallBack by onActivityResult. Each new purchase replaces it, so only the latest
     * purchase can be confirmed; coupon choices update it in place.
     */
    private PaymentRequest paymentRequest;
    /**
     * Target of the Play purchase in flight; BuySuccessEvent carries it once the server confirms.
     */
    private FeedTask.Media media;

    /**
     * Builds and shows the detail popup for one offer. It clears nextOffer and couponId, resets
     * category, copies the offer's counts into the buy*Amount fields and sets currentOffer. If
     * offerList holds a next larger tier, an add-on row lets the user switch currentOffer to it
     * and back. The rewards, discount badge, price, description and post picker are then filled
     * from currentOffer, and the buy button dispatches by type to a Play purchase or a coin
     * purchase. The offer's type must not be null.
     */
    private void showOfferPopup(Offer offer, List<Offer> offerList) {
        if (offer == null){
            return;
        }

        // couponId is cleared so that a coupon chosen in an earlier popup is not attached to this
        // one.
        nextOffer = null;
        couponId = null;
        category = "TikTok_Popular";
        String type = offer.getType();


        // The amounts are snapshotted from the offer. The check order follow, like, view, comment
        // decides which amount drives the upsell.
        buyFollowAmount = offer.getBuyFollow();
        buyLikeAmount = offer.getBuyLike();
        buyViewAmount = offer.getBuyView();
        buyCoinAmount = offer.getBuyCoin();
        buyCommentAmount = offer.getBuyComment();

        // currentOffer starts as the opened offer; the add-on handlers change it later.
        currentOffer = offer;

        // A new view is inflated on each call, so every listener below captures this call's offer,
        // type and views.
        View offerView = LayoutInflater.from(getContext()).inflate(R.layout.hq, null);
        offerView.findViewById(com.luck.picture.lib.R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (offerPopup != null) {
                    offerPopup.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        SmoothCheckBox checkAgreement = offerView.findViewById(R.id.n4);
        checkAgreement.setChecked(true, true);
        // 设置点击监听，禁止切换状态
        checkAgreement.setOnClickListener((View view) -> {
            // 每次点击都强制选中
            checkAgreement.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        FrameLayout flMedias = offerView.findViewById(R.id.np);
        RecyclerView recyclerMedia = offerView.findViewById(R.id.a27);
        RelativeLayout layoutMediaHeader = offerView.findViewById(R.id.zw);
        RelativeLayout layoutMediaTip = offerView.findViewById(R.id.ul);

        layoutMediaTip.setVisibility(View.GONE);

        LinearLayout llReward = offerView.findViewById(R.id.iz);
        TextView badgeDiscount = offerView.findViewById(R.id.y0);
        TextView tvPrice = offerView.findViewById(R.id.a0l);
        ImageView levelView = offerView.findViewById(R.id.gi);
        TextView oldPriceTv = offerView.findViewById(R.id.y4);
        TextView buyRewardTitle = offerView.findViewById(R.id.rt);
        TextView buyRewardTips = offerView.findViewById(R.id.rv);
        TextView buyRewardTitle_ru = offerView.findViewById(R.id.ry);

        // The tip and recurring-price lines start hidden; the limit-coin, fallback and
        // subscription branches below show them again.
        buyRewardTips.setVisibility(View.GONE);
        buyRewardTitle_ru.setVisibility(View.GONE);

        TextView tvFinal = offerView.findViewById(R.id.z7);
        ImageView ivBadgeIcon = offerView.findViewById(R.id.qt);

        RelativeLayout layoutPost = offerView.findViewById(R.id.acm);
        TextView posttext = offerView.findViewById(R.id.acp);

        RelativeLayout layoutCoupon = offerView.findViewById(R.id.hz);

        // The coupon row stays hidden, yet its listener is set: it passes the current offer id and
        // any chosen coupon to CouponUseActivity, and the choice comes back through
        // chooseCouponEvent.
        layoutCoupon.setVisibility(View.GONE);
        layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CouponUseActivity.class);
                // currentOffer is read at tap time, so after the add-on is accepted the coupon is
                // chosen for the larger tier.
                intent.putExtra("offerId", currentOffer.getOfferId());
                if (couponId != null) {
                    intent.putExtra("couponId", couponId);
                }

                startActivity(intent);

                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject event = new JSONObject();
                            event.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            event.put(TrackKeys.INSTANCE.getNameKey(), "COUPON_CHOOSE");
                            event.put(TrackKeys.INSTANCE.getActionKey(), "CHOOSE");
                            event.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            event.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            event.put("page_url", "buy_detail_page");
                            event.put("offer_id", currentOffer.getOfferId());
                            EventTracker.Instance.getInstance().trackClick(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        View addCartMask = offerView.findViewById(R.id.c7);
        RelativeLayout addCartLayout = offerView.findViewById(R.id.c6);
        TextView inCartTitle = offerView.findViewById(R.id.ca);
        TextView inCartNumber = offerView.findViewById(R.id.c4);
        TextView inCartTips_en = offerView.findViewById(R.id.cb);

        LinearLayout clBuy = offerView.findViewById(R.id.c2);
        TextView addPrice = offerView.findViewById(R.id.c3);
        View layoutCancel = offerView.findViewById(R.id.to);
        LinearLayout clAddCart = offerView.findViewById(R.id.by);
        TextView cartTitle = offerView.findViewById(R.id.bw);
        ImageView iCancel = offerView.findViewById(R.id.f6);
        TextView inCartTips = offerView.findViewById(R.id.bx);
        TextView upgradePrice = offerView.findViewById(R.id.c0);
        TextView vipDiscount = offerView.findViewById(R.id.acq);
        TextView bizDiscount = offerView.findViewById(R.id.bz);
        TextView bizOldPriceTv = offerView.findViewById(R.id.w8);
        TextView totalPriceTv = offerView.findViewById(R.id.a8d);

        RelativeLayout btnBuy = offerView.findViewById(R.id.eu);
        TextView tvBuyText = offerView.findViewById(R.id.a8c);

        // The label depends on whether the opened type is exactly 'iap_subscribe'; the add-on
        // handlers relabel it from currentOffer's type. The guard skips it once the fragment is
        // detached.
        if (getContext() != null && isAdded() ) {
            if (type.equals("iap_subscribe")) {
                tvBuyText.setText(getContext().getString(R.string.rl));
            } else {
                tvBuyText.setText(getContext().getString(R.string.px));
            }
        }

        // account input, shown only when buying without a TikTok login
        ConstraintLayout llCoupon = offerView.findViewById(R.id.pe);
        EditText edAccount = offerView.findViewById(R.id.wh);

        // Besides no-login mode, the type must pass isSupportedType and the offer must not be
        // coins only. For example 'iap_follow' shows the field, while 'iap_like' and a coins-only
        // offer do not.
        if (LoginHelper.INSTANCE.isNoLoginMode() && (isSupportedType(type)) && !isCoinOnlyOffer(offer)) {
            llCoupon.setVisibility(View.VISIBLE);
        } else {
            llCoupon.setVisibility(View.GONE);
        }


        LinearLayout layoutVipDiscount = offerView.findViewById(R.id.ac9);
        TextView vipoffDiscount = offerView.findViewById(R.id.aca);
        TextView vipDstxt = offerView.findViewById(R.id.ac8);
        // A getVipDisCount below 100 means a VIP bonus, e.g. 80 shows '+20%off'. Limit and
        // subscription types get an inline English sentence with the same percent; the others use
        // a resource string.
        if(offer.getVipDisCount() < 100){
            layoutVipDiscount.setVisibility(View.VISIBLE);
            vipoffDiscount.setText("+"+ (100-offer.getVipDisCount()) + "%off");
            if(!type.contains("limit") && !type.contains("subscribe")){
                vipDstxt.setText(getResources().getString(R.string.re));
            }else{
                vipDstxt.setText("All purchases receive an additional "+ (100-offer.getVipDisCount()) + "% off");
            }
        } else {
            layoutVipDiscount.setVisibility(View.GONE);
        }

        // Only single-item iap offers and the plain subscription look for an upsell, using the
        // same filter as purchaseOffer. A null list, as passed from the low-price dialog, skips
        // the lookup.
        if(offerList != null && offerList.size() > 0) {
            if ((type.contains("iap") && !type.contains("package") && !type.contains("subscribe") && !type.contains("limit") && !type.contains("free")) ||
                    (type.equals("iap_subscribe") && !offer.getOfferId().contains("package"))) {
                // The first positive amount picks the field to match. The loop takes the entry
                // right after the first equal-count entry that has a successor; for example, tiers
                // 100, 250 and 500 with a 250 offer give 500, while a 500 offer gets none.
                if (buyFollowAmount > 0) {
                    for (int i = 0; i < offerList.size(); i++) {
                        if (offerList.get(i).getBuyFollow() == buyFollowAmount) {
                            if (i + 1 < offerList.size()) {
                                nextOffer = offerList.get(i + 1);
                                break;
                            }
                        }
                    }
                } else if (buyLikeAmount > 0) {
                    for (int i = 0; i < offerList.size(); i++) {
                        if (offerList.get(i).getBuyLike() == buyLikeAmount) {
                            if (i + 1 < offerList.size()) {
                                nextOffer = offerList.get(i + 1);
                                break;
                            }
                        }
                    }
                } else if (buyViewAmount > 0) {
                    for (int i = 0; i < offerList.size(); i++) {
                        if (offerList.get(i).getBuyView() == buyViewAmount) {
                            if (i + 1 < offerList.size()) {
                                nextOffer = offerList.get(i + 1);
                                break;
                            }
                        }
                    }
                } else if (buyCommentAmount > 0) {
                    for (int i = 0; i < offerList.size(); i++) {
                        if (offerList.get(i).getBuyComment() == buyCommentAmount) {
                            if (i + 1 < offerList.size()) {
                                nextOffer = offerList.get(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The add-on row shows how many more units the next tier brings, bonus included. For
        // example, 100 follows against a 250 tier, both with getVipDisCount 80, gives bonuses of
        // 20 and 50, so the row shows 250 + 50 - 100 - 20 = 180. Limit and subscription types drop
        // both bonuses.
        if(nextOffer != null) {
            int currentVipDiscount = 100 - offer.getVipDisCount();
            int nextVipDiscount = 100 - nextOffer.getVipDisCount();
            int discounted_extra_amount = 0;
            int nextCoins_discounted_amount = 0;
            if (buyFollowAmount > 0) {
                discounted_extra_amount = buyFollowAmount * currentVipDiscount / 100;
                nextCoins_discounted_amount = nextOffer.getBuyFollow() * nextVipDiscount / 100;
                if(type.contains("limit") || type.contains("subscribe")){
                    discounted_extra_amount = 0;
                    nextCoins_discounted_amount = 0;
                }
                // These texts are fixed English, not resources.
                cartTitle.setText("Hight-quality Followers");
                inCartTitle.setText("Get more followers");
                inCartTips_en.setText(" followers");
                inCartNumber.setText(String.valueOf(nextOffer.getBuyFollow() + nextCoins_discounted_amount - offer.getBuyFollow() - discounted_extra_amount));
                inCartTips.setText("+"+String.valueOf(nextOffer.getBuyFollow() + nextCoins_discounted_amount - offer.getBuyFollow() - discounted_extra_amount));
            } else if (buyLikeAmount > 0) {
                discounted_extra_amount = buyLikeAmount * currentVipDiscount / 100;
                nextCoins_discounted_amount = nextOffer.getBuyLike() * nextVipDiscount / 100;
                if(type.contains("limit") || type.contains("subscribe")){
                    discounted_extra_amount = 0;
                    nextCoins_discounted_amount = 0;
                }
                cartTitle.setText("Hight-quality Likes");
                inCartTitle.setText("Get more likes");
                inCartTips_en.setText(" likes");
                inCartNumber.setText(String.valueOf(nextOffer.getBuyLike() + nextCoins_discounted_amount - offer.getBuyLike() - discounted_extra_amount));
                inCartTips.setText("+"+String.valueOf(nextOffer.getBuyLike() + nextCoins_discounted_amount - offer.getBuyLike() - discounted_extra_amount));
            } else if (buyViewAmount > 0) {
                discounted_extra_amount = buyViewAmount * currentVipDiscount / 100;
                nextCoins_discounted_amount = nextOffer.getBuyView() * nextVipDiscount / 100;
                if(type.contains("limit") || type.contains("subscribe")){
                    discounted_extra_amount = 0;
                    nextCoins_discounted_amount = 0;
                }
                cartTitle.setText("Hight-quality Views");
                inCartTitle.setText("Get more views");
                inCartTips_en.setText(" views");
                inCartNumber.setText(String.valueOf(nextOffer.getBuyView() + nextCoins_discounted_amount - offer.getBuyView() - discounted_extra_amount));
                inCartTips.setText("+"+String.valueOf(nextOffer.getBuyView() + nextCoins_discounted_amount - offer.getBuyView() - discounted_extra_amount));
            } else if (buyCommentAmount > 0) {
                discounted_extra_amount = buyCommentAmount * currentVipDiscount / 100;
                nextCoins_discounted_amount = nextOffer.getBuyComment() * nextVipDiscount / 100;
                if(type.contains("limit") || type.contains("subscribe")){
                    discounted_extra_amount = 0;
                    nextCoins_discounted_amount = 0;
                }
                cartTitle.setText("Hight-quality Comments");
                inCartTitle.setText("Get more comments");
                inCartTips_en.setText(" comments");
                inCartNumber.setText(String.valueOf(nextOffer.getBuyComment() + nextCoins_discounted_amount - offer.getBuyComment() - discounted_extra_amount));
                inCartTips.setText("+"+String.valueOf(nextOffer.getBuyComment() + nextCoins_discounted_amount - offer.getBuyComment() - discounted_extra_amount));
            }

            // The VIP line of the next tier is hidden in either case.
            if(nextOffer.getType() != null && nextOffer.getType().equals("iap_subscribe")){
                vipDiscount.setVisibility(View.GONE);
            }else{
                vipDiscount.setVisibility(View.GONE);
            }

            //折扣
            if(nextOffer.getDiscount() < 100){
                // The next tier's badge shows 100 minus its discount, e.g. 70 gives '30%off', with
                // its old price struck through when it has one; a discount of 100 or more hides
                // both.
                bizDiscount.setVisibility(View.VISIBLE);
                bizDiscount.setText(100-nextOffer.getDiscount() + "%off");
                if(nextOffer.getOldPrice() != null && !nextOffer.getOldPrice().isEmpty()) {
                    bizOldPriceTv.setVisibility(View.VISIBLE);
                    bizOldPriceTv.setText(nextOffer.getOldPrice());
                    bizOldPriceTv.setPaintFlags(bizOldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    bizOldPriceTv.setVisibility(View.GONE);
                }
            }else{
                bizDiscount.setVisibility(View.GONE);
                bizOldPriceTv.setVisibility(View.GONE);
            }

            // Both iap strings are parsed first, with '$' removed; a value that is not a number
            // throws here and leaves both price texts unset. For example '$9.99' and '$4.99' give
            // the fallback difference '$5.00'.
            try {
                BigDecimal currentPrice = new BigDecimal(offer.getIap().replace("$", ""));
                BigDecimal totalPrice = new BigDecimal(nextOffer.getIap().replace("$", ""));

                // When Play prices are cached they are preferred: each SKU is matched to the
                // current or the next offer by its Play id.
                if(AppDataManager.getInstance().getSkuDetailsList() != null && AppDataManager.getInstance().getSkuDetailsList().size() > 0) {
                    double currencyPrice = 0;
                    double totalcurrencyPrice = 0;

                    for (SkuDetails skuDetails : AppDataManager.getInstance().getSkuDetailsList()) {
                        if(skuDetails != null) {

                            if(offer.getOfferIdForGP() !=null && offer.getOfferIdForGP().equals(skuDetails.getSku())) {

                                // Micros are the price times one million, so 4990000 becomes 4.99.
                                currencyPrice = skuDetails.getPriceAmountMicros() / 1000000.0;
                            }else if(nextOffer.getOfferIdForGP() != null && nextOffer.getOfferIdForGP().equals(skuDetails.getSku())) {

                                totalcurrencyPrice = skuDetails.getPriceAmountMicros() / 1000000.0;
                            }
                        }
                    }

                    // Both Play prices must be found and the next one must be higher; for example
                    // 9.99 and 4.99 are shown as the currency symbol plus '5.00'. Otherwise the
                    // '$' difference of the iap strings is used.
                    if(currencyPrice > 0 && totalcurrencyPrice > 0 && totalcurrencyPrice > currencyPrice) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        String diffStr = df.format(totalcurrencyPrice - currencyPrice);
                        upgradePrice.setText(AppDataManager.getInstance().getCurrencySymbol() + diffStr);
                        addPrice.setText("Add for " + AppDataManager.getInstance().getCurrencySymbol() + diffStr);
                    }else{
                        upgradePrice.setText("$"+ totalPrice.subtract(currentPrice).toString());
                        addPrice.setText("Add for $"+ totalPrice.subtract(currentPrice).toString());
                    }
                }else {
                    upgradePrice.setText("$"+ totalPrice.subtract(currentPrice).toString());
                    addPrice.setText("Add for $"+ totalPrice.subtract(currentPrice).toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Add accepts the upsell: the prompt hides, the cancel row shows and nextOffer becomes
            // currentOffer, so the total, reward title, label, analytics and the purchase itself
            // use the larger tier. The reward rows and badges built below are not rebuilt.
            clBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    addCartMask.setVisibility(View.GONE);
                    addCartLayout.setVisibility(View.GONE);
                    clAddCart.setVisibility(View.VISIBLE);
                    layoutCancel.setVisibility(View.VISIBLE);
                    currentOffer = nextOffer;
                    if (currentOffer != null) {

                        if (currentOffer.getOriginalPrice() != null && !currentOffer.getOriginalPrice().isEmpty()) {
                            totalPriceTv.setText(currentOffer.getOriginalPrice());
                        } else {
                            totalPriceTv.setText(currentOffer.getIap());
                        }
                        setOfferButtonText(buyRewardTitle, buyRewardTips, buyRewardTitle_ru, type);
                        if (getContext() != null && isAdded()) {
                            if (currentOffer.getType() != null) {
                                if (currentOffer.getType().equals("iap_subscribe")) {
                                    tvBuyText.setText(getContext().getString(R.string.rl));
                                } else {
                                    tvBuyText.setText(getContext().getString(R.string.px));
                                }
                            }
                        }
                    }

                    // The runnable reads currentOffer when it runs, after the swap, so it reports
                    // the added tier.
                    ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject event = new JSONObject();
                                event.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                                event.put(TrackKeys.INSTANCE.getNameKey(), currentOffer.getOfferId());
                                event.put(TrackKeys.INSTANCE.getActionKey(), "GOODS_ADD_BTN_CLICK");
                                event.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                event.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                event.put("offerId", currentOffer.getOfferId());
                                event.put("discount", currentOffer.getDiscount());
                                if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                    event.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                                }
                                EventTracker.Instance.getInstance().trackClick(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // currentOffer is reassigned by the add handler; cancel restores the original offer.
            iCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    addCartMask.setVisibility(View.VISIBLE);
                    addCartLayout.setVisibility(View.VISIBLE);
                    clAddCart.setVisibility(View.GONE);
                    layoutCancel.setVisibility(View.GONE);
                    // Cancel makes the opened offer current again and refills the total, the
                    // reward title and the label from it.
                    currentOffer = offer;
                    if (currentOffer != null) {

                        if (currentOffer.getOriginalPrice() != null && !currentOffer.getOriginalPrice().isEmpty()) {
                            totalPriceTv.setText(currentOffer.getOriginalPrice());
                        } else {
                            totalPriceTv.setText(currentOffer.getIap());
                        }

                        setOfferButtonText(buyRewardTitle, buyRewardTips, buyRewardTitle_ru, type);
                        if (getContext() != null && isAdded()) {
                            if (currentOffer.getType() != null) {
                                if (currentOffer.getType().equals("iap_subscribe")) {
                                    tvBuyText.setText(getContext().getString(R.string.rl));
                                } else {
                                    tvBuyText.setText(getContext().getString(R.string.px));
                                }
                            }
                        }

                    }

                    ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject event = new JSONObject();
                                event.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                                event.put(TrackKeys.INSTANCE.getNameKey(), currentOffer.getOfferId());
                                event.put(TrackKeys.INSTANCE.getActionKey(), "GOODS_CANCEL_BTN_CLICK");
                                event.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                event.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                event.put("offerId", currentOffer.getOfferId());
                                event.put("discount", currentOffer.getDiscount());
                                if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                    event.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                                }
                                EventTracker.Instance.getInstance().trackClick(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // performClick runs the cancel handler once, so the popup opens in the not-added state
            // with currentOffer equal to offer and its texts filled; this also logs one
            // GOODS_CANCEL_BTN_CLICK event.
            iCancel.performClick();

        } else {
            // With no next tier, the whole add-on area is hidden.
            addCartMask.setVisibility(View.GONE);
            addCartLayout.setVisibility(View.GONE);
            layoutCancel.setVisibility(View.GONE);
            clAddCart.setVisibility(View.GONE);
        }


        // One reward row per positive count. currentOffer is the opened offer here, since either
        // cancel ran or no upsell exists. Coins use the key 'Coins', which createRewardItemView
        // treats differently from the keys that begin with 'Hight'.
        llReward.removeAllViews();
        if(currentOffer.getBuyFollow() > 0) {
            View rewardView1 = createRewardItemView("Hight-quality Followers", currentOffer.getBuyFollow(),
                    type, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal());
            llReward.addView(rewardView1);
        }

        if(currentOffer.getBuyLike() > 0) {
            View rewardView2 = createRewardItemView("Hight-quality Likes", currentOffer.getBuyLike(),
                    type, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal());
            llReward.addView(rewardView2);
        }

        if(currentOffer.getBuyView() > 0) {
            View rewardView3 = createRewardItemView("Hight-quality Views", currentOffer.getBuyView(),
                    type, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal());
            llReward.addView(rewardView3);
        }

        if(currentOffer.getBuyComment() > 0) {
            View rewardView4 = createRewardItemView("Hight-quality Comments", currentOffer.getBuyComment(),
                    type, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal());
            llReward.addView(rewardView4);
        }

        if(currentOffer.getBuyCoin() > 0) {
            View rewardView4 = createRewardItemView("Coins", currentOffer.getBuyCoin(),
                    type, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal());
            llReward.addView(rewardView4);
        }

        // The badge shows for a nonzero discount below 100, e.g. 75 shows '25%off'. For Russian it
        // is hidden again; the pt, es, de and fr branch sets the same text once more.
        if(currentOffer.getDiscount() != 0 && (100-currentOffer.getDiscount())>0){
            badgeDiscount.setVisibility(View.VISIBLE);
            badgeDiscount.setText(100-currentOffer.getDiscount() + "%off");
            String currentLanguage = SpUtils.getString(getContext(),"language","en");
            if (currentLanguage != null && !currentLanguage.isEmpty()) {
                if("pt".equals(currentLanguage) || "es".equals(currentLanguage) || "de".equals(currentLanguage) || "fr".equals(currentLanguage)){
                    badgeDiscount.setText(100-currentOffer.getDiscount() + "%off");
                }

                if("ru".equals(currentLanguage)){
                    badgeDiscount.setVisibility(View.GONE);
                }

            }
            if(currentOffer.getOldPrice() != null && !currentOffer.getOldPrice().isEmpty()) {
                oldPriceTv.setVisibility(View.VISIBLE);
                oldPriceTv.setText(currentOffer.getOldPrice());
                oldPriceTv.setPaintFlags(oldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }
        }else{
            badgeDiscount.setVisibility(View.GONE);
            oldPriceTv.setVisibility(View.GONE);
        }

        // Three price layouts follow: 'iap_limit_coin' shows two fixed resource texts, coin types
        // show the coin price with the level and badge icons, and every other type shows the money
        // price with a type-specific description.
        if("iap_limit_coin".equals(type)){
            buyRewardTitle.setVisibility(View.VISIBLE);
            buyRewardTips.setVisibility(View.VISIBLE);
            buyRewardTitle.setText(getResources().getString(R.string.as));
            buyRewardTips.setText(getResources().getString(R.string.at));
            String finalPrice = currentOffer.getOriginalPrice();
            String orignPrice = currentOffer.getIap();
            levelView.setVisibility(View.GONE);
            ivBadgeIcon.setVisibility(View.GONE);
            // An original price, when set, is shown and paid in place of the iap price.
            if(finalPrice != null && !finalPrice.isEmpty()){
                tvPrice.setText(finalPrice);
                tvFinal.setText("Pay " + finalPrice);
                totalPriceTv.setText(finalPrice);
            }else{
                tvPrice.setText(currentOffer.getIap());
                tvFinal.setText("Pay " + orignPrice);
                totalPriceTv.setText(orignPrice);
            }
        }else if(type.startsWith("coin_")){
            buyRewardTitle.setVisibility(View.VISIBLE);
            buyRewardTips.setVisibility(View.GONE);
            int price = currentOffer.getCoin();
            tvPrice.setText(price+"");
            tvFinal.setText("Pay " + price);
            totalPriceTv.setText(String.valueOf(price));
            levelView.setVisibility(View.VISIBLE);
            ivBadgeIcon.setVisibility(View.VISIBLE);

            if("coin_follow".equals(type)){
                // 'coin_follow' fills c1 with the coin price, c2 with ten times the follow count
                // and c3 with the follow count; for example, 50 follows for 600 coins gives 600,
                // 500 and 50.
                buyRewardTitle.setText(getString(R.string.js).replace("c1",String.valueOf(currentOffer.getCoin())).replace("c2",String.valueOf(currentOffer.getBuyFollow()*10)).replace("c3",String.valueOf(currentOffer.getBuyFollow())));
            }else if("coin_like".equals(type)){
                buyRewardTitle.setText(getString(R.string.ju).replace("c1",String.valueOf(currentOffer.getCoin())).replace("c2",String.valueOf(currentOffer.getBuyLike())));
            }

        }else{
            buyRewardTitle.setVisibility(View.VISIBLE);
            buyRewardTips.setVisibility(View.GONE);
            String finalPrice = currentOffer.getOriginalPrice();
            String orignPrice = currentOffer.getIap();
            levelView.setVisibility(View.GONE);
            ivBadgeIcon.setVisibility(View.GONE);
            if(finalPrice != null && !finalPrice.isEmpty()){
                tvPrice.setText(finalPrice);
                tvFinal.setText("Pay " + finalPrice);
                totalPriceTv.setText(finalPrice);
                // The same VIP bonus as in setOfferButtonText, left at 0 when the factor is not
                // positive; e.g. getVipDisCount 90 adds 10 per 100 units.
                int bonusDis = 100 - currentOffer.getVipDisCount();
                int freefolow = 0;
                int freelike = 0;
                int freeview = 0;
                if(bonusDis > 0){
                    freefolow = currentOffer.getBuyFollow()*bonusDis/100;
                    freelike = currentOffer.getBuyLike()*bonusDis/100;
                    freeview = currentOffer.getBuyView()*bonusDis/100;
                }

                String description = "";
                // With an original price the full template is filled, with c1 taking that price.
                // Limit and subscription types take the plain counts without bonus;
                // 'iap_subscribe_like' also fills c3 with the post total and c4 with the coins.
                switch (type) {
                    case "iap_package_like_view":
                        description = getString(R.string.jy)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyLike()+freelike))
                                .replace("c3", String.valueOf(currentOffer.getBuyView()+freeview));
                        break;

                    case "iap_subscribe_follow":
                        description = getString(R.string.k2)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow()))
                                .replace("c3", String.valueOf(currentOffer.getBuyCoin()));
                        break;

                    case "iap_subscribe_like":
                        description = getString(R.string.k3)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyLike()))
                                .replace("c3", String.valueOf(currentOffer.getPostTotal()))
                                .replace("c4", String.valueOf(currentOffer.getBuyCoin()));
                        break;

                    case "iap_limit_like":
                        description = getString(R.string.jv)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyLike()));
                        break;

                    case "iap_like":
                        description = getString(R.string.jv)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyLike()+freelike));
                        break;

                    case "iap_view":
                        description = getString(R.string.k6)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyView()+freeview));
                        break;

                    case "iap_limit_view":
                        description = getString(R.string.k6)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyView()));
                        break;

                    case "iap_follow":
                        description = getString(R.string.jt)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow()+freefolow));
                        break;

                    case "iap_package_follow_like_view":
                        description = getString(R.string.jx)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow()+freefolow))
                                .replace("c3", String.valueOf(currentOffer.getBuyLike()+freelike))
                                .replace("c4", String.valueOf(currentOffer.getBuyView()+freeview));
                        break;

                    case "iap_package_follow_like":
                        description = getString(R.string.jw)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow()+freefolow))
                                .replace("c3", String.valueOf(currentOffer.getBuyLike()+freelike));
                        break;

                    case "iap_limit_follow":
                        description = getString(R.string.jt)
                                .replace("c1", String.valueOf(finalPrice))
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow()));
                        break;

                    // Unknown types show fixed texts and make the tip line visible.
                    default:
                        description = getString(R.string.cq);
                        buyRewardTips.setText(getString(R.string.cr));
                        buyRewardTips.setVisibility(View.VISIBLE);
                        break;
                }

                buyRewardTitle.setText(description);

            }else{
                // Without an original price the iap price is shown and paid, and the descriptions
                // drop the first sentence together with its c1 price.
                tvPrice.setText(currentOffer.getIap());
                tvFinal.setText("Pay " + orignPrice);
                totalPriceTv.setText(orignPrice);
                int bonusDis = 100 - currentOffer.getVipDisCount();
                int freefolow = 0;
                int freelike = 0;
                int freeview = 0;
                if(bonusDis > 0){
                    freefolow = currentOffer.getBuyFollow()*bonusDis/100;
                    freelike = currentOffer.getBuyLike()*bonusDis/100;
                    freeview = currentOffer.getBuyView()*bonusDis/100;
                }

                String description = "";
                switch (type) {
                    case "iap_package_like_view":
                        description = fillTemplateTwo(getString(R.string.jy),currentOffer.getBuyLike()+freelike,currentOffer.getBuyView()+freeview);
                        buyRewardTitle.setText(description);
                        break;

                    // Subscription templates are split by hand, and the title is set only when
                    // splitting gives exactly two parts; otherwise it keeps the text already in
                    // the layout.
                    case "iap_subscribe_follow":
                        description = getString(R.string.k2);
                        if(description.contains(".")) {
                            String[] parts = description.split("\\.");
                            if (parts != null && parts.length == 2) {
                                buyRewardTitle.setText(parts[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyFollow()))
                                        .replace("c3", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        }else if(description.contains("。")){
                            String[] parts = description.split("\\。");
                            if (parts != null && parts.length == 2) {
                                buyRewardTitle.setText(parts[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyFollow()))
                                        .replace("c3", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        }
                        break;

                    case "iap_subscribe_like":
                        description = getString(R.string.k3);
                        if(description.contains(".")) {
                            String[] parts = description.split("\\.");
                            if (parts != null && parts.length == 2) {
                                buyRewardTitle.setText(parts[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyLike()))
                                        .replace("c3", String.valueOf(currentOffer.getPostTotal()))
                                        .replace("c4", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        }else if(description.contains("。")){
                            String[] parts = description.split("\\。");
                            if (parts != null && parts.length == 2) {
                                buyRewardTitle.setText(parts[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyLike()))
                                        .replace("c3", String.valueOf(currentOffer.getPostTotal()))
                                        .replace("c4", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        }
                        break;

                    case "iap_limit_like":
                        description = fillTemplateOne(getString(R.string.jv),currentOffer.getBuyLike());
                        buyRewardTitle.setText(description);
                        break;

                    case "iap_like":
                        description = fillTemplateOne(getString(R.string.jv),currentOffer.getBuyLike()+freelike);
                        buyRewardTitle.setText(description);
                        break;

                    case "iap_view":
                        description = fillTemplateOne(getString(R.string.k6),currentOffer.getBuyView()+freeview);
                        buyRewardTitle.setText(description);
                        break;

                    case "iap_limit_view":
                        description = fillTemplateOne(getString(R.string.k6),currentOffer.getBuyView());
                        buyRewardTitle.setText(description);
                        break;

                    case "iap_follow":
                        description = fillTemplateOne(getString(R.string.jt),currentOffer.getBuyFollow()+freefolow);
                        buyRewardTitle.setText(description);
                        break;

                    case "iap_package_follow_like_view":
                        description = fillTemplateThree(getString(R.string.jx),currentOffer.getBuyFollow()+freefolow,currentOffer.getBuyLike()+freelike, currentOffer.getBuyView()+freeview);
                        buyRewardTitle.setText(description);
                        break;

                    case "iap_package_follow_like":
                        description = fillTemplateTwo(getString(R.string.jw),currentOffer.getBuyFollow()+freefolow,currentOffer.getBuyLike()+freelike);
                        buyRewardTitle.setText(description);
                        break;

                    case "iap_limit_follow":
                        description = fillTemplateOne(getString(R.string.jt),currentOffer.getBuyFollow());
                        buyRewardTitle.setText(description);
                        break;

                    default:
                        description = getString(R.string.cq);
                        buyRewardTitle.setText(description);
                        buyRewardTips.setText(getString(R.string.cr));
                        buyRewardTips.setVisibility(View.VISIBLE);
                        break;
                }

            }

            // Subscription types add the recurring-price line, priced like the title; other types
            // hide it.
            if(type.contains("subscribe")){
                buyRewardTitle_ru.setVisibility(View.VISIBLE);
                if(finalPrice != null && !finalPrice.isEmpty()){
                    buyRewardTitle_ru.setText(getString(R.string.os,finalPrice));
                }else {
                    buyRewardTitle_ru.setText(getString(R.string.os, orignPrice));
                }
            }else {
                buyRewardTitle_ru.setVisibility(View.GONE);
            }
        }

        //Video Post Benefits
        if((type.contains("like") || type.contains("view"))&& !type.contains("subscribe") || "iap_limit_package".equals(type)){
            // Reached for like or view types that are not subscriptions, plus exactly
            // 'iap_limit_package', since && binds before ||. The post-count row is hidden in both
            // branches here.
            if(type.contains("subscribe")) {
                layoutPost.setVisibility(View.GONE);
                posttext.setText(currentOffer.getPostTotal() + " posts");
            }else{
                layoutPost.setVisibility(View.GONE);
            }
            flMedias.setVisibility(View.VISIBLE);

            // A new adapter per popup, loaded with the stored videos; the user's choice is read
            // back through getSelectedMedia.
            mediaAdapter = new PostMediaAdapter();
            mediaList = SpUtils.getList(getContext(), "SP_USER_VIDEOS", FeedTask.Media.class);

            mediaAdapter.setData(mediaList);
            recyclerMedia.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            recyclerMedia.setHasFixedSize(true);
            recyclerMedia.setAdapter(mediaAdapter);


            layoutMediaHeader.setOnClickListener(new MediaHeaderClickListener(layoutMediaTip,recyclerMedia));
        }else{
            flMedias.setVisibility(View.GONE);
            if((type.contains("like") || type.contains("view")) && type.contains("subscribe")){
                layoutPost.setVisibility(View.GONE);
                posttext.setText(currentOffer.getPostTotal() + " posts");
            }else{
                layoutPost.setVisibility(View.GONE);
            }
        }

        // Buy button. After the checks it dispatches on the opened type: iap types that
        // isSupportedType accepts are bought for the account, other iap types for the chosen post,
        // coin like and view types spend coins on the chosen post, and any other coin type spends
        // coins on the account. Each path sets the fields read later, and then one BUY click is
        // logged.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            // Stores the post as the purchase target, builds the payment request with platform
            // code 'tiktok_like', any chosen coupon and the offer id, and starts the Play flow as
            // OFFER_TYPE_SUB for subscriptions or OFFER_TYPE_LIKE otherwise. Both branches of the
            // tikTokApp check build the same request.
            private void purchaseMediaWithIap(FeedTask.Media media, String offerType) {
                PostFragmentV6.this.media = media;
                if (tikTokApp != null && getContext() != null) {
                    BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media, requestExtra);
                    paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
                    if (couponId != null) {
                        paymentRequest.setCouponId(couponId);
                    }
                    paidOfferId = currentOffer.getOfferId();
                    if (offerType.contains("subscribe")) {
                        startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                    } else {
                        startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_LIKE", currentOffer.getIap());
                    }
                } else {
                    BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media, requestExtra);
                    paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
                    if (couponId != null) {
                        paymentRequest.setCouponId(couponId);
                    }
                    paidOfferId = currentOffer.getOfferId();
                    if (offerType.contains("subscribe")) {
                        startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                    } else {
                        startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_LIKE", currentOffer.getIap());
                    }
                }
            }

            // Spends coins on the chosen post; the server judges the balance, and a failure shows
            // the coin-fail popup. Success clears the pending coin purchase, shows the reward
            // dialog with type 1, asks for the new balance, announces the purchase and logs
            // BUY_SUCCESS. In no-login mode the user id sent is empty.
            private void purchaseMediaWithCoins(FeedTask.Media media) {
                if (tikTokApp != null && getContext() != null) {
                    buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
                        @Override
                        public void OnFail(String error) {
                            showBuyCoinFailPopup();
                        }

                        @Override
                        public void OnSuccess(BaseBean<String> result) {
                            AppDataManager.getInstance().setCoinPurchasePending(false);
                            showFreeRewardDialog(1);
                            EventBus.getDefault().post("startToReqUserInfo");
                            EventBus.getDefault().post("buyViews");
                            EventBus.getDefault().post(new BuySuccessEvent(category, media));
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                properties.put("prd_type", currentOffer.getType());
                                properties.put("buy_type", "coin");
                                properties.put("offer_id", currentOffer.getOfferId());
                                properties.put("buy_result", "coin_buy_success");
                                EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS, properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnCompleted() {
                        }

                        @Override
                        public void OnDisposable(Disposable d) {
                        }
                    }, currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media,
                            !LoginHelper.INSTANCE.isNoLoginMode() ? tikTokSession.getUserInfo().getUser().getId() : "",
                            couponId);
                } else {
                    buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
                        @Override
                        public void OnFail(String error) {
                            showBuyCoinFailPopup();
                        }

                        @Override
                        public void OnSuccess(BaseBean<String> result) {
                            AppDataManager.getInstance().setCoinPurchasePending(false);
                            showFreeRewardDialog(1);
                            EventBus.getDefault().post("startToReqUserInfo");
                            EventBus.getDefault().post("buyViews");
                            EventBus.getDefault().post(new BuySuccessEvent(category, media));
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                properties.put("prd_type", currentOffer.getType());
                                properties.put("buy_type", "coin");
                                properties.put("offer_id", currentOffer.getOfferId());
                                properties.put("buy_result", "coin_buy_success");
                                EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS, properties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnCompleted() {
                        }

                        @Override
                        public void OnDisposable(Disposable d) {
                        }
                    }, currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media,
                            !LoginHelper.INSTANCE.isNoLoginMode() ? tikTokSession.getUserInfo().getUser().getId() : "",
                            couponId);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap that isFastClick rejects is only tracked, so a quick second tap does not
                // start another purchase.
                if (ScreenUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // A logged-in user needs session user info; no-login mode skips this check and
                // uses the typed account instead.
                if(tikTokSession.getUserInfo() == null && !LoginHelper.INSTANCE.isNoLoginMode()) {
                    return;
                }

                if(currentOffer == null){
                    return;
                }

                // When the account field is shown, an empty name stops the purchase with a toast.
                if(LoginHelper.INSTANCE.isNoLoginMode() && isSupportedType(type) && !isCoinOnlyOffer(offer)) {
                    if (edAccount != null && edAccount.getText() != null && edAccount.getText().toString() != null && edAccount.getText().toString().isEmpty()) {
                        ToastUtils.show(getString(R.string.am));
                        return;
                    }
                }

                // The pressed offer becomes bigSaleOffer, and the balance and VIP state from
                // before paying are stored as snapshots in AppDataManager.
                bigSaleOffer = currentOffer;
                AppDataManager.getInstance().setSnapshotBalance(AppDataManager.getInstance().getBalance());
                AppDataManager.getInstance().setSnapshotVipState(AppDataManager.getInstance().getVipState());
                // iap types that isSupportedType accepts are bought for the profile; other iap
                // types are bought for a chosen post.
                if(type.startsWith("iap_")) {
                    if (isSupportedType(type)) {
                        // tags must be non-null. Its first entry becomes the category, and an
                        // empty list falls back to "TikTok_Popular".
                        if (tags.isEmpty()) {
                            category = "TikTok_Popular";
                        } else {
                            category = tags.get(0);
                        }
                        FeedTask.Media media = new FeedTask.Media();
                        // The typed name becomes a profile URL and user name, with the current
                        // time in milliseconds as the id; the picture is the Instagram icon when a
                        // cookie exists and 'default' otherwise. An empty field leaves the media
                        // blank.
                        if (LoginHelper.INSTANCE.isNoLoginMode()) {
                            if (edAccount != null && edAccount.getText() != null && edAccount.getText().toString() != null && !edAccount.getText().toString().isEmpty()) {
                                String accountName = edAccount.getText().toString();
                                String link = "https://www.tiktok.com/@" + accountName;
                                media.setId(link);
                                media.setUser_name(accountName);
                                media.setUser_id(String.valueOf(System.currentTimeMillis()));
                                if (insAccountManager != null && insAccountManager.hasAccessCookie()) {
                                    media.setPicture(insAccountManager.getCurrentInsUserIcon());
                                } else {
                                    media.setPicture("default");
                                }
                            }
                        } else {
                            // A logged-in TikTok user is described from the session, with a like
                            // count of '0'.
                            media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
                            media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                            media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                            media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                            media.setFollowerCount("" + tikTokSession.getUserInfo().getStats().getFollowerCount());
                            media.setLikeCount("0");
                        }

                        // The request uses platform code 'tiktok_app' and the fixed category
                        // 'TikTok_Popular', while the category field goes out later in
                        // BuySuccessEvent.
                        BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_app", "TikTok_Popular", media, requestExtra);

                        paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
                        if (couponId != null) {
                            paymentRequest.setCouponId(couponId);
                        }
                        PostFragmentV6.this.media = media;

                        // These fields stay set until the Play result returns; onActivityResult
                        // then reports them with BUY_SUCCESS.
                        paidOfferId = currentOffer.getOfferId();
                        buyType = "iap";
                        offerId = currentOffer.getOfferId();
                        pendingOfferType = currentOffer.getType();

                        // Subscriptions use the subscription flow; everything else is bought as
                        // OFFER_TYPE_VIEWS.
                        if (type.contains("subscribe")) {
                            startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                        } else {
                            startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_VIEWS", currentOffer.getIap());
                        }
                    } else {
                        // Like and view iap types need a post chosen in the picker; without one a
                        // toast asks for it.
                        category = "TikTok_Popular";
                        if (mediaAdapter == null || mediaAdapter.getSelectedMedia() == null) {
                            ToastUtils.show(getString(R.string.m5));
                            return;
                        }
                        buyType = "iap";
                        offerId = currentOffer.getOfferId();
                        pendingOfferType = currentOffer.getType();

                        if (mediaAdapter == null || mediaAdapter.getSelectedMedia() == null) {
                            ToastUtils.show(getString(R.string.m5));
                            return;
                        }

                        FeedTask.Media media = mediaAdapter.getSelectedMedia();
                        // A logged-in user's id is written onto the chosen post. An empty id
                        // becomes the current time in milliseconds, and an empty name becomes the
                        // Instagram name when a cookie exists.
                        if (!LoginHelper.INSTANCE.isNoLoginMode()) {
                            media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                        }
                        if(media.getUser_id() == null || media.getUser_id().isEmpty()){
                            media.setUser_id(String.valueOf(System.currentTimeMillis()));
                        }
                        if(media.getUser_name() == null || media.getUser_name().isEmpty()){
                            if (insAccountManager != null && insAccountManager.hasAccessCookie()) {
                                media.setUser_name(insAccountManager.getCurrentInsUserName());
                            }
                        }

                        // Posted to the main thread, so the Play flow starts after this handler
                        // returns.
                        ThreadHelper.ThreadPool.runOnMain(() -> purchaseMediaWithIap(media, type));
                    }
                }else if(type.contains("like") || type.contains("view")) {
                    // Coin like and view offers also need a chosen post; this path closes the
                    // popup before buying.
                    if (mediaAdapter == null || mediaAdapter.getSelectedMedia() == null) {
                        ToastUtils.show(getString(R.string.m5));
                        return;
                    }
                    if (offerPopup != null && offerPopup.isShowing() ) {
                        offerPopup.dismiss();
                    }
                    FeedTask.Media media = mediaAdapter.getSelectedMedia();
                    if (!LoginHelper.INSTANCE.isNoLoginMode()) {
                        media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                    }
                    if(media.getUser_id() == null || media.getUser_id().isEmpty()){
                        media.setUser_id(String.valueOf(System.currentTimeMillis()));
                    }
                    if(media.getUser_name() == null || media.getUser_name().isEmpty()){
                        if (insAccountManager != null && insAccountManager.hasAccessCookie()) {
                            media.setUser_name(insAccountManager.getCurrentInsUserName());
                        }
                    }
                    category = "TikTok_Popular";
                    ThreadHelper.ThreadPool.runOnMain(() -> purchaseMediaWithCoins(media));

                }else{
                    if (offerPopup != null && offerPopup.isShowing() ) {
                        offerPopup.dismiss();
                    }
                    // Other coin offers are bought for the profile: userID is the typed name in
                    // no-login mode or the session's user id, and the category is the one this
                    // popup set.
                    String userID = "";
                    FeedTask.Media media = new FeedTask.Media();

                    if (LoginHelper.INSTANCE.isNoLoginMode()) {
                        if (edAccount != null && edAccount.getText() != null && edAccount.getText().toString() != null && !edAccount.getText().toString().isEmpty()) {
                            String accountName = edAccount.getText().toString();
                            userID = accountName;
                            String link = "https://www.tiktok.com/@" + accountName;
                            media.setId(link);
                            media.setUser_name(accountName);
                            media.setUser_id(String.valueOf(System.currentTimeMillis()));
                            if (insAccountManager != null && insAccountManager.hasAccessCookie()) {
                                media.setPicture(insAccountManager.getCurrentInsUserIcon());
                            } else {
                                media.setPicture("default");
                            }
                        }
                    } else {
                        userID = tikTokSession.getUserInfo().getUser().getId();
                        media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
                        media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                        media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                        media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                        media.setFollowerCount("" + tikTokSession.getUserInfo().getStats().getFollowerCount());
                        media.setLikeCount("0");
                    }

                    buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
                        @Override
                        public void OnCompleted() {
                        }
                        @Override
                        public void OnDisposable(Disposable d) {
                        }

                        @Override
                        public void OnSuccess(BaseBean<String> result) {
                            AppDataManager.getInstance().setCoinPurchasePending(false);
                            showFreeRewardDialog(1);
                            EventBus.getDefault().post("startToReqUserInfo");
                            EventBus.getDefault().post("buyViews");
                            EventBus.getDefault().post(new BuySuccessEvent(category, media));
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                properties.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                properties.put("prd_type", currentOffer.getType());
                                properties.put("buy_type", "coin");
                                properties.put("offer_id", currentOffer.getOfferId());
                                properties.put("buy_result", "coin_buy_success");
                                EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS, properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnFail(String error) {
                            showBuyCoinFailPopup();
                        }
                    }, currentOffer.getOfferId(), "tiktok_app", category, media, userID, couponId);
                }
                // Logged only when no check above returned, with currentOffer as it is when the
                // runnable runs.
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject event = new JSONObject();
                            event.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            event.put(TrackKeys.INSTANCE.getNameKey(), currentOffer.getOfferId());
                            event.put(TrackKeys.INSTANCE.getActionKey(), "BUY");
                            event.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            event.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            event.put("page_url", "buy_detail_page");
                            event.put("offer_id", currentOffer.getOfferId());
                            if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty())
                                event.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                            EventTracker.Instance.getInstance().trackClick(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        // Each call builds a new full-screen window and stores it in offerPopup.
        offerPopup = new PopupWindow(offerView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        offerPopup.setOutsideTouchable(true);
        offerPopup.setClippingEnabled(true);
        offerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        offerPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // A background drawable together with outside touch lets a tap outside or Back dismiss the
        // popup.
        offerPopup.setBackgroundDrawable(new BitmapDrawable());

        // Dismissal cancels both timers and destroys the TikTok web view held by tikTokApp.
        offerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(countDownTimer != null){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                if(refreshTimer != null){
                    refreshTimer.cancel();
                    refreshTimer = null;
                }

                if(tikTokApp != null){
                    tikTokApp.destroyWeb();
                }

            }
        });

        // A new window is not yet showing, so each call shows it centered on the title and logs
        // one page view.
        if(!offerPopup.isShowing()){
            offerPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
            ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                        properties.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                        properties.put("page_url", "buy_detail_page");
                        properties.put("type", currentOffer.getType());
                        properties.put("offer_id", currentOffer.getOfferId());
                        EventTracker.Instance.getInstance().trackPageView(properties);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * TikTok username field on the login tip; pressing Done starts a login, wired in
     * onViewCreated.
     */
    @BindView(R.id.kj)
    EditText etUserName;
    @BindView(R.id.u5)
    ConstraintLayout llLoginInfo;
    @BindView(R.id.u6)
    LinearLayout llLoginTip;
    @BindView(R.id.aaz)
    ImageView userIcon;
    @BindView(R.id.a_7)
    TextView tvNickName;
    @BindView(R.id.aay)
    ConstraintLayout userCountsLayout;
    /**
     * Follower count in the header; 'ifNeedChange' parses it as a plain integer.
     */
    @BindView(R.id.a9q)
    TextView tvFollower;
    @BindView(R.id.aa3)
    TextView tvVideos;
    @BindView(R.id.fv)
    LinearLayout chooseLanguage;
    /**
     * Label of the middle count; refreshUserInfo swaps its text by platform.
     */
    @BindView(R.id.s6)
    TextView labelLike;
    /**
     * Current language drop-down; a list pick or a tap outside the list dismisses it.
     */
    private PopupWindow languagePopup;
    /**
     * Asks for an email after a confirmed Play purchase; when one is already bound it shows the
     * reward dialog with type 3 instead. A valid, changed email is bound on a pool thread and the
     * dialog closes; an unchanged one re-arms the big sale directly when bigSaleOffer's limit time
     * has run out. Nothing shows once the fragment has no context.
     */
    private void showBindEmailDialog(int freeRewardType) {
        if (ifBindEmail()) {
            showFreeRewardDialog(3);
            return;
        }
        if (getContext() == null) {
            return;
        }
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        LayoutParams params;
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        params = win.getAttributes();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.b2, null);
        EditText tvEmail = contentView.findViewById(R.id.kh);
        String localEmail = SpUtils.getString(getContext(), "SP_USER_EMAIL", "");
        // The saved email is prefilled only when shouldFillEmail allows it, with the cursor placed
        // at its end.
        if (AppDataManager.getInstance().shouldFillEmail()) {
            if (!TextUtils.isEmpty(localEmail)) {
                tvEmail.setText(localEmail);
                tvEmail.setSelection(tvEmail.getText().length(), tvEmail.getText().length());
            }
        }
        contentView.findViewById(R.id.e_).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ScreenUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String email = tvEmail.getText().toString();
                // Empty or invalid input keeps the dialog open with a toast; the try guards
                // getString, which throws when the fragment is detached.
                if (TextUtils.isEmpty(email) || !EmailValidator.isValid(email)) {
                    try {
                        ToastUtils.show(getString(R.string.dc));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A new email is bound on a pool thread; the same email as before skips the
                    // server.
                    if (!email.equals(localEmail)) {
                        ThreadHelper.ThreadPool.runOnBackground(() -> bindEmail(email));
                    } else {
                        //邮箱未变化，直接通知显示购买弹框
                        if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
                            AppDataManager.getInstance().setBigSaleShown(false);
                            EventBus.getDefault().post("needShowBigSale");
                        }
                    }
                    // The dialog closes for any valid email, before the server answers.
                    dialog.dismiss();
                }
                // The confirm tap is logged with the typed text even when it was rejected.
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            json.put(TrackKeys.INSTANCE.getNameKey(), "BIND_EMAIL_CONFIRM");
                            json.put(TrackKeys.INSTANCE.getActionKey(), "BIND_EMAIL");
                            json.put("page_url", "post_page");
                            json.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            json.put("email", email);
                            EventTracker.Instance.getInstance().track(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Sends the email to the server. Success saves it and the bound flag, then shows the big-sale
     * dialog on the main thread; failure skips that dialog and re-arms the big sale directly when
     * bigSaleOffer's limit time is 0 or less.
     */
    private void bindEmail(final String email) {
        RepositoryNewNew.getInstacne().bindEmail(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> response) {
                SpUtils.put(getContext(), "SP_USER_EMAIL", email);
                SpUtils.put(getContext(), "SP_IF_BIND_EMAIL", true);
                ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showBigSaleDialog();
                    }
                });
            }

            @Override
            public void OnFail(String message) {
                ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
                            AppDataManager.getInstance().setBigSaleShown(false);
                            EventBus.getDefault().post("needShowBigSale");
                        }
                    }
                });
            }

            @Override
            public void OnCompleted() {

            }

            @Override
            public void OnDisposable(Disposable d) {

            }
        }, email);
    }

    /**
     * Full-screen, non-cancelable dialog whose one button closes it and re-arms the big sale under
     * the same limit-time rule as the other dialogs. Nothing shows once the fragment has no
     * context.
     */
    private void showBigSaleDialog() {
        if (getContext() == null) {
            return;
        }
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        LayoutParams params;
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        params = win.getAttributes();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        dialog.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.ax, null), new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.findViewById(R.id.e_).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
                    AppDataManager.getInstance().setBigSaleShown(false);
                    EventBus.getDefault().post("needShowBigSale");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Drop-down list of languages. Picking one sets and applies that language app-wide, closes the
     * list, posts 'activity_reset' and restarts the app at its splash screen; a tap outside the
     * list only closes it.
     */
    private void showLanguagePopup() {
        ViewGroup root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.h3, null);
        languagePopup = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        String[] languageCodes = LocaleUtils.LANGUAGE_CODES;
        String[] languageNames = LocaleUtils.LANGUAGE_NAMES;
        ListView listView = root.findViewById(R.id.ux);
        // The names fill the list and the clicked position indexes the codes, so both arrays must
        // keep the same length and order.
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.dj, R.id.a_u, languageNames));
        languagePopup.setBackgroundDrawable(new BitmapDrawable());
        languagePopup.setClippingEnabled(false);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setFocusable(true);
        languagePopup.setContentView(root);
        // Dropped below the language button and shifted 20 dp toward the start.
        PopupWindowCompat.showAsDropDown(languagePopup, chooseLanguage, -ScreenUtils.dp2px(20.0F), 0, Gravity.START);
        root.setOnClickListener(this::onLanguageRootClick);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getContext() == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // The chosen code is applied app-wide before the restart.
                LocaleUtils.language = languageCodes[position];
                LocaleUtils.applyLanguage(MyCommonApplication.getInstance());
                if (languagePopup != null) {
                    languagePopup.dismiss();
                }
                // After 'activity_reset' is posted, the splash screen starts in a new, cleared
                // task with 'reCreate' set and no transition, so the whole UI is rebuilt in the
                // new language.
                EventBus.getDefault().post("activity_reset");
                Intent intent = new Intent(getContext(), SplashV2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("reCreate", true);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(0, 0);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * Fills the header for the active platform: on Instagram from the current account when a
     * cookie exists, on TikTok from the session when tikTokApp reports a login. If the user, the
     * stats or the activity are absent, or the fragment is detached, the header stays as it was.
     * Without a login, the login tip and the default icon show instead.
     */
    private void refreshUserInfo() {
        boolean isInsLogin = LoginHelper.INSTANCE.isInstagram();
        if (isInsLogin) {
            if (insAccountManager.hasAccessCookie()) {
                InsUserInfo user = insAccountManager.getCurrentInsUser();
                if (user == null || getActivity() == null || !isAdded()) {
                    return;
                }
                llLoginTip.setVisibility(View.GONE);
                llLoginInfo.setVisibility(View.VISIBLE);
                tvNickName.setVisibility(View.VISIBLE);
                if (AdConfig.showUserCounts) {
                    userCountsLayout.setVisibility(View.VISIBLE);
                } else {
                    userCountsLayout.setVisibility(View.GONE);
                }
                String userName = user.getUsername();
                if (userName == null) {
                    userName = "";
                }
                // The name always shows with a leading '@', e.g. 'demo' becomes '@demo'; a null
                // name shows as just '@'.
                if (!userName.startsWith("@")) {
                    userName = "@" + userName;
                }
                tvNickName.setText(userName);
                tvFollower.setText(String.valueOf(user.getFollower_count()));
                // On Instagram the middle count is the media count and the last one is the
                // following count; the label differs by platform.
                tvLike.setText(String.valueOf(user.getMedia_count()));
                labelLike.setText(getString(R.string.ml));
                tvVideos.setText(String.valueOf(user.getFollowing_count()));
                Glide.with(this).load(user.getProfile_pic_url()).centerCrop()
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(R.mipmap.ch).into(userIcon);

            } else {
                llLoginTip.setVisibility(View.VISIBLE);
                // On Instagram the username field stays hidden; only TikTok logs in through it.
                etUserName.setVisibility(View.GONE);
                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }
        } else {
            // tikTokApp must exist here; its isLogin decides between showing the profile and the
            // login tip.
            boolean isTikLogin = tikTokApp.isLogin();
            if (isTikLogin) {
                TikTokUserInfoNew.UserInfo user = tikTokSession.getUserInfo();
                if (user == null || user.getStats() == null || user.getUser() == null || getActivity() == null || !isAdded()) {
                    return;
                }
                llLoginTip.setVisibility(View.GONE);
                llLoginInfo.setVisibility(View.VISIBLE);
                tvNickName.setVisibility(View.VISIBLE);
                if (AdConfig.showUserCounts) {
                    userCountsLayout.setVisibility(View.VISIBLE);
                } else {
                    userCountsLayout.setVisibility(View.GONE);
                }
                String userName = user.getUser().getUniqueId();
                if (userName == null) {
                    userName = "";
                }
                if (!userName.startsWith("@")) {
                    userName = "@" + userName;
                }
                tvNickName.setText(userName);
                // TikTok stats are strings and are set as text directly.
                tvFollower.setText(user.getStats().getFollowerCount());
                tvLike.setText(user.getStats().getHeartCount());
                labelLike.setText(getString(R.string.g_));
                tvVideos.setText(user.getStats().getFollowingCount());
                Glide.with(this).load(user.getUser().getAvatarMedium()).centerCrop()
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(R.mipmap.ch).into(userIcon);
            } else {
                llLoginTip.setVisibility(View.VISIBLE);
                etUserName.setVisibility(View.VISIBLE);
                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }
        }
    }

    public boolean active;
    private int counter;

    @BindView(R.id.tg)
    RelativeLayout limitLayout;
    /**
     * Countdown of the limit-time banner; cancelled when new settings drop the offer and when the
     * view is destroyed.
     */
    CountDownTimer limitCountDownTimer;

    /**
     * Latest coin-fail popup; a new one is made on each call.
     */
    private PopupWindow buyCoinFailPopup;

    private CountDownTimer lowLimitOfferTimer;
    /**
     * Shows the low-price offer in a 310 by 415 dp dialog with a countdown. Texts come from the
     * offer, and a strike-through old price is derived when the offer has none. The buy button
     * copies the offer into an Offer, opens the detail popup without a tier list and logs the
     * click. Each real showing increments AppSession.offerShowCount. A null offer or a detached
     * fragment shows nothing.
     */
    private void showLowLimitOfferDialog(LowLimitOffer offer) {
        if (offer == null) {
            return;
        }
        if (getContext() == null || !isAdded()) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bs, null, false);
        TextView bonus = view.findViewById(R.id.y0);
        TextView title = view.findViewById(R.id.a7p);
        TextView text = view.findViewById(R.id.ip);
        TextView itemText = view.findViewById(R.id.hu);
        TextView price = view.findViewById(R.id.a0m);
        TextView original = view.findViewById(R.id.ym);
        TextView tvTime = view.findViewById(R.id.a7a);

        TextView buy = view.findViewById(R.id.es);
        ImageView close = view.findViewById(R.id.g9);
        ImageView image = view.findViewById(R.id.ol);

        Dialog lowLimitDialog = new Dialog(getContext(), R.style.oj);
        lowLimitDialog.setContentView(view);

        if (lowLimitDialog.getWindow() != null && lowLimitDialog.getWindow().getAttributes() != null) {
            WindowManager.LayoutParams windowParams = lowLimitDialog.getWindow().getAttributes();
            windowParams.width = ScreenUtils.dp2px(310.0F);
            windowParams.height = ScreenUtils.dp2px(415.0F);
            lowLimitDialog.getWindow().setAttributes(windowParams);
        }
        // Dismissing the dialog in any way stops its countdown.
        lowLimitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (lowLimitOfferTimer != null) {
                    lowLimitOfferTimer.cancel();
                    lowLimitOfferTimer = null;
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (lowLimitDialog != null)
                    lowLimitDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        title.setText(offer.getTitle());
        // The bonus text is 100 minus getDiscount, e.g. 70 gives '30%'.
        int disCount = 100 - offer.getDiscount();
        bonus.setText(disCount + "%");
        String iap;
        // iap holds the price that the description quotes: the original price when set, else the
        // iap price.
        if (offer.getOriginalPrice() != null && !offer.getOriginalPrice().isEmpty()) {
            price.setText(offer.getOriginalPrice());
            iap = offer.getOriginalPrice();
        } else {
            price.setText(offer.getIap());
            iap = offer.getIap();
        }
        if (offer.getOldPrice() != null && !offer.getOldPrice().isEmpty()) {
            original.setText(offer.getOldPrice());
            original.setPaintFlags(original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            try {
                BigDecimal bigDecimal = new BigDecimal(offer.getIap().replace("$", ""));
                // Without a stored old price, it is worked back from the paid price as iap /
                // (discount / 100), to 2 places, rounding half up.
                // For example, "$4.99" at discount 50 gives 9.98, which is shown as "$9.99". A
                // discount of 0 or a non-numeric iap throws inside this try, so the strike-through
                // price stays empty.
                String s = bigDecimal.divide(new BigDecimal(offer.getDiscount() / 100.0D), 2, RoundingMode.HALF_UP).toString();
                // old price is shown with a .99 ending
                if (s.contains(".")) {
                    int i = s.indexOf(".");
                    String substring = s.substring(0, i);
                    s = "$" + substring + ".99";
                }
                original.setText(s);
                original.setPaintFlags(original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Storing the derived price on the offer lets later showings, and the Offer built
                // on buy, use it directly.
                offer.setOldPrice(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For this offer id, each showing after the first adds 10 follows to the offer while its
        // count is below 30; an offer object shown repeatedly goes 10, 10, 20, 30 and then stays
        // at 30.
        if ("iap.tik.follow.tier18".equals(offer.getOfferId())){
            image.setImageResource(R.drawable.on);
            if(AppSession.offerShowCount>0&&offer.getBuyFollow()<30){
               int  buyFollow=offer.getBuyFollow()+10;
                offer.setBuyFollow(buyFollow);
            }
            itemText.setText(""+offer.getBuyFollow());
            // The description is used as a format string given the count and then the price.
            text.setText(String.format(offer.getDescription(), "" + offer.getBuyFollow(), iap));
        } else if (offer.getBuyFollow() > 0) {
            // Otherwise the first positive count, in the order follow, like, view, coin, comment,
            // picks the icon and the number shown; with none positive, the texts stay as inflated.
            image.setImageResource(R.drawable.on);
            itemText.setText(offer.getBuyFollow() + "");
            text.setText(String.format(offer.getDescription(), "" + offer.getBuyFollow(), iap));
        } else if (offer.getBuyLike() > 0) {
            image.setImageResource(R.drawable.oo);
            itemText.setText(offer.getBuyLike() + "");
            text.setText(String.format(offer.getDescription(), "" + offer.getBuyLike(), iap));
        } else if (offer.getBuyView() > 0) {
            image.setImageResource(R.drawable.op);
            itemText.setText(offer.getBuyView() + "");
            text.setText(String.format(offer.getDescription(), "" + offer.getBuyView(), iap));
        } else if (offer.getBuyCoin() > 0) {
            image.setImageResource(R.drawable.is);
            itemText.setText(offer.getBuyCoin() + "");
            text.setText(String.format(offer.getDescription(), "" + offer.getBuyCoin(), iap));
        } else if (offer.getBuyComment() > 0) {
            image.setImageResource(R.drawable.ib);
            itemText.setText(offer.getBuyComment() + "");
            text.setText(String.format(offer.getDescription(), "" + offer.getBuyComment(), iap));
        }
        // The timer starts counting from the offer's limitTime and ticks every 1001 ms into
        // tvTime. It is kept in lowLimitOfferTimer so the dismiss listener can cancel it.
        lowLimitOfferTimer = new LimitCountDownTimer(PostFragmentV6.this, offer.getLimitTime(), 1001L, tvTime);
        lowLimitOfferTimer.start();
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Null prices become empty strings first, so the copied offer carries empty values
                // that the popup's checks treat as unset.
                if (offer.getOriginalPrice() == null) {
                    offer.setOriginalPrice("");
                }
                if (offer.getOldPrice() == null) {
                    offer.setOldPrice("");
                }
                // A new Offer is built because showOfferPopup takes an Offer; it copies the
                // counts, prices, ids and limit time.
                Offer buyOffer = new Offer(offer.getBuyCoin(),
                        offer.getBuyFollow(),
                        offer.getBuyLike(),
                        offer.getBuyView(),
                        offer.getBuyComment(),
                        0,
                        offer.getBuyCoin(),
                        offer.getDiscount(),
                        offer.getIap(),
                        offer.getOfferId(),
                        offer.getOfferIdForGP(),
                        offer.getPostTotal(),
                        offer.getType(),
                        offer.getLimitTime(),
                        offer.getOriginalPrice(),
                        false,
                        "TikTok", "", 100, offer.getOldPrice());
                // A null list means no tier lookup, so no add-on appears.
                showOfferPopup(buyOffer, null);
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            jsonObject.put(TrackKeys.INSTANCE.getNameKey(), offer.getOfferId());
                            jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "BUY_LOW_LIMIT");
                            jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            jsonObject.put("task_name", "low_limit_commodity_click");
                            jsonObject.put("offer_type", offer.getType());
                            jsonObject.put("offer_id", offer.getOfferId());
                            if (offer.getIap() != null && !offer.getIap().isEmpty()) {
                                jsonObject.put("income", Double.valueOf(offer.getIap().replace("$", "")));
                            }
                            EventTracker.Instance.getInstance().track(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (lowLimitDialog != null)
                    lowLimitDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The show counter grows only when the dialog is actually shown.
        if (!lowLimitDialog.isShowing() && isAdded()) {
            lowLimitDialog.show();
            AppSession.offerShowCount++;
        }

        //弹窗展示，上报事件
        ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                    jsonObject.put("page_url_parameter", "title=post_page");
                    jsonObject.put("page_url", "post_page");
                    jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));

                    // income is the iap price without '$'; a null or non-numeric price throws and
                    // drops the event.
                    jsonObject.put("income", Double.valueOf(offer.getIap().replace("$", "")));
                    jsonObject.put("offer_id", offer.getOfferId());
                    EventTracker.Instance.getInstance().track(TrackEvent.SHOW_NEW_USER_DIALOG, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Shows a centered popup after a coin purchase fails, dimming the page until it is dismissed;
     * its close button also posts 'buyCoinFail'. A new window is made on each call, and nothing
     * shows once the fragment is detached.
     */
    private void showBuyCoinFailPopup() {
        if (!this.isAdded() || this.getActivity() == null) {
            return;
        }
        View contentView = LayoutInflater.from(MyCommonApplication.getInstance()).inflate(R.layout.fg, null);
        buyCoinFailPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        buyCoinFailPopup.setOutsideTouchable(true);
        buyCoinFailPopup.setClippingEnabled(false);
        buyCoinFailPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View btnClose = contentView.findViewById(R.id.eb);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                buyCoinFailPopup.dismiss();
                EventBus.getDefault().post("buyCoinFail");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Dismissal undoes the dimming that starts just before the popup is shown.
        buyCoinFailPopup.setOnDismissListener(this::restoreBackground);
        if (!buyCoinFailPopup.isShowing()) {
            dimBackground();
            buyCoinFailPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Runs when new settings carry no limit-time view offer: on the main thread it hides the
     * banner and stops its countdown. Null settings, or settings that still have the offer, change
     * nothing.
     */
    private void hideLimitTimeView(AppSettings settings) {
        if (settings != null && settings.limitTimeViewOffer == null) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (limitLayout != null)
                        limitLayout.setVisibility(View.GONE);
                    try {
                        if (limitCountDownTimer != null) {
                            limitCountDownTimer.cancel();
                            limitCountDownTimer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds one reward row. key names the reward and count gives its amount; from is the offer
     * type; days, bonus and posts are the offer's cycle, VIP discount and post total. Subscription
     * types other than plain 'iap_subscribe' add a total line, and the bonus line shows the VIP
     * extra for ordinary offers.
     */
    private View createRewardItemView(String key, int count, String from, int days, int bonus, int posts) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.g1, null, false);

        LinearLayout layout = view.findViewById(R.id.v5);

        TextView tvKey = view.findViewById(R.id.ix);
        TextView tvDiscount = view.findViewById(R.id.iv);
        ImageView vIconDays = view.findViewById(R.id.iy);
        TextView tvDays = view.findViewById(R.id.iw);
        TextView tvDiscountSubTitle = view.findViewById(R.id.ac6);
        layout.setPadding(0, ScreenUtils.dp2px(10.0F), 0, 0);

        LinearLayout subScribeLayout = view.findViewById(R.id.a5p);
        TextView sumLabel = view.findViewById(R.id.a5q);

        RelativeLayout postLayout = view.findViewById(R.id.acm);
        TextView tvPostsValue = view.findViewById(R.id.acp);
        // Only subscription types other than plain 'iap_subscribe' show the total line.
        if (from.contains("subscribe") && !from.equals("iap_subscribe")) {
            subScribeLayout.setVisibility(View.VISIBLE);
            // Per-post kinds use the post total, but only for keys beginning with 'Hight', so a
            // Coins row of the same offer takes the per-day path instead.
            if ((from.contains("like") || from.contains("view") || from.contains("comment")) && key.startsWith("Hight")) {
                postLayout.setVisibility(View.VISIBLE);
                tvPostsValue.setText(posts + " posts");
                vIconDays.setVisibility(View.GONE);
                tvDays.setText("/New Post");
                // For example, 50 likes over 10 posts shows '500 Likes'.
                int sumValue = count * posts;
                if (from.contains("like")) {
                    sumLabel.setText(sumValue + " Likes");
                } else if (from.contains("view")) {
                    sumLabel.setText(sumValue + " Views");
                } else if (from.contains("comment")) {
                    sumLabel.setText(sumValue + " Comments");
                }
            } else {
                postLayout.setVisibility(View.GONE);
                vIconDays.setVisibility(View.VISIBLE);
                tvDays.setText(days + "days");

                // For example, 20 per day over 7 days shows '140 Followers'; any key without
                // 'Coins' is labelled Followers.
                int sumValue = count * days;
                if (key.contains("Coins")) {
                    sumLabel.setText(sumValue + " Coins");
                } else {
                    sumLabel.setText(sumValue + " Followers");
                }
            }

            tvDays.setVisibility(View.VISIBLE);
        } else {
            // Non-subscription rows and plain 'iap_subscribe' rows show only the key and the
            // count.
            postLayout.setVisibility(View.GONE);
            subScribeLayout.setVisibility(View.GONE);
            vIconDays.setVisibility(View.GONE);
            tvDays.setVisibility(View.GONE);
            if (from.equals("iap_subscribe")) {
                tvDays.setVisibility(View.GONE);
                tvDays.setText("/week");
            }
        }
        tvKey.setText(key);
        tvDiscount.setText("+" + count);
        // The bonus line shows only for a bonus below 100 on offers that are neither limit nor
        // subscription; e.g. 500 with bonus 80 shows '+100'.
        if ((bonus >= 100 || from.contains("limit") || from.contains("subscribe"))) {
            tvDiscountSubTitle.setVisibility(View.GONE);
        } else {
            tvDiscountSubTitle.setVisibility(View.VISIBLE);
            int result = (100 - bonus) * count / 100;
            tvDiscountSubTitle.setText("+" + result);
        }
        return view;
    }



    /**
     * Keeps the text after the template's first sentence and fills c2 with v1. It splits at '.'
     * or, when there is none, at '。', so the first part with its c1 price is dropped, as is
     * anything after a second separator. With no separator, or nothing after it, the template
     * comes back unchanged, markers included. For example 'Pay c1. Get c2 likes' with 100 gives '
     * Get 100 likes'.
     */
    private String fillTemplateOne(String content, int v1) {
        String c = content;
        if (c.contains(".")) {
            String[] split = c.split("\\.");
            if (split != null && split.length > 1) {
                String ret = split[1];
                ret = ret.replace("c2", String.valueOf(v1));
                c = ret;
            }
        } else if (c.contains("。")) {
            String[] split = c.split("\\。");
            if (split != null && split.length > 1) {
                String ret = split[1];
                ret = ret.replace("c2", String.valueOf(v1));
                c = ret;
            }
        }

        return c;
    }

    /**
     * Same as fillTemplateOne, filling c2 with v1 and c3 with v2.
     */
    private String fillTemplateTwo(String content, int v1, int v2) {
        String c = content;
        if (c.contains(".")) {
            String[] split = c.split("\\.");
            if (split != null && split.length > 1) {
                String ret = split[1];
                ret = ret.replace("c2", String.valueOf(v1)).replace("c3", String.valueOf(v2));
                c = ret;
            }
        } else if (c.contains("。")) {
            String[] split = c.split("\\。");
            if (split != null && split.length > 1) {
                String ret = split[1];
                ret = ret.replace("c2", String.valueOf(v1)).replace("c3", String.valueOf(v2));
                c = ret;
            }
        }

        return c;
    }

    /**
     * Same as fillTemplateOne, filling c2, c3 and c4 with v1, v2 and v3.
     */
    private String fillTemplateThree(String content, int v1, int v2, int v3) {
        String c = content;
        if (c.contains(".")) {
            String[] split = c.split("\\.");
            if (split != null && split.length > 1) {
                String ret = split[1];
                ret = ret.replace("c2", String.valueOf(v1)).replace("c3", String.valueOf(v2)).replace("c4", String.valueOf(v3));
                c = ret;
            }
        } else if (c.contains("。")) {
            String[] split = c.split("\\。");
            if (split != null && split.length > 1) {
                String ret = split[1];
                ret = ret.replace("c2", String.valueOf(v1)).replace("c3", String.valueOf(v2)).replace("c4", String.valueOf(v3));
                c = ret;
            }
        }

        return c;
    }

    /**
     * Offer tab pager; initBuyView fills it with one FollowerTabFragment per settings tab, and
     * several events select its pages by index.
     */
    @BindView(R.id.a0_)
    ViewPager prdViewPager;

    /**
     * Tab list read from the cache in onCreateView and replaced on each initBuyView call.
     */
    private TabInfos tabInfos;
    private boolean awaitingFirstSettings = true;
    @BindView(R.id.a60)
    NewSlidingTabLayout tabLayout;
    /**
     * Titles and pages kept in parallel: page i is fragments[i] titled tabNames[i], and
     * initBuyView clears and refills both together.
     */
    private List<String> tabNames;
    private ArrayList<Fragment> fragments;
    /**
     * Copy of the cached tab names made in onCreateView.
     */
    private List<String> storedTabNames;
    /**
     * When true, initBuyView skips clearing the pager's views once and then resets the flag.
     */
    private boolean recreateViews;

    /**
     * Reward dialog reused across showRewardDialog calls; each call sets its window and new
     * content.
     */
    private Dialog dialog;

    /**
     * Offers a free claim for the given media, with a native ad or a custom banner below the
     * message. The close button only closes the dialog; the claim button closes it and claims. A
     * successful claim sets autoShowEnabled, refreshes settings in the background and announces
     * the purchase; a failure shows the server message and posts 'buyCoinFail' and 'buyViews'.
     */
    private void showRewardDialog(FeedTask.Media media) {
        if (dialog == null) {
            dialog = new Dialog(getContext());
        }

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

        // The message is HTML joined from five resource strings and the fixed numbers 0, 15 and 5,
        // with the 15 part colored.
        String str = str1 + " 0 " + str2 + " <font color='#155DFF'>15 "
                + str3 + " </font> " + str4 + " 5 " + str5;
        ((TextView) view.findViewById(com.yalantis.ucrop.R.id.content)).setText(Html.fromHtml(str));

        view.findViewById(R.id.g_).setOnClickListener((v) -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.zu).setOnClickListener((v) -> {
            dialog.dismiss();
            // The claim uses platform code 'tiktok_app', the category field and the TikTok user
            // id, or an empty id on Instagram.
            buyPresenter.claimFreeOffer(new Observer<BaseBean<String>>() {
                @Override
                public void OnDisposable(Disposable d) {
                }

                @Override
                public void OnSuccess(BaseBean<String> stringBaseBean) {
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
        NativeAdLayout nativeAdLayout = view.findViewById(R.id.wn);

        CustomBanner customBanner = AppDataManager.getInstance().getBanner();
        // Without an enabled custom banner, a native ad is shown when one is loaded; otherwise the
        // banner image is shown and opens its click URL.
        if (customBanner == null || !AppDataManager.getInstance().getBanner().getCustomBanner()) {
            coverSdv.setVisibility(View.GONE);
            nativeAdLayout.setVisibility(View.VISIBLE);
            NativeAd nativeAd = NativeAdManager.Companion.getInstance().getNativeAd();
            if (nativeAd == null) {
                nativeAd = NativeAdManager.Companion.getInstance().getNativeAd();
            }

            if (nativeAd != null) {
                // The ad object is detached from any earlier views before it is attached to this
                // layout.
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

                // The height is the screen width less 40 dp, divided by 1.91; e.g. 1080 px on a 3x
                // screen gives (1080 - 120) / 1.91, about 502 px.
                int w = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(40.0F);
                ViewGroup.LayoutParams layoutParams1 = nativeAdIcon.getLayoutParams();
                nativeAdIcon.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams1.width, (int) (w / 1.91f)));

                // the configured mode decides which ad views react to clicks
                ArrayList<View> clickableViews = new ArrayList<>();
                // Any other mode leaves the list empty.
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

            // The cover is sized once its width is known: the width less 30 dp, and a height of a
            // third of that; e.g. 1000 px on a 3x screen gives 910 by 303.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FrameLayout.LayoutParams layoutParams1 =
                            (FrameLayout.LayoutParams) coverSdv.getLayoutParams();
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

        // Not cancelable, so the close or the claim button must be used.
        dialog.setCancelable(false);

        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Opens the Instagram login when that platform is active, and the TikTok launch login
     * otherwise.
     */
    private void startLoginActivity() {
        if (LoginHelper.INSTANCE.isInstagram()) {
            startActivity(new Intent(getActivity(), InsLoginActivity.class));
            return;
        }

        startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
    }

    /**
     * Rebuilds the offer tab pager from the settings' tab list: one FollowerTabFragment per tab
     * with its name, API URL and index, an adapter that recreates every page on change, all pages
     * kept alive, and the tab strip bound to the names. The selected tab is the remembered index
     * if there is one, else the list's default, each applied only when in range. Null settings, no
     * pager or an empty list change nothing.
     */
    private void initBuyView(AppSettings result) {
        if (result == null) return;
        if (prdViewPager == null) return;

        Logger.log("initBuyView", "initBuyView");

        tabInfos = result.tabInfoBean;
        if (tabInfos == null || tabInfos.getTabInfoList() == null || tabInfos.getTabInfoList().size() <= 0) return;
        // Old pages are cleared without a layout pass unless a recreate was requested, in which
        // case the flag is only cleared.
        if (!recreateViews && prdViewPager != null) {
            prdViewPager.removeAllViewsInLayout();
        }

        if (recreateViews) {
            recreateViews = false;
        }
        tabNames.clear();
        fragments.clear();
        List<TabInfos.Tab> tabInfoList = tabInfos.getTabInfoList();
        for (int i = 0; i < tabInfoList.size(); i++) {
            String title = tabInfoList.get(i).getName();
            String apiUrl = tabInfoList.get(i).getApiUrl();
            tabNames.add(title);
            fragments.add(FollowerTabFragment.newInstance(title, apiUrl, i));
        }

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab; the others stop at
        // started.
        prdViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames.get(position);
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
            // Keeps every page alive: 4 tabs give a limit of 3, and with one tab ViewPager raises
            // the 0 to its minimum of 1.
            prdViewPager.setOffscreenPageLimit(fragments.size() - 1);
        }

        tabLayout.setViewPager(prdViewPager, tabNames.toArray(new String[tabNames.size()]));
        tabLayout.notifyDataSetChanged();


        if (prdViewPager != null && prdViewPager.getAdapter() != null && tabInfos != null) {
            // A remembered tab wins over the settings' default; an out-of-range index leaves the
            // current tab as it is.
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
     * True when coins are the only positive reward, e.g. 500 coins and nothing else; such offers
     * do not show the account field.
     */
    private boolean isCoinOnlyOffer(Offer offer) {
        return offer.getBuyCoin() > 0 &&
                offer.getBuyFollow() <= 0 &&
                offer.getBuyComment() <= 0 &&
                offer.getBuyLike() <= 0 &&
                offer.getBuyView() <= 0;
    }

    /**
     * True for types that mention neither 'like' nor 'view', or that mention 'subscribe', since &&
     * binds before ||. The buy handler buys these for the account rather than a chosen post; e.g.
     * 'iap_follow' and 'iap_subscribe_like' pass, while 'iap_like' does not.
     */
    private boolean isSupportedType(String buyMode) {
        return !buyMode.contains("like") && !buyMode.contains("view")
                || buyMode.contains("subscribe");
    }

    private void initViewsOnce(AppSettings result) {
        if (result == null) {
            return;
        }
        // awaitingFirstSettings starts true and is cleared before initViews, so initViews runs only
        // for the first non-null result.
        if (awaitingFirstSettings) {
            awaitingFirstSettings = false;
            initViews(result);
        }
    }

    /**
     * Tap on the limit-time banner: without a login it goes to toLogin; otherwise the cached view
     * offer is handled with the flag true, marking it as the limit-time offer.
     */
    @SensorsDataInstrumented
    private void onBuyCoinClick(View view) {
        if (!LoginHelper.INSTANCE.isLogin()) {
            toLogin();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        handleOffer(AppDataManager.getInstance().getViewOffer(), true);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private PopupWindow promoPopup;

    /**
     * Called with the Play result. On the main thread it closes the big sale; then, when the
     * result carries the receipt JSON and signature and a payment request exists, it copies them
     * in, resets the retries, logs the callback start, reports the price to the coupon helper and
     * hands the result to onActivityResult as request 1013, with requestCode in the result-code
     * slot.
     */
    @Override
    protected void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId) {
        super.onPayResult(requestCode, data, price, orderId, offerId);
        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bigSalePopup != null && bigSalePopup.isShowing()) {
                    bigSalePopup.dismiss();
                }

                // Both extras and a paymentRequest are required; without them the result only
                // closes the big sale.
                if (data != null && data.hasExtra("originalJson") && data.hasExtra("signature") &&
                        paymentRequest != null) {
                    paymentRequest.setData(data.getStringExtra("originalJson"));
                    paymentRequest.setSignature(data.getStringExtra("signature"));
                    retryCount = 0;
                    StatisticsHelper.Companion.trackPaymentEvent(TrackEvent.CALLBACK_START, orderId, false, 0, null);
                    logPaymentStart(orderId);
                    try {
                        // For example '$4.99' is reported as 4.99; a parse failure only skips the
                        // report.
                        CouponPaymentHelper.reportPurchase(getContext(), Double.parseDouble(price.replace("$", "")), offerId, orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The purchase is then confirmed with the server, as a result of request 1013.
                    onActivityResult(1013, requestCode, data);
                }
            }
        });
    }

    /**
     * Reset to 0 for each new Play result.
     */
    private int retryCount;

    /**
     * Banner that slides in one order card on 'showBuyMsg'; coinChanged hides it when the tabs are
     * rebuilt.
     */
    @BindView(R.id.wb)
    RelativeLayout msgShowLayout;

    /**
     * Notified when limit-time offers change and released in onDestroy.
     */
    private PostAdapter adapter;
    /**
     * Coupon for the open popup: cleared by showOfferPopup, set by chooseCouponEvent while the big
     * sale shows, and attached to the payment and coin requests.
     */
    private Integer couponId;

    private PopupWindow popupWindow;

    /**
     * Filled when the level first turns positive; 'UpdateLimitBannerPrice' updates their original
     * prices.
     */
    private List<Offer> limitTimeOffers;
    /**
     * Level from the settings; limit-time offers load only on its first change away from 0.
     */
    private int level;

    /**
     * Counts of the opened offer, copied in showOfferPopup; chooseCouponEvent uses the first
     * positive one for percent coupons.
     */
    private int buyCommentAmount;
    private int buyLikeAmount;
    private int buyFollowAmount;
    private int buyCoinAmount;
    private int buyViewAmount;

    /**
     * Account sheet, built on first use and reused after that.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Smaller popup for a view offer aimed at the account's profile. An 'iap' offer shows the
     * money price and buys through onIapOfferClick; any other offer shows the coin price and buys
     * through onCoinOfferClick. The agreement box stays checked, and the window is stored in
     * offerPopup.
     */
    public void showOfferPopup(ViewOffer offer, FeedTask.Media media, boolean isLimitTimeOffer) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.hr, null);
        contentView.findViewById(R.id.ma).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.ns).setVisibility(View.GONE);
        contentView.findViewById(R.id.a5h).setVisibility(View.GONE);
        ConstraintLayout clTitle1 = contentView.findViewById(R.id.ru);
        ConstraintLayout clTitle2 = contentView.findViewById(R.id.rw);
        TextView priceOrTimeTxv = contentView.findViewById(R.id.rt);
        TextView measuredPriceOrTimeTxv = contentView.findViewById(R.id.rv);
        TextView followCountTxv = contentView.findViewById(R.id.m0);
        followCountTxv.setText("+" + String.valueOf(offer.follow));
        TextView monthTxv = contentView.findViewById(R.id.z7);
        LinearLayout payingLayout = contentView.findViewById(R.id.fb);
        SmoothCheckBox smoothCheckBox = contentView.findViewById(R.id.n4);
        smoothCheckBox.setChecked(true, true);
        smoothCheckBox.setOnClickListener(v -> {
            smoothCheckBox.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        contentView.findViewById(com.luck.picture.lib.R.id.back).setOnClickListener(v -> closeOfferPopup(v));
        if ("iap".equals(offer.type)) {
            payingLayout.setVisibility(View.VISIBLE);
            clTitle1.setVisibility(View.VISIBLE);
            clTitle2.setVisibility(View.GONE);
            priceOrTimeTxv.setVisibility(View.VISIBLE);
            // First filled with the iap price, then replaced below by the branch for the price
            // that is found.
            priceOrTimeTxv.setText(getString(R.string.jt).replace("c1", String.valueOf(offer.iap))
                    .replace("c2", String.valueOf(offer.follow)));
            measuredPriceOrTimeTxv.setVisibility(View.GONE);
            // An original price also goes into the pay line and fills the full template.
            if (!TextUtils.isEmpty(offer.originalPrice)) {
                monthTxv.setText(getString(R.string.k1) + " " + offer.originalPrice);
                priceOrTimeTxv.setText(getString(R.string.jt).replace("c1", String.valueOf(offer.originalPrice))
                        .replace("c2", String.valueOf(offer.follow)));
            } else {
                monthTxv.setText(getString(R.string.k1) + " " + offer.iap);
                // Without an original price only the text after the first sentence is shown
                String temp = getString(R.string.jt);
                if (temp.contains(".")) {
                    String[] result = temp.split("\\.");
                    if (result != null && result.length > 1) {
                        priceOrTimeTxv.setText(result[1].replace("c2", String.valueOf(offer.follow)));
                    }
                } else if (temp.contains("。")) {
                    String[] result = temp.split("\\。");
                    if (result != null && result.length > 1) {
                        priceOrTimeTxv.setText(result[1].replace("c2", String.valueOf(offer.follow)));
                    }
                }
            }
            contentView.findViewById(R.id.qt).setVisibility(View.GONE);
            View showTxv = contentView.findViewById(R.id.z6);
            showTxv.setOnClickListener(v -> onIapOfferClick(offer, media, isLimitTimeOffer, v));
        } else {
            payingLayout.setVisibility(View.GONE);
            clTitle1.setVisibility(View.VISIBLE);
            clTitle2.setVisibility(View.GONE);
            priceOrTimeTxv.setVisibility(View.VISIBLE);
            // Coin offers fill c1 with the coins, c2 with ten times the follow count and c3 with
            // the follow count, as 'coin_follow' does in the other popup.
            priceOrTimeTxv.setText(getString(R.string.js).replace("c1", String.valueOf(offer.coins))
                    .replace("c2", String.valueOf(offer.follow * 10)).replace("c3", String.valueOf(offer.follow)));
            measuredPriceOrTimeTxv.setVisibility(View.GONE);
            monthTxv.setText(getString(R.string.k1) + " " + offer.coins);
            contentView.findViewById(R.id.qt).setVisibility(View.VISIBLE);
            View showTxv = contentView.findViewById(R.id.z6);
            showTxv.setOnClickListener(v -> onCoinOfferClick(media, offer, v));
        }

        // Screen-wide, and as tall as the content height stored under SP_CONTENT_H, which defaults
        // to 0.
        offerPopup = new PopupWindow(contentView, ScreenUtils.getScreenSize(getContext())[0],
                (Integer) SpUtils.get(getContext(), "SP_CONTENT_H", Integer.valueOf(0)), true);
        offerPopup.setOutsideTouchable(true);

        offerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        offerPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        offerPopup.setBackgroundDrawable(new BitmapDrawable());
        if (!offerPopup.isShowing()) {
            offerPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Shows the account bottom sheet, built once and reused. The switch row, hidden on Instagram,
     * opens login; the log-out row logs out of TikTok, clears the Instagram session and refreshes
     * the header; the third row only closes the sheet. Each row logs its tap. The work is posted
     * to the main thread, so any thread may call this.
     */
    public void showAccountSheet() {
        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bottomSheetDialog == null) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.hm, null);
                    // The row's visibility is fixed when the sheet is first built, by the platform
                    // at that time.
                    if ("Instagram".equals(AppDataManager.getInstance().getPlatform())) {
                        view.findViewById(R.id.sr).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.sr).setVisibility(View.VISIBLE);
                    }
                    view.findViewById(R.id.sr).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                            }
                            startLoginActivity();
                            ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                                        jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "switch_account");
                                        jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "go_login_activity");
                                        jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                        jsonObject.put("page_url", "post_page");
                                        EventTracker.Instance.getInstance().track(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    view.findViewById(R.id.sn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                            }
                            // AdConfig.loggedOut records the log-out; 'tiktokLogOut' then makes
                            // event clear AppDataManager and refresh the header again.
                            AdConfig.loggedOut = true;
                            tikTokApp.logout();
                            InstagramSession.clear(getContext());
                            refreshUserInfo();
                            EventBus.getDefault().post("tiktokLogOut");
                            ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                                        jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "log_out");
                                        jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "log_out");
                                        jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                        jsonObject.put("page_url", "post_page");
                                        EventTracker.Instance.getInstance().track(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    view.findViewById(R.id.zs).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.en);
                    bottomSheetDialog.setContentView(view);
                    bottomSheetDialog.setCancelable(true);
                }
                bottomSheetDialog.show();
            }
        });
    }

    /**
     * Applies a coupon chosen in CouponUseActivity, but only while the big-sale popup is showing:
     * it sets couponId and the payment request's coupon, then restyles that popup's coupon row. A
     * 'pcs' coupon shows its value as a fixed gain; a 'pct' coupon shows that percentage of the
     * first positive amount, e.g. 10 on 500 likes gives '+50'.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseCouponEvent(ChooseCouponEvent chooseCouponEvent) {
        if (chooseCouponEvent == null) {
            return;
        }
        if ("chooseCoupon".equals(chooseCouponEvent.getEvent())) {
            CouponInfo couponInfo = chooseCouponEvent.getCouponInfo();
            if (couponInfo == null) {
                return;
            }
            if (bigSalePopup != null) {
                if (bigSalePopup.isShowing()) {
                    if (paymentRequest != null) {
                        paymentRequest.setCouponId(couponInfo.getId());
                    }
                    this.couponId = couponInfo.getId();
                    View contentView = bigSalePopup.getContentView();
                    if (contentView != null) {
                        ImageView icImg = contentView.findViewById(R.id.hw);
                        TextView icWhat = contentView.findViewById(R.id.hy);
                        TextView couponValue = contentView.findViewById(R.id.i1);
                        if (icImg != null && icWhat != null && couponValue != null) {
                            couponValue.setTextColor(getResources().getColor(R.color.c6));
                            couponValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            if ("pcs".equals(couponInfo.getType())) {
                                couponValue.setText("+" + couponInfo.getValue());
                            } else if ("pct".equals(couponInfo.getType())) {
                                // The (int) cast truncates, e.g. 15 percent of 99 follows shows
                                // '+14'.
                                double coef = couponInfo.getValue() / 100.0;
                                if (buyFollowAmount > 0) {
                                    couponValue.setText("+" + (int) (buyFollowAmount * coef));
                                } else if (buyLikeAmount > 0) {
                                    couponValue.setText("+" + (int) (buyLikeAmount * coef));
                                } else if (buyViewAmount > 0) {
                                    couponValue.setText("+" + (int) (buyViewAmount * coef));
                                } else if (buyCoinAmount > 0) {
                                    couponValue.setText("+" + (int) (buyCoinAmount * coef));
                                }
                            }
                            // The coupon's own offer type picks the icon and the label; any other
                            // value gets a generic icon and the kind of the first positive amount.
                            switch (couponInfo.getOfferType()) {
                                case "follow":
                                    icImg.setImageResource(R.drawable.fb);
                                    icWhat.setText("Follow");
                                    break;
                                case "like":
                                    icImg.setImageResource(R.drawable.fd);
                                    icWhat.setText("Like");
                                    break;
                                case "coin":
                                    icImg.setImageResource(R.drawable.fa);
                                    icWhat.setText("Coin");
                                    break;
                                case "view":
                                    icImg.setImageResource(R.drawable.fe);
                                    icWhat.setText("View");
                                    break;
                                default:
                                    icImg.setImageResource(R.drawable.fc);
                                    if (buyFollowAmount > 0) {
                                        icWhat.setText("Follow");
                                    } else if (buyLikeAmount > 0) {
                                        icWhat.setText("Like");
                                    } else if (buyViewAmount > 0) {
                                        icWhat.setText("View");
                                    } else if (buyCoinAmount > 0) {
                                        icWhat.setText("Coin");
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Animates the balance over 1.5 s from the number on screen to the coins in the event's
     * settings, which also become the cached user. It may rebuild the tabs and load limit-time
     * offers. Without settings the count animates to 0. No thread mode is given, so it runs on the
     * posting thread.
     */
    @Subscribe
    public void coinChanged(ChangeCoinEvent changeCoinEvent) {
        if (changeCoinEvent == null) {
            return;
        }
        if ("coinChanged".equals(changeCoinEvent.getEvent())) {
            coinNum.setDuration(1500L);
            // For example '1,250' starts the count at 1250; an empty text starts it at 0.
            int preCoins = TextUtils.isEmpty(coinNum.getText().toString()) ? 0
                    : Integer.valueOf(coinNum.getText().toString().replaceAll(",", ""));
            int currCoins = 0;
            if (changeCoinEvent.getAppSettings() != null) {
                AppDataManager.getInstance().setUser(changeCoinEvent.getAppSettings().user);
                currCoins = changeCoinEvent.getAppSettings().user.coins;
                // A refresh request rebuilds the tab pager, hides the message banner and asks for
                // a new message with 'getBuyMsg'.
                if (changeCoinEvent.isNeedRefreshMainTab()) {
                    initBuyView(changeCoinEvent.getAppSettings());
                    msgShowLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post("getBuyMsg");
                }
                hideLimitTimeView(changeCoinEvent.getAppSettings());
                // Limit-time offers load only while level is still 0, the new level is positive
                // and the list is not empty; later events keep the list already loaded.
                if (changeCoinEvent.getAppSettings().offerTab != null && changeCoinEvent.getAppSettings().offerTab.getLimitTimeOfferList() != null
                        && changeCoinEvent.getAppSettings().offerTab.getLimitTimeOfferList().size() > 0
                        && level == 0 && changeCoinEvent.getAppSettings().level > 0) {
                    level = changeCoinEvent.getAppSettings().level;
                    if (limitTimeOffers == null) {
                        limitTimeOffers = new ArrayList<>();
                    } else {
                        limitTimeOffers.clear();
                    }
                    limitTimeOffers.addAll(changeCoinEvent.getAppSettings().offerTab.getLimitTimeOfferList());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            coinNum.animateNumber(preCoins, currCoins);
        }
    }

    @BindView(R.id.o6)
    TextView hourTV;

    @BindView(R.id.et)
    TextView buyDescTV;

    @BindView(R.id.a7p)
    TextView titleTV;

    @BindView(R.id.ol)
    SimpleDraweeView iconIV;

    @BindView(R.id.tf)
    TextView limitPriceTV;

    @BindView(R.id.wa)
    ImageView msgDot;

    /**
     * Dispatches plain string events: each recognised name has its own block, and any other string
     * does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(final String eventName) {
        // Login and profile changes refresh the header. A TikTok log-out first clears the cached
        // data, and an Instagram login also calls Ins4Requests.getInsPost for that account.
        if ("tiktokLoginSuccess".equals(eventName) || "tiktokLogOut".equals(eventName) || "updateTiktokInfo".equals(eventName) || "INS_LOGIN_SUCCESS".equals(eventName) ||"INS_USER_INFO_UPDATE".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        if ("tiktokLogOut".equals(eventName)) {
                            AppDataManager.getInstance().clear();
                        }
                    }
                    refreshUserInfo();
                    if ("INS_LOGIN_SUCCESS".equals(eventName)){
                        if (getContext() != null){
                            Ins4Requests.INSTANCE.getInsPost(getContext(),insAccountManager.getCurrentInsId(),insAccountManager.getCurrentInsUserName(),null);
                        }
                    }
                }
            });
        }
        // 'to_sub_service' selects the first tab when there is one.
        if ("to_sub_service".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (prdViewPager == null) {
                        return;
                    }
                    if (prdViewPager.getAdapter() == null) {
                        return;
                    }
                    if (prdViewPager.getAdapter().getCount() > 0) {
                        prdViewPager.setCurrentItem(0);
                    }
                }
            });

        }
        // 'ifNeedChange', only when logged out, raises the shown follower and like counts to the
        // cached ones if these are higher; non-numeric text ends the block through the catch.
        if ("ifNeedChange".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (LoginHelper.INSTANCE.isLogin()) {
                            return;
                        }
                        int curFollower = Integer.parseInt(tvFollower.getText().toString());
                        AppDataManager settings = AppDataManager.getInstance();
                        if (settings.getFollowerCount() > curFollower) {
                            tvFollower.setText("" + settings.getFollowerCount());
                        }
                        int curLike = Integer.parseInt(tvLike.getText().toString());
                        if (settings.getLikeCount() > curLike) {
                            tvLike.setText("" + settings.getLikeCount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 'UpdateViewPrice' shows the cached view offer's original price on the banner when it has
        // one.
        if ("UpdateViewPrice".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ViewOffer viewOffer = AppDataManager.getInstance().getViewOffer();
                    if (viewOffer != null && viewOffer.originalPrice != null && !TextUtils.isEmpty(viewOffer.originalPrice)) {
                        limitPriceTV.setText(viewOffer.originalPrice);
                    }

                }
            });
        }

        // 'UpdateLimitBannerPrice' copies non-empty original prices onto limit-time offers with
        // the same id, taking the first match per offer, then refreshes the list.
        if ("UpdateLimitBannerPrice".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    AppDataManager settings = AppDataManager.getInstance();
                    if (null != settings.getOfferTabs()) {
                        List<Offer> offers = settings.getOfferTabs().getLimitTimeOfferList();
                        if (null != offers && offers.size() > 0 && null != limitTimeOffers && limitTimeOffers.size() > 0) {
                            for (int i = 0; i < offers.size(); i++) {
                                for (int k = 0; k < limitTimeOffers.size(); k++) {
                                    String offerId = offers.get(i).getOfferId();
                                    String currentOfferId = limitTimeOffers.get(k).getOfferId();
                                    if (null != offerId && null != currentOfferId && offerId.equals(currentOfferId) && null != offers.get(i).getOriginalPrice() && !"".equals(offers.get(i).getOriginalPrice())) {
                                        limitTimeOffers.get(k).setOriginalPrice(offers.get(i).getOriginalPrice());
                                        break;
                                    }
                                }
                            }

                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
            });
        }

        // 'toLoginEvent' opens the account sheet or the login screen.
        if ("toLoginEvent".equals(eventName)) {
            toLogin();
        }

        // 'needShowBigSale' selects the big-sale tab when its index is in range; errors are only
        // printed.
        if ("needShowBigSale".equals(eventName)) {
            try {

                int pager = AppDataManager.getInstance().getBigSaleIndex();
                if(null!=prdViewPager && null!=prdViewPager.getAdapter() && pager>=0 && pager<prdViewPager.getAdapter().getCount() ){
                    prdViewPager.setCurrentItem(pager);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // 'GoGiftBuy' selects the first tab.
        if("GoGiftBuy".equals(eventName)){
            if (null != prdViewPager) {
                prdViewPager.setCurrentItem(0);
            }
        }

        // 'showBuyMsg' shows one order card chosen at random and removes it from the list
        // getOrderCards returns, so it is not picked again from that list; an empty list shows
        // nothing.
        if ("showBuyMsg".equals(eventName)) {
            AppDataManager settings = AppDataManager.getInstance();
            if (settings.getOrderCards() != null && settings.getOrderCards().size() > 0) {
                int size = settings.getOrderCards().size();
                List<OrderCard> buyMsgs = settings.getOrderCards();
                Random random = new Random();
                int index = random.nextInt(size);
                index = (index >= size || index < 0) ? 0 : index;
                OrderCard card = buyMsgs.get(index);
                if (card == null) {
                    return;
                }
                settings.getOrderCards().remove(card);
                iconIV.setImageURI(card.getImage());
                titleTV.setText(card.getTitle());
                buyDescTV.setText(card.getDescription());
                hourTV.setText(card.getTimeAge());
                msgShowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        String actionUrl = card.getActionUrl();
                        if (null == actionUrl || actionUrl.isEmpty()) {
                            EventBus.getDefault().post(new MessageTabJumpEvent("popular", 0, 0));
                        } else {
                            try {
                                // The query holds the main tab index and the sub tab index, in that order
                                if (actionUrl.startsWith("tik://popular?")){
                                    String[] urls = actionUrl.split("\\?");
                                    String tabName = "popular";
                                    String mainTabIndex ="0";
                                    String subTabIndex = "0";
                                    if (null != urls && urls.length >= 2) {
                                        tabName = urls[0].substring(6);
                                        String[]  deepLink=urls[1].split("&");
                                        if ( null != deepLink && deepLink.length >= 2) {
                                            mainTabIndex =deepLink[0].substring(deepLink[0].indexOf("=") + 1);
                                            subTabIndex = deepLink[1].substring(deepLink[1].indexOf("=") + 1);
                                        }
                                    }
                                    EventBus.getDefault().post(new MessageTabJumpEvent(tabName, Integer.parseInt(mainTabIndex), Integer.parseInt(subTabIndex)));
                                }else if (actionUrl.contains("tik://coin_page")){
                                    openActivity(CoinBuyActivity.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                                    jsonObject.put(TrackKeys.INSTANCE.getNameKey(), card.getTitle());
                                    jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "CLICK_BUY_MSG");
                                    jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                    jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                    EventTracker.Instance.getInstance().track(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                msgShowLayout.setVisibility(View.VISIBLE);
                // Slides in from 75 dp above while fading in over one second, then after
                // getBuyMsgDelay seconds slides out and is hidden; e.g. 2.5 gives 2500 ms.
                TranslateAnimation start = new TranslateAnimation(0, 0, -ScreenUtils.dp2px(75), 0);
                start.setDuration(1000);
                AlphaAnimation anima = new AlphaAnimation(0, 1);
                anima.setDuration(1000);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(start);
                set.addAnimation(anima);
                msgShowLayout.startAnimation(set);
                msgShowLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TranslateAnimation start = new TranslateAnimation(0, 0, 0, -ScreenUtils.dp2px(75));
                        start.setDuration(1000);
                        AlphaAnimation anima = new AlphaAnimation(1, 0);
                        anima.setDuration(1000);
                        AnimationSet set = new AnimationSet(true);
                        set.addAnimation(start);
                        set.addAnimation(anima);
                        msgShowLayout.startAnimation(set);
                        msgShowLayout.setVisibility(View.GONE);
                    }
                }, (long) (settings.getBuyMsgDelay()*1000.0));
            }


        }

        // 'SHOW_CONTACT_DOT' shows the dot on the help button.
        if ("SHOW_CONTACT_DOT".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (null != msgDot) {
                        msgDot.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        // 'HIDE_CONTACT_DOT' hides the dot there and inside the help popup.
        if ("HIDE_CONTACT_DOT".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (null != msgDot) {
                        msgDot.setVisibility(View.GONE);
                    }
                    if (null != popupMsgDot) {
                        popupMsgDot.setVisibility(View.GONE);
                    }
                }
            });

        }

        // Closes the billing connection on the main thread.
        if ("END_FRAGMENT_BILLING_CONNECTION".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    endBillingConnection();
                }
            });
        }

        if ("COINS_NOT_ENOUGH_EVENT".equals(eventName)) {
            showBuyCoinFailPopup();
        }

    }


    @BindView(R.id.nv)
    FrameLayout help;
    /**
     * Dot inside the latest help popup, kept so that 'HIDE_CONTACT_DOT' can hide it too.
     */
    private ImageView popupMsgDot;
    /**
     * Drop-down under the help button with a FAQ entry and a contact entry. The popup's dot
     * mirrors the page's; tapping contact while it shows posts 'HIDE_CONTACT_DOT', clearing both.
     * A tap elsewhere in the popup closes it.
     */
    @OnClick(R.id.nv)
    public void helpPop() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.h1, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(v -> {
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        popupMsgDot = contentView.findViewById(R.id.wa);
        if (null != msgDot && msgDot.getVisibility() == View.VISIBLE) {
            popupMsgDot.setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.nw).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), QAActivity.class));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentView.findViewById(R.id.r4).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (null != popupMsgDot && popupMsgDot.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post("HIDE_CONTACT_DOT");
                }
                popupWindow.dismiss();
                try {
                    if (getContext() != null) {
                        SupportHelper.getInstance().openContact(getContext(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "CONTACTUS");
                            AppContextHolder contextHolder = AppContextHolder.AppContext;
                            if (contextHolder.getContext() != null){
                                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                jsonObject.put("deviceId", DeviceUtils.getDeviceId(contextHolder.getContext()));
                            }
                            jsonObject.put("page_url", "followers");
                            EventTracker.Instance.getInstance().track(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(help);
    }

    @BindView(R.id.ll_coin_wrapper)
    LinearLayout llCoinWrapper;
    /**
     * Cancelled and cleared when the view is destroyed.
     */
    CountDownTimer pendingTimer;
    /**
     * Last name typed for a TikTok login, trimmed and without its leading '@'; the fallback
     * profiles and the not-found dialog use it.
     */
    private String lastUserName;

    /**
     * Applies settings: takes the activity-scoped buy view model, the tags, the tab pager, the
     * balance and the level, then posts 'homeInitFinish'. As an EventBus subscriber it also runs
     * for every AppSettings posted, rebuilding the tabs each time. The settings must carry a user.
     */
    @Subscribe
    public void initViews(AppSettings appSettings) {

        if (appSettings == null) {
            return;
        }
        boolean isNewUser = appSettings.user.is_new;
        // Shared with the activity, so getActivity must not be null here.
        buyPresenter = ViewModelProviders.of(getActivity())
                .get(PostBuyViewModel.class);
        if (appSettings != null) {
            tags = appSettings.tags;

            initBuyView(appSettings);

            // The balance is set directly here; later changes animate through coinChanged.
            coinNum.setText(String.valueOf(appSettings.user.coins));
        }

        level = appSettings.level;

        EventBus.getDefault().post("homeInitFinish");

    }

    /**
     * Moves the pager to event.tabIndex when it names an existing page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpEvent(MessageTabJumpEvent event) {
        if (prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0 && event != null) {
            int tabIndex = event.tabIndex;
            if (tabIndex < prdViewPager.getAdapter().getCount() && tabIndex >= 0) {
                prdViewPager.setCurrentItem(tabIndex);
            }
        }
    }

    /**
     * Opens a view offer for the TikTok profile; on Instagram nothing happens. An 'iap' offer and
     * a coin offer with an id open the view offer popup, while a coin offer without an id opens
     * the reward dialog. It needs the tags and the session's user and stats. isCoin is passed on
     * as the limit-time flag.
     */
    public void handleOffer(ViewOffer offer, boolean isCoin) {

            if (!LoginHelper.INSTANCE.isInstagram()) {
                if (tags.isEmpty()) {
                    category = "TikTok_Popular";
                } else {
                    category = tags.get(0);
                }
                FeedTask.Media media = new FeedTask.Media();

                media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser()
                        .getUniqueId());

                media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                media.setFollowerCount("" + tikTokSession.getUserInfo().getStats()
                        .getFollowerCount());
                if ("iap".equals(offer.type)) {
                    media.setLikeCount("0");
                    showOfferPopup(offer, media, isCoin);

                } else if ("coin".equals(offer.type)) {
                    if (TextUtils.isEmpty(offer.offer_id)) {

                        media.setLikeCount("0");
                        showRewardDialog(media);
                    } else {
                        media.setLikeCount("0");
                        showOfferPopup(offer, media, isCoin);
                    }
                }

            }
    }


    /**
     * Logs a failed login with the user name, the reason and the page HTML; the country code is
     * added only while the fragment is attached.
     */
    @Subscribe
    public void loginFailReason(HtmlEvent event) {
        if (event != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (getContext() != null) {
                    jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                }

                jsonObject.put("page_url_parameter", "title=followers_page");
                jsonObject.put("page_url", "followers_page");
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                jsonObject.put("username", event.getUsername());
                jsonObject.put("result", "LOGIN_FAIL");
                jsonObject.put("task_name", "login_event");
                jsonObject.put("fail_reason", event.getFailReason());
                jsonObject.put("src_html", event.getSrcHtml());
                EventTracker.Instance.getInstance().track(TrackEvent.LOGIN_FAIL, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus hands this every String posted on the default bus, whatever its text; only
     * "guideFree" sets the guide flag.
     */
    @Subscribe
    public void needGuide(String hasGuide) {
        if (!"guideFree".equals(hasGuide)) {
            return;
        }
        SpUtils.put(getContext(), "hasGuideFree", Boolean.TRUE);
        MyApplication.hasGuideFree = true;
    }

    /**
     * Applies cached settings at once, so the page is filled before the view model delivers;
     * initViewsOnce may then run initViews again on its first delivery.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppSettings settings = AppDataManager.getInstance().getAppSettings();
        if (settings != null) {
            initViews(settings);
        }
    }

    /**
     * Handles three results: request 1018 with result 1011 posts 'PayPalBuyFail', 1018 with 1017
     * refreshes the settings, and request 1013 with result 0 sends the Play receipt in
     * paymentRequest to the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1018 && resultCode == 1011) {
            EventBus.getDefault().post("PayPalBuyFail");
        }

        if (requestCode == 1018 && resultCode == 1017) {
            //刷新用户信息，app setting
            appSettingViewModel.refreshAppSetting();
        }

        if (requestCode == 1013) {

            // Only a result code of 0 with both extras and a paymentRequest is confirmed; anything
            // else is ignored.
            if (resultCode == 0) {

                if (data != null && data.hasExtra("originalJson") && data.hasExtra("signature")) {
                    if (paymentRequest != null) {
                        paymentRequest.setData(data.getStringExtra("originalJson"));
                        paymentRequest.setSignature(data.getStringExtra("signature"));

                        // On success the balance is fetched again, BUY_SUCCESS is logged with the
                        // type, buy type and offer id saved when buying, and the purchase is
                        // announced.
                        RepositoryNewNew.getInstacne()
                                .googlePayCallBack(new Observer<BaseBean<String>>() {

                                    @Override
                                    public void OnSuccess(BaseBean<String> beans) {

                                        EventBus.getDefault().post("startToReqUserInfo");
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            // getResources needs an attached fragment, and the
                                            // answer may come after the user has left the page.
                                            if (getContext() != null) {
                                                jsonObject.put("country_zip_code",
                                                        LocaleUtils.getCountryZipCode(getResources()));
                                            }
                                            jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                            jsonObject.put("prd_type", pendingOfferType);
                                            jsonObject.put("buy_type", buyType);
                                            jsonObject.put("offer_id", offerId);
                                            jsonObject.put("buy_result", "SUCCESS");
                                            EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS,
                                                    jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Asks for an email, or shows the reward dialog straight
                                        // away when one is already bound.
                                        showBindEmailDialog(3);
                                        EventBus.getDefault().post("buyViews");

                                        // Sends the category and media that the purchase was
                                        // started with.
                                        EventBus.getDefault().post(new BuySuccessEvent(category, media));

                                    }

                                    @Override
                                    public void OnFail(String msg) {
                                        // When server confirmation fails, the buy popup is shown
                                        // again if the page is still attached.
                                        if (getContext() != null) {
                                            showBuyPopup();
                                        }
                                    }

                                    @Override
                                    public void OnCompleted() {

                                    }

                                    @Override
                                    public void OnDisposable(
                                            Disposable disposable) {

                                    }
                                }, paymentRequest);
                    }
                }
            }

        }

    }



    /**
     * Offer tap from a tab page. It remembers the event for showBuyPopup and logs a free or a paid
     * click. A logged-out TikTok user, or an Instagram user without a cookie picking a free offer,
     * is sent to login; otherwise the offer and its page list go to purchaseOffer. orderItem must
     * not be null.
     */
    @Subscribe
    public void onChildItemClick(ItemClickNewEvent event) {
        if (event == null) {
            return;
        }
        clickEvent = event;
        Offer orderItem = event.orderItem;
        if (orderItem.isFree() || "free".equals(orderItem.getType())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "free_package_click");
                jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "free_package_use");
                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                jsonObject.put("task_name", "free_package_click");
                if (tikTokSession != null && tikTokSession.getUserInfo() != null && tikTokSession.getUserInfo().getUser() != null) {
                    jsonObject.put("username", tikTokSession.getUserInfo().getUser().getUniqueId());
                }
                EventTracker.Instance.getInstance().trackClick(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                jsonObject.put(TrackKeys.INSTANCE.getNameKey(), orderItem.getOfferId());
                jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "BUY_COMMODITY");
                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                jsonObject.put("task_name", "commodity_click");
                jsonObject.put("offer_type", orderItem.getType());
                jsonObject.put("offer_id", orderItem.getOfferId());
                if (orderItem.getIap() != null && !orderItem.getIap().isEmpty()) {
                    jsonObject.put("income", Double.valueOf(orderItem.getIap().replace("$", "")));
                }
                EventTracker.Instance.getInstance().trackClick(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A TikTok user without a login is sent to login for any offer; an Instagram user only for
        // a free offer when no cookie exists.
        if (tikTokApp != null && !tikTokApp.isLogin() && !LoginHelper.INSTANCE.isInstagram()) {
            toLogin();

            return;
        }

        if (LoginHelper.INSTANCE.isInstagram()) {
            if (insAccountManager != null && !insAccountManager.hasAccessCookie() && "free".equals(orderItem.getType())) {
                toLogin();
                return;
            }
        }

        // The page's own list goes along so purchaseOffer can rebuild the tiers from it.
        purchaseOffer(orderItem, event.offerList);
    }

    /**
     * Selects the coupon's tab; an index below 0, or at or past the page count, becomes 0. Errors
     * are only printed.
     */
    @Subscribe
    public void onCouponEvent(CouponUseEvent event) {
        if (event == null) {
            return;
        }
        if (prdViewPager == null) {
            return;
        }

        try {
            if (prdViewPager.getAdapter() != null && event.index >= prdViewPager.getAdapter().getCount() || event.index < 0) {
                event.index = 0;
            }

            prdViewPager.setCurrentItem(event.index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback timer for a TikTok login by name: if no callback ended the attempt within about ten
     * seconds, a default profile is saved. It is built in onCreateView for the first login and
     * rebuilt in onViewCreated after a callback clears it.
     */
    private CountDownTimer loginTimer;

    /**
     * Inflates and binds the layout, creates the TikTok session and the tab lists, copies the
     * cached tab names, starts observing settings, and builds the login fallback timer without
     * starting it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_v6, container, false);
        ButterKnife.bind(this, view);

        // Built from the application context, so the session does not keep this fragment's
        // activity.
        tikTokSession = new TikTokSessionNew(AppContextHolder.AppContext.getContext());
        storedTabNames = new ArrayList<>();
        tabNames = new ArrayList<>();
        fragments = new ArrayList<>();

        // Tab names are copied in list order, so storedTabNames stays empty when there are no tab
        // infos.
        tabInfos = AppDataManager.getInstance().getTabInfos();
        if (tabInfos != null && tabInfos.getTabInfoList() != null) {
            for (int i = 0; i < tabInfos.getTabInfoList()
                    .size(); i++) {
                storedTabNames.add(tabInfos.getTabInfoList()
                        .get(i)
                        .getName());
            }
        }

        appSettingViewModel = ViewModelProviders.of(getActivity())
                .get(AppSettingViewModel.class);

        // Tied to the view's lifecycle, so updates stop when the view is destroyed.
        appSettingViewModel.getAppSettings()
                .observe(getViewLifecycleOwner(), (settings) -> initViewsOnce(settings));

        // Tapping the balance area opens the coin store.
        llCoinWrapper.setOnClickListener(v -> {
            openActivity(CoinBuyActivity.class);
        });

        // Falls back to a placeholder TikTok user when the login has not finished in time
        loginTimer = new CountDownTimer(10001, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                // Runs on a pool thread, so nothing in this block may touch views directly.
                // loginEnded is read and written on that thread.
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when a login callback or the not-found dialog already ended the
                        // attempt.
                        if (!loginEnded) {
                            try {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                    jsonObject.put("page_url_parameter", "title=post_page");
                                    jsonObject.put("page_url", "post_page");
                                    jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                    jsonObject.put("result", "LOGIN_SUCCESS_OTHER");
                                    jsonObject.put("username", lastUserName);
                                    jsonObject.put("error_reason", "time out");
                                    EventTracker.Instance.getInstance().track(TrackEvent.LOGIN_SUCCESS_OTHER, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (tikTokApp != null) {
                                    tikTokApp.pubCloseProgress();
                                    tikTokApp.pubCloseWebDialog();
                                }

                                // The default profile has the typed name, the current time in
                                // milliseconds as id, the avatar 'default' and zero counts.
                                TikTokUserInfoNew.UserInfo userInfo = new TikTokUserInfoNew.UserInfo();
                                TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                user.setId(String.valueOf(System.currentTimeMillis()));
                                user.setUniqueId(lastUserName);
                                user.setAvatarMedium("default");
                                userInfo.setUser(user);

                                TikTokUserInfoNew.UserInfo.Status stats = new TikTokUserInfoNew.UserInfo.Status();

                                stats.setDiggCount(0);
                                stats.setFollowerCount("0");
                                stats.setHeart(0);
                                stats.setFollowingCount("0");
                                stats.setHeartCount("0");
                                stats.setVideoCount(0);
                                userInfo.setStats(stats);

                                if (getContext() != null) {
                                    Intent intent = new Intent(getContext(), MyBackJobService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("TIKTOK", userInfo);
                                    intent.putExtras(bundle);
                                    // The profile is queued to MyBackJobService under job id 10,
                                    // then saved in the session as a non-normal login.
                                    JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
                                }

                                if (tikTokSession != null) {
                                    tikTokSession.putTikTokUserInfo(userInfo, false, false);
                                    tikTokSession.putIsLoginNormal(false);
                                    AdConfig.loginNormal = false;
                                    EventBus.getDefault().post("tiktokLoginSuccess");
                                    // The attempt counts as ended only after the session has been
                                    // updated.
                                    loginEnded = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        return view;
    }


    /**
     * Unregisters from EventBus only here, not in onStop, so events still arrive while the page is
     * stopped; onStart registers again if needed. The offer adapter is released as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Cancels and clears the four timers tied to this view, so none calls back into destroyed
     * views and a new view starts without them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer = null;
        }

        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }

        if (lowLimitOfferTimer != null) {
            lowLimitOfferTimer.cancel();
            lowLimitOfferTimer = null;
        }

        if (limitCountDownTimer != null) {
            limitCountDownTimer.cancel();
            limitCountDownTimer = null;
        }

    }

    @BindView(R.id.t8)
    TextView limitCountTV;
    @BindView(R.id.tb)
    TextView limitDiscountTV;
    @BindView(R.id.t6)
    TextView limitCountDownTV;
    private PostHelper postHelper;
    private int selectedIndex;
    /**
     * When it equals 'downWallet', onResume reports a custom ad callback and refreshes settings on
     * success.
     */
    private String fromPage;
    // Set once the login attempt has ended, so the timeout fallback does not run again
    private boolean loginEnded;


    /**
     * From the third launch on, while AdConfig.bigSaleShown is false, a resume re-arms the big
     * sale: it closes any big-sale popup, selects the first tab, zeroes the show and close counts,
     * marks the sale shown and posts the events that open it. It then handles a return from the
     * wallet page, refreshes the header and posts 'guideFree'.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AdConfig.launchCount >= 3) {
            if (!AdConfig.bigSaleShown) {
                if (bigSalePopup != null) {
                    if (bigSalePopup.isShowing()) {
                        bigSalePopup.dismiss();
                    }
                }
                if (prdViewPager != null && prdViewPager.getAdapter() != null) {
                    if (prdViewPager.getAdapter().getCount() > 0) {
                        prdViewPager.setCurrentItem(0);
                    }
                }
                AppDataManager.getInstance().setBigSaleShowCount(0);
                AppDataManager.getInstance().setBigSaleCloseCount(0);
                AppDataManager.getInstance().setBigSaleShown(true);
                EventBus.getDefault().post("needShowBigSale");
                EventBus.getDefault().post(new TabJumpEvent("", 1, 0));
                AdConfig.bigSaleShown = true;
            }
        }
        if (!TextUtils.isEmpty(fromPage) && "downWallet".equals(fromPage)) {
            // Success refreshes the settings; a failure is ignored.
            RepositoryNewNew.getInstacne().customAdCallback(new Observer<BaseBean<String>>() {
                @Override
                public void OnSuccess(BaseBean<String> data) {
                    if (appSettingViewModel != null) {
                        appSettingViewModel.refreshAppSetting();
                    }
                }

                @Override
                public void OnCompleted() {

                }

                @Override
                public void OnDisposable(Disposable d) {

                }

                @Override
                public void OnFail(String s) {

                }
            }, "120");
        }
        // Refreshed on every resume, so login changes made elsewhere show here.
        refreshUserInfo();
        EventBus.getDefault().post("guideFree");
    }

    /**
     * EventBus throws when the same subscriber registers twice, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Wires the language button and the username login, then shows the limit-time banner when a
     * view offer is cached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePopup();
            }
        });
        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                        lastUserName = etUserName.getText().toString().trim();
                        if (lastUserName.length() > 100 || lastUserName.startsWith("https://") || lastUserName.startsWith("http://")) {
                            ToastUtils.show(getString(R.string.iy));
                            return true;
                        }
                        if (lastUserName.startsWith("@")) {
                            lastUserName = lastUserName.replaceFirst("@", "");
                        }
                        try {
                            JSONObject data = new JSONObject();
                            data.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            data.put(TrackKeys.INSTANCE.getNameKey(), "LOGIN_TIKTOK");
                            data.put(TrackKeys.INSTANCE.getActionKey(), "LOGIN");
                            data.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            data.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            data.put("page_url", "followers_page");
                            data.put("page_url_parameter", "title=followers_page");
                            EventTracker.Instance.getInstance().trackClick(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The empty check comes after the click is logged, so an empty attempt is
                        // still logged.
                        if (TextUtils.isEmpty(lastUserName)) {
                            ToastUtils.show(getString(R.string.di));
                            return true;
                        }
                        // onLoginStart runs on the main thread.
                        ThreadHelper.ThreadPool.runOnMain(() -> onLoginStart());

                        if (getActivity() != null) {
                            // The login dialog is set up on the activity before the login call.
                            tikTokApp.initDialog(getActivity());
                            // loginEnded is reset so that a callback, the timer or the not-found
                            // dialog can end this attempt, whichever comes first.
                            loginEnded = false;
                            tikTokApp.loginNewV4(getActivity().getApplicationContext(), lastUserName.toLowerCase(), new TikTokAppNew.OnLoginCallV3() {

                                // Any failure ends the attempt and stops the timer before the
                                // reason is handled.
                                @Override
                                public void onFail(String str) {
                                    loginEnded = true;
                                    if (loginTimer != null) {
                                        loginTimer.cancel();
                                        loginTimer = null;
                                    }
                                    // 'no_this_user' clears the field and hands over to
                                    // handleLoginFailure; no default profile is saved here.
                                    if ("no_this_user".equals(str)) {
                                        ThreadHelper.ThreadPool.runOnMain(() -> {
                                            etUserName.setText("");
                                            if (!"no_this_user".equals(str)) {
                                                ToastUtils.showLong(getString(R.string.io));
                                            }
                                        });
                                        handleLoginFailure(lastUserName, str);
                                        return;
                                    }
                                    try {
                                        JSONObject data_err = new JSONObject();
                                        data_err.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                        data_err.put("page_url_parameter", "title=post_page");
                                        data_err.put("page_url", "post_page");
                                        data_err.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                        data_err.put("result", "LOGIN_SUCCESS_OTHER");
                                        data_err.put("username", lastUserName);
                                        data_err.put("error_reason", str);
                                        EventTracker.Instance.getInstance().track(TrackEvent.LOGIN_SUCCESS_OTHER, data_err);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // For any other reason a default profile for the typed name is
                                    // queued and saved as a non-normal login, and
                                    // 'tiktokLoginSuccess' refreshes the page.
                                    ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            TikTokUserInfoNew.UserInfo ui = new TikTokUserInfoNew.UserInfo();
                                            TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                            user.setId(Long.toString(System.currentTimeMillis()));
                                            user.setUniqueId(lastUserName);
                                            user.setAvatarMedium("default");
                                            ui.setUser(user);
                                            TikTokUserInfoNew.UserInfo.Status status = new TikTokUserInfoNew.UserInfo.Status();
                                            status.setDiggCount(0);
                                            status.setFollowerCount("0");
                                            status.setHeart(0);
                                            status.setFollowingCount("0");
                                            status.setHeartCount("0");
                                            status.setVideoCount(0);
                                            ui.setStats(status);

                                            if (getContext() != null) {
                                                Intent i = new Intent(getContext(), MyBackJobService.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("TIKTOK", ui);
                                                i.putExtras(bundle);
                                                JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, i);
                                            }
                                            if (tikTokSession != null) {
                                                tikTokSession.putTikTokUserInfo(ui, false, false);
                                                tikTokSession.putIsLoginNormal(false);
                                                AdConfig.loginNormal = false;
                                                EventBus.getDefault().post("tiktokLoginSuccess");
                                            }

                                        }
                                    });
                                }

                                // Success ends the attempt and stops the timer; on the main thread
                                // it marks a normal login, clears the field and posts
                                // 'tiktokLoginSuccess', and then LOGIN_SUCCESS is logged.
                                @Override
                                public void onSuccess() {
                                    loginEnded = true;
                                    if (loginTimer != null) {
                                        loginTimer.cancel();
                                        loginTimer = null;
                                    }
                                    ThreadHelper.ThreadPool.runOnMain(() -> {
                                        AdConfig.loginNormal = true;
                                        if (tikTokSession != null) {
                                            tikTokSession.putIsLoginNormal(true);
                                        }
                                        etUserName.setText("");
                                        EventBus.getDefault().post("tiktokLoginSuccess");
                                    });
                                    try {
                                        JSONObject data_err = new JSONObject();
                                        data_err.put("page_url_parameter", "title=followers_page");
                                        data_err.put("page_url", "followers_page");
                                        data_err.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                        data_err.put("result", "LOGIN_SUCCESS");
                                        data_err.put("username", lastUserName);
                                        EventTracker.Instance.getInstance().track(TrackEvent.LOGIN_SUCCESS, data_err);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, true);
                            // Fallback: if login has not ended after about ten seconds, store a placeholder user
                            if (loginTimer == null) {
                                // Built only after a callback has cleared the earlier timer;
                                // otherwise the timer from onCreateView is the one started.
                                loginTimer = new CountDownTimer(10000 + 1, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same fallback as the timer built in onCreateView,
                                                // but run on the main thread.
                                                if (!loginEnded) {
                                                    try {
                                                        try {
                                                            JSONObject data_err = new JSONObject();
                                                            data_err.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                                            data_err.put("page_url_parameter", "title=post_page");
                                                            data_err.put("page_url", "post_page");
                                                            data_err.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                                                            data_err.put("result", "LOGIN_SUCCESS_OTHER");
                                                            data_err.put("username", lastUserName);
                                                            data_err.put("error_reason", "time out");
                                                            EventTracker.Instance.getInstance().track(TrackEvent.LOGIN_SUCCESS_OTHER, data_err);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        if (tikTokApp != null) {
                                                            tikTokApp.pubCloseProgress();
                                                            tikTokApp.pubCloseWebDialog();
                                                        }
                                                        TikTokUserInfoNew.UserInfo ui = new TikTokUserInfoNew.UserInfo();
                                                        TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                                        user.setId(Long.toString(System.currentTimeMillis()));
                                                        user.setUniqueId(lastUserName);
                                                        user.setAvatarMedium("default");
                                                        ui.setUser(user);
                                                        TikTokUserInfoNew.UserInfo.Status status = new TikTokUserInfoNew.UserInfo.Status();
                                                        status.setDiggCount(0);
                                                        status.setFollowerCount("0");
                                                        status.setHeart(0);
                                                        status.setFollowingCount("0");
                                                        status.setHeartCount("0");
                                                        status.setVideoCount(0);
                                                        ui.setStats(status);

                                                        if (getContext() != null) {
                                                            Intent i = new Intent(getContext(), MyBackJobService.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putSerializable("TIKTOK", ui);
                                                            i.putExtras(bundle);
                                                            JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, i);
                                                        }
                                                        if (tikTokSession != null) {
                                                            tikTokSession.putTikTokUserInfo(ui,
                                                                    false, false);
                                                            tikTokSession.putIsLoginNormal(false);
                                                            AdConfig.loginNormal = false;
                                                            EventBus.getDefault().post("tiktokLoginSuccess");
                                                            loginEnded = true;
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        });
                                    }
                                };
                            }
                            if (loginTimer != null) {
                                loginTimer.start();
                            }
                        }
                }
                // Returning false lets the editor handle the action as well; only the refused
                // names return true.
                return false;
            }
        });
        if (AppDataManager.getInstance().getViewOffer() != null && getContext() != null) {
            try {
                // The end time is fixed on first sight: the offer's time in hours is added to now
                // and saved under SP_LIMIT_TIME, e.g. 24 gives now plus 86,400,000 ms, so later
                // views count down to the same moment.
                Long limit_time = SpUtils.getLong(getContext(), "SP_LIMIT_TIME", -1L);
                if (limit_time == -1) {
                    long offer_time = AppDataManager.getInstance().getViewOffer().time * 60 * 60 * 1000;
                    limit_time = System.currentTimeMillis() + offer_time;
                    SpUtils.putLong(getContext(), "SP_LIMIT_TIME", limit_time);
                }
                ViewOffer myOffer = AppDataManager.getInstance().getViewOffer();
                Long count_down_time = SpUtils.getLong(getContext(), "SP_LIMIT_TIME", -1L);
                // The banner shows only while the saved end time has not passed.
                if (myOffer != null && System.currentTimeMillis() <= count_down_time) {
                    limitLayout.setVisibility(View.VISIBLE);
                    if (myOffer.originalPrice != null && !TextUtils.isEmpty(myOffer.originalPrice)) {
                        limitPriceTV.setText(myOffer.originalPrice);
                    } else {
                        limitPriceTV.setText(myOffer.iap);
                    }
                    // For example effect 100 shows '100 Followers'; the badge shows 100 minus the
                    // discount, e.g. 60 gives '40%'.
                    limitCountTV.setText(myOffer.effect + " Followers");

                    limitDiscountTV.setText((100 - myOffer.discount) + "%");
                    // Tapping the banner goes through onBuyCoinClick.
                    limitLayout.setOnClickListener(PostFragmentV6.this::onBuyCoinClick);
                    // Counts down to the saved end in one-second ticks, formatted by
                    // TimeFormatter; the finish hides the banner.
                    limitCountDownTimer = new CountDownTimer(count_down_time - System.currentTimeMillis(), 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Each callback checks that the bound view is still there.
                                    if (limitCountDownTV == null) {
                                        return;
                                    }
                                    limitCountDownTV.setText(TimeFormatter.formatCountDown(millisUntilFinished));
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (limitLayout == null) {
                                        return;
                                    }
                                    limitLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    limitCountDownTimer.start();
                } else {
                    limitLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            limitLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the PayPal redirect URL carried by a 'PayPalRedirect' event; other general events are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void paypal(GeneralEvent event) {
        if("PayPalRedirect".equals(event.getEvent())) {
            LinkUtils.openLink(getContext(), event.getContent());
        }
    }

    /**
     * When the tab becomes visible: refreshes a logged-in TikTok header, moves to the free tab
     * when that is enabled, re-arms the big sale under the same launch rule as onResume, offers
     * the low-price deal once enough tasks are done, and logs a page view.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            if (tikTokSession != null && tikTokSession.isLogin())
                refreshUserInfo();

            if (AdConfig.freeTabEnabled && prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
                prdViewPager.setCurrentItem(0);
                EventBus.getDefault().post("toShowFree");
            }

            // Same one-time big sale as onResume, but this path resets the unlock step and the
            // limit stage instead of the show and close counts.
            if (AdConfig.launchCount >= 3 && !AdConfig.bigSaleShown) {
                if (bigSalePopup != null && bigSalePopup.isShowing()) {
                    bigSalePopup.dismiss();
                }

                if (prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
                    prdViewPager.setCurrentItem(0);
                }
                AppDataManager.getInstance().setUnlockStep(0);
                AppDataManager.getInstance().setLimitStage(0);

                AppDataManager.getInstance().setBigSaleShown(true);
                EventBus.getDefault().post("needShowBigSale");
                EventBus.getDefault().post(new TabJumpEvent("", 1, 0));
                AdConfig.bigSaleShown = true;
            }

            // 低价限时优惠
            if (AppDataManager.getInstance().getLowLimitOffer() != null && AppSession.completedTasks >= AppDataManager.getInstance().getLowLimitOffer().getTaskCount()) {
                showLowLimitOfferDialog(AppDataManager.getInstance().getLowLimitOffer());
                // The task counter resets after the attempt, whether or not the dialog could show,
                // so the deal returns only after getTaskCount more tasks.
                AppSession.completedTasks = 0;
            }

            ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                @Override public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                        json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                        json.put("page_url", "post_page");
                        json.put("page_url_parameter", "title=followers");
                        EventTracker.Instance.getInstance().track(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Handles login string events: 'private_tip' shows a toast, 'user404' does nothing, and
     * 'no_this_user' clears the field and asks the user to confirm the name. Confirming ends the
     * attempt, stops the timer, logs a 404 result and saves a default profile for the returned
     * name as a non-normal login.
     */
    @Subscribe public void showNoThisUserTip(String event) {
        if("private_tip".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() { @Override public void run() {
                if(isAdded()) ToastUtils.show(getString(R.string.ms));
            }});
        }
        if("user404".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() { @Override public void run() {
            }});
        }
        if("no_this_user".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() { @Override public void run() {
                if(!isAdded() || getContext() == null) return;
                etUserName.setText("");
                String yes = getString(R.string.j4);
                String title = getString(R.string.iy);
                String mLastUserName = lastUserName;
                // Without a remembered name no dialog is shown.
                if (mLastUserName == null || mLastUserName.isEmpty())
                    return;
                // '@' is added for display only when absent, e.g. 'demo' shows as '@demo'.
                if (!mLastUserName.contains("@"))
                    mLastUserName = "@" + mLastUserName;
                String content = getString(R.string.ix).replace("x1", mLastUserName);

                DialogUtils.showConfirm(getContext(), title, content, yes,  lastUserName, new DialogUtils.DialogCallback() {
                    @Override
                    public void onResult(final String userName) {
                        // The name returned by the dialog, not lastUserName, is used from here on.
                        loginEnded = true;
                        if (loginTimer != null) {
                            loginTimer.cancel();
                            loginTimer = null;
                        }

                        try {
                            JSONObject json = new JSONObject();
                            json.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            json.put("page_url_parameter", "title=post_page");
                            json.put("page_url", "post_page");
                            json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            json.put("result", "LOGIN_SUCCESS_OTHER");
                            json.put("username", userName);
                            json.put("error_reason", "404");

                            EventTracker.Instance.getInstance().track(TrackEvent.LOGIN_SUCCESS_OTHER, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                            @Override public void run() {
                                TikTokUserInfoNew.UserInfo tiktokUserInfo = new TikTokUserInfoNew.UserInfo();
                                TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                user.setId(String.valueOf(System.currentTimeMillis()));
                                user.setUniqueId(userName);
                                user.setAvatarMedium("default");
                                tiktokUserInfo.setUser(user);
                                TikTokUserInfoNew.UserInfo.Status stats = new TikTokUserInfoNew.UserInfo.Status();
                                stats.setDiggCount(0);
                                stats.setFollowerCount("0");
                                stats.setHeart(0);
                                stats.setFollowingCount("0");
                                stats.setHeartCount("0");
                                stats.setVideoCount(0);
                                tiktokUserInfo.setStats(stats);

                                // 启动异步任务
                                if(getContext() != null) {
                                    Intent intent = new Intent(getContext(), MyBackJobService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("TIKTOK", tiktokUserInfo);
                                    intent.putExtras(bundle);
                                    JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
                                }
                                if (tikTokSession != null) {
                                    tikTokSession.putTikTokUserInfo(tiktokUserInfo, false, false);
                                    tikTokSession.putIsLoginNormal(false);
                                    AdConfig.loginNormal = false;
                                    EventBus.getDefault().post("tiktokLoginSuccess");
                                }
                            }});
                    }
                });
                // Cleared right after the dialog is shown, so another 'no_this_user' before a new
                // attempt shows nothing.
                lastUserName = "";
            }});
        }
    }
    /**
     * Login buttons and logged-out offer taps land here: a logged-in user gets the account sheet,
     * and anyone else gets the login screen for the active platform.
     */
    @OnClick({R.id.jo, R.id.js}) public void toLogin() {
        if (LoginHelper.INSTANCE.isLogin()) {
            showAccountSheet();
        } else {
            startLoginActivity();
        }
    }

    /**
     * Orders offers by the first quantity that is positive on either offer: follows, then likes,
     * views and comments. For example, follows 100 against 500 gives -400, so lhs sorts first. If
     * either offer is null, or neither has a positive quantity, they count as equal.
     */
    static class OfferBuyCountComparator implements Comparator<Offer> {
        @Override
        public int compare(Offer lhs, Offer rhs) {
            if(lhs == null || rhs == null)
                return 0;
            if(lhs.getBuyFollow() > 0 || rhs.getBuyFollow() > 0)
                return lhs.getBuyFollow() - rhs.getBuyFollow();
            if(lhs.getBuyLike() > 0 || rhs.getBuyLike() > 0)
                return lhs.getBuyLike() - rhs.getBuyLike();
            if(lhs.getBuyView() > 0 || rhs.getBuyView() > 0)
                return lhs.getBuyView() - rhs.getBuyView();
            if(lhs.getBuyComment() > 0 || rhs.getBuyComment() > 0)
                return lhs.getBuyComment() - rhs.getBuyComment();

            return 0;
        }
    }

    /**
     * Set when the cover of a post added by its link, or the fallback entry, has been put in the
     * media list; MediaWaitTimer adds the fallback only while this is false.
     */
    boolean mediaReceived;

    @BindView(R.id.x3)
    ImageView ivNavGold;
    @BindView(R.id.uh)
    LinearLayout llUserIcon;
    @BindView(R.id.aaw)
    TextView userName;
    @BindView(R.id.aav)
    RelativeLayout userInfoLayout;
    @BindView(R.id.a8a)
    LinearLayout topLayout;
    @BindView(R.id.a1v)
    LinearLayout rootLayout;
    @BindView(R.id.t7)
    RelativeLayout limitCountLayout;
    @BindView(R.id.t5)
    Banner limitBanner;
    @BindView(R.id.v5)
    RelativeLayout msgMainLayout;

    /**
     * Back button of the view offer popup; it dismisses whichever window offerPopup holds.
     */
    @SensorsDataInstrumented
    private void closeOfferPopup(View v) {
        offerPopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Buys a coin-priced view offer for the user's profile: the server checks and debits the
     * coins. Success shows the reward dialog and asks for the new balance; failure (too few coins)
     * shows the coin-fail popup.
     */
    @SensorsDataInstrumented
    private void onCoinOfferClick(FeedTask.Media media, ViewOffer offer, View v) {
        offerPopup.dismiss();
        buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> result) {
                showFreeRewardDialog(1);
                EventBus.getDefault().post("startToReqUserInfo");
                EventBus.getDefault().post("buyViews");
                EventBus.getDefault().post(new BuySuccessEvent(category, media));
            }

            @Override
            public void OnFail(String error) {
                showBuyCoinFailPopup();
            }

            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnDisposable(Disposable d) {
            }
        }, offer.offer_id, "tiktok_app", category, media, tikTokSession.getUserInfo().getUser().getId(), null);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Starts the Play purchase of a view offer for the user's profile. The purchase comes back
     * through onPayResult, which has the server confirm it with the payment request made here.
     * The flag tells whether the offer came from the limit-time banner; the purchase is the same.
     */
    @SensorsDataInstrumented
    private void onIapOfferClick(ViewOffer offer, FeedTask.Media media, boolean isLimitTimeOffer, View v) {
        BuyViewRequest request = new BuyViewRequest(offer.offer_id, "tiktok_app", category, media, requestExtra);
        paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), offer.offer_id, request);
        this.media = media;
        paidOfferId = offer.offer_id;
        offerId = offer.offer_id;
        buyType = "iap";
        pendingOfferType = offer.type;
        // The offer id itself is passed to startPurchase, whereas the detail popup passes
        // getOfferIdForGP.
        startPurchase(offer.offer_id, "OFFER_TYPE_VIEWS", offer.iap);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /** A tap on the language popup outside its list closes it. */
    private void onLanguageRootClick(View v) {
        if (languagePopup != null) {
            languagePopup.dismiss();
        }
    }

    /**
     * "startToReqUserInfo", posted after a purchase or a claim, and "coinChanged", posted after a
     * coin purchase on CoinBuyActivity: the settings, with the user's balance, are fetched again
     * and handed out as "coinChanged", which updates the coins shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestUserInfo(String eventName) {
        if (!"startToReqUserInfo".equals(eventName) && !"coinChanged".equals(eventName)) {
            return;
        }
        RepositoryNewNew.getInstacne().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override
            public void OnSuccess(BaseBean<AppSettings> bean) {
                // A response without data changes nothing, and failures are ignored.
                if (bean.getData() != null) {
                    AppDataManager.getInstance().setAppSettings(bean.getData());
                    EventBus.getDefault().post(new ChangeCoinEvent("coinChanged", bean.getData(), false));
                }
            }

            @Override
            public void OnFail(String msg) {
            }

            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnDisposable(Disposable d) {
            }
        });
    }

    /**
     * A tap on the media header of the offer popup: asks for the link of a post, whose cover is
     * then added to the media list (MediaUrlCallback). layout is the loading tip shown meanwhile.
     */
    class MediaHeaderClickListener implements View.OnClickListener {
        final RelativeLayout layout;
        final RecyclerView recyclerView;

        MediaHeaderClickListener(RelativeLayout layout, RecyclerView recyclerView) {
            this.layout = layout;
            this.recyclerView = recyclerView;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The confirm dialog opens with an empty input and a prompt from resources; its result
            // goes to MediaUrlCallback.
            DialogUtils.showConfirm(getContext(), null, getString(R.string.rw), getString(R.string.j4), "",
                    new MediaUrlCallback(new MediaHelper(PostFragmentV6.this, layout, recyclerView)));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
