package com.lanravio.service.main.post;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.billingclient.api.SkuDetails;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.request.BuyViewRequest;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.adapter.PostMediaAdapter;
import com.lanravio.service.main.post.viewmodel.PostBuyViewModel;
import com.lanravio.service.main.store.CouponUseActivity;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that hosts the TikTok purchase popup. The popup's state is kept in fields, which each
 * showOfferPopup call reassigns.
 */
public class PostFragmentV6 extends BaseFragment {
    @BindView(R.id.g0)
    ConstraintLayout clTitle;

    private AppSettingViewModel appSettingViewModel;
    List<FeedTask.Media> mediaList;
    private PopupWindow offerPopup;
    private PopupWindow bigSalePopup;

    TikTokSessionNew tikTokSession;
    private              String        category;

    private String  requestExtra;
    private List<String> languages;
    private List<String> tagList;

    private Offer currentOffer;
    private Offer nextOffer;
    private String pendingOfferType;
    private Integer couponId;

    private int buyFollowAmount, buyLikeAmount, buyViewAmount, buyCoinAmount;
    private int pendingCount;
    private String offerId;
    private String paidOfferId;
    private Offer bigSaleOffer;

    private CountDownTimer countDownTimer;
    private CountDownTimer refreshTimer;

    private PostBuyViewModel buyPresenter; // buy offer presenter
    PostMediaAdapter mediaAdapter;
    private boolean isBuying;
    private String buyType;
    private PaymentRequest paymentRequest;
    private FeedTask.Media media;

