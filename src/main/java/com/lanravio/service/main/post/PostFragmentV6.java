package com.lanravio.service.main.post;

import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.main.post.viewmodel.PostBuyViewModel;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.guide.GuideHelper;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {
    public boolean autoShowEnabled;

    private AppSettingViewModel appSettingViewModel;

    private PostBuyViewModel buyPresenter;

    private PopupWindow buyPopup;

    GuideHelper guideHelper;

    TikTokSessionNew tikTokSession;

    @BindView(R.id.a9d)
    NumberAnimTextView coinNum;

    private Offer bigSaleOffer;

    private PopupWindow offerPopup;
    private Offer currentOffer;

    @BindView(R.id.a_0)
    TextView tvLike;

    private CountDownTimer countDownTimer;

    private int pendingCount;

    private ItemClickNewEvent clickEvent;

    /**
     * This holds the filtered and sorted single-item offers, which are shared between
     * purchaseOffer and the buy popup.
     */
    private List<Offer> iapOffers;

    static class OfferBuyCountComparator implements Comparator<Offer> {

        @Override
        public int compare(Offer t1, Offer t2) {
            if (t1 == null || t2 == null) {
                return 0;
            }
            if (t1.getBuyFollow() > 0) {
                return t1.getBuyFollow() - t2.getBuyFollow();
            }
            if (t1.getBuyLike() > 0) {
                return t1.getBuyLike() - t2.getBuyLike();
            }
            if (t1.getBuyView() > 0) {
                return t1.getBuyView() - t2.getBuyView();
            }
            if (t1.getBuyComment() > 0) {
                return t1.getBuyComment() - t2.getBuyComment();
            }
            return 0;
        }
    }

    /**
     * currentOffer must be set before this is called. type must not be null, because a switch on a
     * null String throws. No case matches a type containing "subscribe", so subscription offers
     * get the default button texts, with originPriceText shown, plus the subtitle below.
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
            // bonus is 15 * 20 / 100 = 3. The "commentByDiscou" bonus is taken from the view
            // count, not a comment count.
            int vipDiscount = 100 - currentOffer.getVipDisCount();
            int likeByDiscou = currentOffer.getBuyLike() * vipDiscount / 100;
            int commentByDiscou = currentOffer.getBuyView() * vipDiscount / 100;
            int followByDiscou = currentOffer.getBuyFollow() * vipDiscount / 100;
            // A VIP discount of 100 or more would give a zero or negative factor, so every bonus
            // is forced to 0 and only the base counts are shown.
            if (vipDiscount <= 0) {
                likeByDiscou = 0;
                commentByDiscou = 0;
                followByDiscou = 0;
            }
            // When an original price exists, it fills the "c1" placeholder and the counts fill
            // "c2" to "c4" in order. In the other branch, the counts are passed to the
            // fillTemplate helpers instead.
            switch (type) {
                case "iap_follow":
                    text.setText(getString(R.string.jt).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyFollow() + followByDiscou)));
                    break;
                case "iap_like":
                    text.setText(getString(R.string.jv).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)));
                    break;
                case "iap_view":
                    text.setText(getString(R.string.k6).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyView() + commentByDiscou)));
                    break;
                case "iap_package_follow_like":
                    text.setText(getString(R.string.jw).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyFollow() + followByDiscou)).replace(
                            "c3", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)));
                    break;
                case "iap_package_like_view":
                    text.setText(getString(R.string.jy).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)).replace(
                            "c3", String.valueOf(currentOffer.getBuyView() + commentByDiscou)));
                    break;
                case "iap_package_follow_like_view":
                    text.setText(getString(R.string.jx).replace("c1", String.valueOf(originalPrice)).replace(
                            "c2", String.valueOf(currentOffer.getBuyFollow() + followByDiscou)).replace(
                            "c3", String.valueOf(currentOffer.getBuyLike() + likeByDiscou)).replace(
                            "c4", String.valueOf(currentOffer.getBuyView() + commentByDiscou)));
                    break;
                default:
                    text.setText(getString(R.string.cq));
                    originPriceText.setText(getString(R.string.cr));
                    originPriceText.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            int vipDiscount = 100 - currentOffer.getVipDisCount();
            int likeByDiscou = currentOffer.getBuyLike() * vipDiscount / 100;
            int commentByDiscou = currentOffer.getBuyView() * vipDiscount / 100;
            int followByDiscou = currentOffer.getBuyFollow() * vipDiscount / 100;
            if (vipDiscount <= 0) {
                likeByDiscou = 0;
                commentByDiscou = 0;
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
                    text.setText(fillTemplateOne(getString(R.string.k6), currentOffer.getBuyView() + commentByDiscou));
                    break;
                case "iap_package_follow_like":
                    text.setText(fillTemplateTwo(getString(R.string.jw),
                            currentOffer.getBuyFollow() + followByDiscou,
                            currentOffer.getBuyLike() + likeByDiscou));
                    break;
                case "iap_package_like_view":
                    text.setText(fillTemplateTwo(getString(R.string.jy),
                            currentOffer.getBuyLike() + likeByDiscou,
                            currentOffer.getBuyView() + commentByDiscou));
                    break;
                case "iap_package_follow_like_view":
                    text.setText(fillTemplateThree(getString(R.string.jx),
                            currentOffer.getBuyFollow() + followByDiscou,
                            currentOffer.getBuyLike() + likeByDiscou,
                            currentOffer.getBuyView() + commentByDiscou));
                    break;
                default:
                    text.setText(getString(R.string.cq));
                    originPriceText.setText(getString(R.string.cr));
                    originPriceText.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // The subscription subtitle shows the original price when there is one, and otherwise the
        // iap value.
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

    private void showBuyPopup() {
        // The popup is built once and reused. The dismiss listener is set again on every call.
        if (null == buyPopup) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.b0, null);
            // -1 is MATCH_PARENT for both sizes. The popup takes focus, and turning clipping off
            // lets it extend past the screen bounds.
            buyPopup = new PopupWindow(contentView, -1, -1, true);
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
                                                                         // After closing, the offer from the last click is
                                                                         // opened again with the filtered list, unless that
                                                                         // offer has no type.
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

    private void purchaseOffer(final Offer offer, List<Offer> iapOffers) {
        if (offer == null) {
            return;
        }
        // The filtered list is rebuilt only when a non-empty list is passed in. Otherwise the list
        // kept from an earlier call is used again, both here and by the buy popup's close button.
        if (iapOffers != null && iapOffers.size() > 0) {
            if (this.iapOffers == null) {
                this.iapOffers = new ArrayList<Offer>();
            }
            this.iapOffers.clear();
            // Keep single-item purchase offers: the type contains "iap" but none of "package",
            // "subscribe", "limit" or "free". Also keep the exact "iap_subscribe" type, unless its
            // offer id contains "package". The null checks on the element and its type cover both
            // choices, because the whole || is in parentheses.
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
                // The comparator sorts ascending, by the first count that is positive on the first
                // offer.
                Collections.sort(this.iapOffers, new OfferBuyCountComparator());
            }
        }
        User user = AppDataManager.getInstance().getUser();

        // A free offer is claimed on the server instead of opening a purchase popup. On the TikTok
        // path, the session's user info and stats must be non-null.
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
                media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
                media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");
                media.setLikeCount("0");
            }

            buyPresenter.claimFreeOffer(new Observer<BaseBean<String>>() {
                @Override
                public void OnSuccess(BaseBean<String> data) {
                    // The flag is cleared only on success. A failed claim leaves it unchanged and
                    // shows nothing to the user.
                    AdConfig.freeAvailable = false;
                    AppDataManager appConfig = AppDataManager.getInstance();

                    // 用户已开通新手福利
                    appConfig.getAppSettings().user.is_new = false;
                    appSettingViewModel.refreshAppSetting();

                    // Type 0 marks the dialog as coming from the free claim, so its close button
                    // skips the big-sale check.
                    showFreeRewardDialog(0);
                    EventBus.getDefault().post("startToReqUserInfo");
                    EventBus.getDefault().post("freeViewsSuccess");
                    EventBus.getDefault().post("buyViews");
                    EventBus.getDefault().post(new BuySuccessEvent("TikTok_Popular", media));
                    // 延时后设置 5-10 的随机增量并发送 accountUP
                    ThreadHelper.ThreadPool.postDelayed(() -> {
                        // nextInt(6) gives 0 to 5, so the increment is 5 to 10 inclusive. The
                        // delay setting is in seconds and is converted to milliseconds.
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

                    // Tracking runs off the main thread. getResources and getContext can fail
                    // there once the fragment is detached, and the catch absorbs that.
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
            if (offer.getType() != null && offer.getType().startsWith("coin_")) {
                AppSettingViewModel appSettingViewModel = this.appSettingViewModel;
                // 检查金币是否足够
                if (appSettingViewModel != null && appSettingViewModel.getAppSettings() != null) {
                    try {
                        // Both the stored user's coins and the displayed count must cover the
                        // price. Either check alone is enough to block the purchase.
                        if (user != null && offer.getCoin() > user.coins) {
                            showBuyCoinFailPopup();
                            return;
                        }
                        // Parses the shown balance, with grouping commas removed, so "1,250"
                        // becomes 1250. Text that is empty or not a number throws here, and the
                        // catch treats that the same as too few coins.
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
            // A null type stops here, after the coin check, so no offer popup is shown.
            if (offer.getType() == null) {
                return;
            }
            showOfferPopup(offer, this.iapOffers);
        }
    }

    private void showFreeRewardDialog(int freeRewardType) {
        // This can be reached from an asynchronous callback after the fragment has left, so it
        // returns when there is nothing to attach to.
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
        SimpleDraweeView gifImageView = view1.findViewById(R.id.ex);
        view1.findViewById(R.id.eh).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    if (freeRewardType != 0) {
                        // 非免费领取触发的弹窗
                        if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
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
        // The dialog cannot be cancelled, so its button is the only way to close it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