    /**
     * Builds and shows the full-screen purchase popup for one offer. offerList is only used to
     * find the next tier, which is offered as an add-on. A null offer shows nothing.
     * offer.getType() must be non-null because it is dereferenced throughout.
     */
    private void showOfferPopup(Offer offer, List<Offer> offerList) {
        if (offer == null){
            return;
        }

        // This per-popup state is reset so that a coupon or upsell from an earlier popup does not
        // carry over into this one.
        nextOffer = null;
        couponId = null;
        category = "TikTok_Popular";
        String type = offer.getType();


        // The amounts are snapshotted from the offer; pendingCount holds the comment count. The
        // check order follow, like, view, comment decides which amount drives the upsell.
        buyFollowAmount = offer.getBuyFollow();
        buyLikeAmount = offer.getBuyLike();
        buyViewAmount = offer.getBuyView();
        buyCoinAmount = offer.getBuyCoin();
        pendingCount = offer.getBuyComment();

        // The buy, coupon and tracking handlers read currentOffer at click time. The add and
        // cancel handlers switch it between nextOffer and the original offer.
        currentOffer = offer;

        View offerView = LayoutInflater.from(getContext()).inflate(R.layout.hq, null);
        ((ImageView) offerView.findViewById(com.luck.picture.lib.R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (offerPopup != null) {
                    offerPopup.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        SmoothCheckBox checkAgreement = (SmoothCheckBox) offerView.findViewById(R.id.n4);
        // The agreement box is forced on, and every click re-checks it so it can never end up
        // unchecked.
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
        TextView buyRewardTitle = (TextView)offerView.findViewById(R.id.rt);
        TextView buyRewardTips = (TextView)offerView.findViewById(R.id.rv);
        TextView buyRewardTitle_ru = (TextView)offerView.findViewById(R.id.ry);

        buyRewardTips.setVisibility(View.GONE);
        buyRewardTitle_ru.setVisibility(View.GONE);

        LinearLayout llPrice = offerView.findViewById(R.id.z6);
        TextView tvFinal = offerView.findViewById(R.id.z7);
        ImageView ivBadgeIcon = offerView.findViewById(R.id.qt);

        RelativeLayout layoutPost = offerView.findViewById(R.id.acm);
        TextView posttext = offerView.findViewById(R.id.acp);

        RelativeLayout layoutCoupon = offerView.findViewById(R.id.hz);
        ImageView tvUseCoupon = offerView.findViewById(R.id.hw);
        TextView tvTitle = offerView.findViewById(R.id.hy);
        TextView tvSubTitle = offerView.findViewById(R.id.i1);

        layoutCoupon.setVisibility(View.GONE);
        layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CouponUseActivity.class);
                // currentOffer is read at click time, so after the upsell is added the coupon
                // screen gets the next tier's id.
                intent.putExtra("offerId", currentOffer.getOfferId());
                if (couponId != null) {
                    intent.putExtra("couponId", couponId);
                }

                startActivity(intent);

                // Tracking runs off the main thread. Any failure, including getResources() on a
                // detached fragment, is caught and only logged.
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
        TextView inCartTitle = (TextView)offerView.findViewById(R.id.ca);
        TextView inCartNumber = (TextView)offerView.findViewById(R.id.c4);
        TextView inCartTips_en = (TextView)offerView.findViewById(R.id.cb);

        LinearLayout clBuy = offerView.findViewById(R.id.c2);
        TextView AddPrice = offerView.findViewById(R.id.c3);
        View layoutCancel = offerView.findViewById(R.id.to);
        LinearLayout clAddCart = offerView.findViewById(R.id.by);
        TextView cartTitle = (TextView)offerView.findViewById(R.id.bw);
        ImageView iCancel = (ImageView) offerView.findViewById(R.id.f6);
        TextView inCartTips = (TextView)offerView.findViewById(R.id.bx);
        TextView upgradePrice = (TextView)offerView.findViewById(R.id.c0);
        TextView vipDiscount = (TextView)offerView.findViewById(R.id.acq);
        TextView bizDiscount = (TextView)offerView.findViewById(R.id.bz);
        TextView bizOldPriceTv = (TextView)offerView.findViewById(R.id.w8);
        TextView totalPriceTv = (TextView)offerView.findViewById(R.id.a8d);

        RelativeLayout btnBuy = offerView.findViewById(R.id.eu);
        TextView tvBuyText = offerView.findViewById(R.id.a8c);

        // Text is set only while the fragment is attached and has a context.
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

        // The account name field is shown only in no-login mode, for supported types that are not
        // coin-only.
        if (LoginHelper.INSTANCE.isNoLoginMode() && (isSupportedType(type)) && !isCoinOnlyOffer(offer)) {
            llCoupon.setVisibility(View.VISIBLE);
        } else {
            llCoupon.setVisibility(View.GONE);
        }


        LinearLayout layoutVipDiscount = offerView.findViewById(R.id.ac9);
        TextView vipoffDiscount = (TextView)offerView.findViewById(R.id.aca);
        TextView vipDstxt = (TextView)offerView.findViewById(R.id.ac8);
        // vipDisCount is a percentage where 100 means no bonus, so below 100 the bonus is 100 -
        // vipDisCount. A value of 85 shows "+15%off".
        if(offer.getVipDisCount() < 100){
            layoutVipDiscount.setVisibility(View.VISIBLE);
            vipoffDiscount.setText("+"+ (100-offer.getVipDisCount()) + "%off");
            // Regular offers use a fixed string, while limit and subscribe offers state the
            // percentage inline.
            if(!type.contains("limit") && !type.contains("subscribe")){
                vipDstxt.setText(getResources().getString(R.string.re));
            }else{
                vipDstxt.setText("All purchases receive an additional "+ (100-offer.getVipDisCount()) + "% off");
            }
        } else {
            layoutVipDiscount.setVisibility(View.GONE);
        }

        if(offerList != null && offerList.size() > 0) {
            // An upsell is only looked for on plain "iap" tiers (not package, subscribe, limit or
            // free), or on "iap_subscribe" when the offer id has no "package" in it.
            if ((type.contains("iap") && !type.contains("package") && !type.contains("subscribe") && !type.contains("limit") && !type.contains("free")) ||
                    (type.equals("iap_subscribe") && !offer.getOfferId().contains("package"))) {
                // The next tier is the entry directly after the first entry whose amount matches,
                // so this relies on offerList being ordered by tier. If the only match is the last
                // entry, nextOffer stays null and no upsell is shown. With duplicate amounts, the
                // first match that has a successor wins.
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
                } else if (pendingCount > 0) {
                    for (int i = 0; i < offerList.size(); i++) {
                        if (offerList.get(i).getBuyComment() == pendingCount) {
                            if (i + 1 < offerList.size()) {
                                nextOffer = offerList.get(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        if(nextOffer != null) {
            // The upsell gain includes each tier's VIP bonus, and integer division truncates it.
            // For example, a current tier of 100 followers at vipDisCount 90 gives 10 extra, and a
            // next tier of 200 at 90 gives 20, so the label shows 200 + 20 - 100 - 10 = 110. With
            // 55 followers at 90 the bonus is 55 * 10 / 100 = 5, not 5.5.
            int currentVipDiscount = 100 - offer.getVipDisCount();
            int nextVipDiscount = 100 - nextOffer.getVipDisCount();
            //coins_discounted_amount
            int discounted_extra_amount = 0;
            int nextCoins_discounted_amount = 0;
            if (buyFollowAmount > 0) {
                discounted_extra_amount = buyFollowAmount * currentVipDiscount / 100;
                nextCoins_discounted_amount = nextOffer.getBuyFollow() * nextVipDiscount / 100;
                // Limit and subscribe types carry no VIP bonus, so the gap compares base amounts
                // only.
                if(type.contains("limit") || type.contains("subscribe")){
                    discounted_extra_amount = 0;
                    nextCoins_discounted_amount = 0;
                }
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
            } else if (pendingCount > 0) {
                discounted_extra_amount = pendingCount * currentVipDiscount / 100;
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

            if(nextOffer.getType() != null && nextOffer.getType().equals("iap_subscribe")){
                vipDiscount.setVisibility(View.GONE);
            }else{
                vipDiscount.setVisibility(View.GONE);
            }

            //折扣
            if(nextOffer.getDiscount() < 100){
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

            // The default difference comes from the iap strings with "$" stripped, using
            // BigDecimal for exact decimals: "$19.99" minus "$9.99" gives "$10.00". A null or
            // non-numeric iap throws, which is caught here, and the labels then keep their layout
            // text.
            try {
                BigDecimal currentPrice = new BigDecimal(offer.getIap().replace("$", ""));
                BigDecimal totalPrice = new BigDecimal(nextOffer.getIap().replace("$", ""));

                // When Play SKU details are loaded, the localized prices are used instead.
                // priceAmountMicros is in millionths, so 4990000 becomes 4.99.
                if(AppDataManager.getInstance().getSkuDetailsList() != null && AppDataManager.getInstance().getSkuDetailsList().size() > 0) {
                    double currencyPrice = 0;
                    double totalcurrencyPrice = 0;

                    for (SkuDetails skuDetails : AppDataManager.getInstance().getSkuDetailsList()) {
                        if(skuDetails != null) {

                            if(offer.getOfferIdForGP() !=null && offer.getOfferIdForGP().equals(skuDetails.getSku())) {

                                // Because of the else-if, a SKU that matches both offers is
                                // counted only as the current price.
                                currencyPrice = skuDetails.getPriceAmountMicros() / 1000000.0;
                            }else if(nextOffer.getOfferIdForGP() != null && nextOffer.getOfferIdForGP().equals(skuDetails.getSku())) {

                                totalcurrencyPrice = skuDetails.getPriceAmountMicros() / 1000000.0;
                            }
                        }
                    }

                    // If either SKU is missing (its price stays 0) or the next tier is not dearer,
                    // this falls back to the dollar difference computed from the iap strings.
                    if(currencyPrice > 0 && totalcurrencyPrice > 0 && totalcurrencyPrice > currencyPrice) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        String diffStr = df.format(totalcurrencyPrice - currencyPrice);
                        upgradePrice.setText(AppDataManager.getInstance().getCurrencySymbol() + diffStr);
                        AddPrice.setText("Add for " + AppDataManager.getInstance().getCurrencySymbol() + diffStr);
                    }else{
                        upgradePrice.setText("$"+ totalPrice.subtract(currentPrice).toString());
                        AddPrice.setText("Add for $"+ totalPrice.subtract(currentPrice).toString());
                    }
                }else {
                    upgradePrice.setText("$"+ totalPrice.subtract(currentPrice).toString());
                    AddPrice.setText("Add for $"+ totalPrice.subtract(currentPrice).toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            clBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Adding the upsell hides the cart prompt, shows the added row with its cancel
                    // control, and makes nextOffer the offer that will be bought.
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
                        // The button text helper still receives the type the popup opened with.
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

            // The original offer is captured here because currentOffer is reassigned by the add
            // handler; cancel restores it from this copy.
            Offer allOfferCurrent = offer;
            iCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    addCartMask.setVisibility(View.VISIBLE);
                    addCartLayout.setVisibility(View.VISIBLE);
                    clAddCart.setVisibility(View.GONE);
                    layoutCancel.setVisibility(View.GONE);
                    currentOffer = allOfferCurrent;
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

            // This runs the cancel handler once so the popup opens in the "not added" state, with
            // the original offer's price and button text. It also logs a GOODS_CANCEL_BTN_CLICK
            // event each time a popup with an upsell opens.
            iCancel.performClick();

        } else {
            // With no next tier, the whole add-to-cart section stays hidden.
            addCartMask.setVisibility(View.GONE);
            addCartLayout.setVisibility(View.GONE);
            layoutCancel.setVisibility(View.GONE);
            clAddCart.setVisibility(View.GONE);
        }


        // The reward rows are built from currentOffer, which is the original offer again after the
        // cancel click above. Each positive amount adds one row, in this order: followers, likes,
        // views, comments, coins.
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

        // A discount of 0 is treated as no discount, as is anything at 100 or above.
        if(currentOffer.getDiscount() != 0 && (100-currentOffer.getDiscount())>0){
            badgeDiscount.setVisibility(View.VISIBLE);
            badgeDiscount.setText(100-currentOffer.getDiscount() + "%off");
            String currentLanguage = SpUtils.getString(getContext(),"language","en");
            if (currentLanguage != null && !currentLanguage.isEmpty()) {
                if("pt".equals(currentLanguage) || "es".equals(currentLanguage) || "de".equals(currentLanguage) || "fr".equals(currentLanguage)){
                    badgeDiscount.setText(100-currentOffer.getDiscount() + "%off");
                }

                // Russian hides the discount badge entirely.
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

        // The price area has three layouts: the limit-coin IAP, coin-priced "coin_" offers, and
        // all other IAP offers.
        if("iap_limit_coin".equals(type)){
            buyRewardTitle.setVisibility(View.VISIBLE);
            buyRewardTips.setVisibility(View.VISIBLE);
            buyRewardTitle.setText(getResources().getString(R.string.as));
            buyRewardTips.setText(getResources().getString(R.string.at));
            String finalPrice = currentOffer.getOriginalPrice();
            String orignPrice = currentOffer.getIap();
            levelView.setVisibility(View.GONE);
            ivBadgeIcon.setVisibility(View.GONE);
            // When an original price is present, it takes precedence over iap for every price
            // label.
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
                // The placeholders c1 to c3 are replaced in the text. c2 is ten times the follow
                // count, so 50 follows gives 500.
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
                // The VIP bonus adds (100 - vipDisCount) percent, truncated. For example, 1000
                // likes at 80 shows 1000 + 200 = 1200. Limit and subscribe cases below use the
                // base amounts.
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
                // The offer type selects the template, and c1 to c4 are replaced in order.
                // Unlisted types get the generic title plus a visible tips line.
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

                    default:
                        description = getString(R.string.cq);
                        buyRewardTips.setText(getString(R.string.cr));
                        buyRewardTips.setVisibility(View.VISIBLE);
                        break;
                }

                buyRewardTitle.setText(description);

            }else{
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

                // Without an original price the templates are filled through the fillTemplate
                // helpers, with the amounts passed in the same order as above.
                String description = "";
                switch (type) {
                    case "iap_package_like_view":
                        description = fillTemplateTwo(getString(R.string.jy),currentOffer.getBuyLike()+freelike,currentOffer.getBuyView()+freeview);
                        buyRewardTitle.setText(description);
                        break;

                    // Subscribe templates keep only the text after the sentence break, "." or the
                    // full-width "。", and only when the split gives exactly two parts. A template
                    // with no break or several breaks leaves the title unchanged.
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

            // Subscribe offers show an extra line with the price, preferring the original price.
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
            if(type.contains("subscribe")) {
                layoutPost.setVisibility(View.GONE);
                posttext.setText(currentOffer.getPostTotal() + " posts");
            }else{
                layoutPost.setVisibility(View.GONE);
            }
            flMedias.setVisibility(View.VISIBLE);

            mediaAdapter = new PostMediaAdapter();
            // The list is read from the "SP_USER_VIDEOS" preference key. The adapter holds the
            // selection that the buy button reads.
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

        btnBuy.setOnClickListener(new View.OnClickListener() {
            // Builds the payment request and records paidOfferId before startPurchase. The coupon
            // id is attached only when one was chosen.
            private void purchaseMediaWithIap(FeedTask.Media media, String offerType) {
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

            // Coin purchase for a chosen post. A user id is sent only in logged-in mode, and is an
            // empty string otherwise. Both branches build the same request.
            private void purchaseMediaWithCoins(FeedTask.Media media) {
                String emptyUserId = "";
                if (tikTokApp != null && getContext() != null) {
                    buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
                        @Override
                        public void OnFail(String error) {
                            showBuyCoinFailPopup();
                        }

                        @Override
                        public void OnSuccess(BaseBean<String> result) {
                            // On success the pending-coin flag is cleared, the reward dialog is
                            // shown, and refresh events are posted. A tracking failure is only
                            // logged.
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
                            !LoginHelper.INSTANCE.isNoLoginMode() ? tikTokSession.getUserInfo().getUser().getId() : emptyUserId,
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
                            !LoginHelper.INSTANCE.isNoLoginMode() ? tikTokSession.getUserInfo().getUser().getId() : emptyUserId,
                            couponId);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat taps are still tracked as clicks but are otherwise ignored.
                if (ScreenUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // In logged-in mode the TikTok user info must be loaded, because the branches
                // below dereference it without further checks.
                if(tikTokSession.getUserInfo() == null && !LoginHelper.INSTANCE.isNoLoginMode()) {
                    return;
                }

                if(currentOffer == null){
                    return;
                }

                // This uses the same condition that made the account field visible, so an empty
                // name blocks the purchase only where the field was shown.
                if(LoginHelper.INSTANCE.isNoLoginMode() && isSupportedType(type) && !isCoinOnlyOffer(offer)) {
                    if (edAccount != null && edAccount.getText() != null && edAccount.getText().toString() != null && edAccount.getText().toString().isEmpty()) {
                        ToastUtils.show(getString(R.string.am));
                        return;
                    }
                }

                // These values are captured before the branches below, so they are set even when a
                // branch later returns without starting a purchase.
                bigSaleOffer = currentOffer;
                AppDataManager.getInstance().setSnapshotBalance(AppDataManager.getInstance().getBalance());
                AppDataManager.getInstance().setSnapshotVipState(AppDataManager.getInstance().getVipState());
                String finalType = type;
                if(finalType.startsWith("iap_")) {
                    if (isSupportedType(finalType)) {
                        // languages must be non-null. Its first entry becomes the category, and an
                        // empty list falls back to "TikTok_Popular".
                        if (languages.isEmpty()) {
                            category = "TikTok_Popular";
                        } else {
                            category = languages.get(0);
                        }
                        // In no-login mode the media is built from the typed account name: a
                        // profile link, the name, and the current time in milliseconds as its user
                        // id. If the field is empty, the media is sent with none of these fields
                        // set.
                        FeedTask.Media media = new FeedTask.Media();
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
                            media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
                            media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                            media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                            media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                            media.setFollowerCount("" + tikTokSession.getUserInfo().getStats().getFollowerCount());
                            media.setLikeCount("0");
                        }

                        BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_app", "TikTok_Popular", media, requestExtra);

                        paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
                        if (couponId != null) {
                            paymentRequest.setCouponId(couponId);
                        }

                        // The ids and buy type are recorded before startPurchase is called.
                        paidOfferId = currentOffer.getOfferId();
                        buyType = "iap";
                        offerId = currentOffer.getOfferId();
                        pendingOfferType = currentOffer.getType();

                        // Subscribe types go through the subscription flow. All other supported
                        // types use OFFER_TYPE_VIEWS here, whereas purchaseMediaWithIap uses
                        // OFFER_TYPE_LIKE.
                        if (finalType.contains("subscribe")) {
                            startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                        } else {
                            startPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_VIEWS", currentOffer.getIap());
                        }
                    } else {
                        category = "TikTok_Popular";
                        // Other iap types need a post selected in the media list, and that
                        // selection is checked again before it is read.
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
                        // A logged-in user's id overrides the one stored on the media. If the id
                        // is still empty, the current time is used. A missing user name is filled
                        // from the Instagram account when it holds an access cookie.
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

                        // The purchase is posted to the main thread rather than being started
                        // inline.
                        ThreadHelper.ThreadPool.runOnMain(() -> purchaseMediaWithIap(media, finalType));
                    }
                }else if(finalType.contains("like") || finalType.contains("view")) {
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
                // Every click that gets past the early returns above logs a BUY event. income is
                // the iap string with "$" stripped; a non-numeric value throws and is only logged.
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

        // The popup is focusable and full screen. The empty BitmapDrawable background lets touches
        // outside it dismiss the popup.
        offerPopup = new PopupWindow(offerView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        offerPopup.setOutsideTouchable(true);
        offerPopup.setClippingEnabled(true);
        // These input modes let the keyboard for the account field appear over the popup.
        offerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        offerPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        offerPopup.setBackgroundDrawable(new BitmapDrawable());

        // Dismissing cancels both timers and nulls them, so later null checks see them as gone. It
        // also destroys the TikTok web view.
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

        // A page view is tracked only when the popup is actually shown.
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

}
