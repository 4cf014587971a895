package com.lanravio.service.main.post;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ChooseCouponEvent;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.post.adapter.PostAdapter;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the coin balance, the offer popup, the account sheet and coupon updates for
 * the open big-sale popup, driven partly by EventBus events.
 */
public class PostFragmentV6 extends BaseFragment {

    @BindView(R.id.g0)
    ConstraintLayout clTitle;
    @BindView(R.id.a9d)
    NumberAnimTextView coinNum;
    @BindView(R.id.wb)
    RelativeLayout msgShowLayout;

    private PopupWindow bigSalePopup;
    private PaymentRequest paymentRequest;
    private PostAdapter adapter;
    /**
     * Last coupon chosen while the big-sale popup was showing; set even when paymentRequest is
     * null.
     */
    private Integer couponId;

    private PopupWindow popupWindow;
    private PopupWindow offerPopup;
    private CountDownTimer countDownTimer;

    private List<Offer> limitTimeOffers;
    /**
     * Stays 0 until the first coinChanged event carrying a positive level and limit-time offers,
     * and is never reset here.
     */
    private int level;

    /**
     * Amounts are checked in the order follow, like, view, coin; the first positive one sets the
     * coupon label and the base for percentage coupons.
     */
    private int pendingCount;
    private int buyLikeAmount;
    private int buyFollowAmount;
    private int buyCoinAmount;
    private int buyViewAmount;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * Builds a new full-width popup on every call and stores it in offerPopup. An "iap" offer
     * shows the payment row, and any other type is treated as a coin offer.
     */
    public void showOfferPopup(ViewOffer offer, FeedTask.Media media, boolean isLimitTimeOffer) {
        LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(getContext());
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
        // Tapping re-checks the box, so it can never be unchecked.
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
            priceOrTimeTxv.setText(getString(R.string.jt).replace("c1", String.valueOf(offer.iap))
                    .replace("c2", String.valueOf(offer.follow)));
            measuredPriceOrTimeTxv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(offer.originalPrice)) {
                // When an original price exists it replaces the iap value in both the month line
                // and the price text.
                monthTxv.setText(getString(R.string.k1) + " " + offer.originalPrice);
                priceOrTimeTxv.setText(getString(R.string.jt).replace("c1", String.valueOf(offer.originalPrice))
                        .replace("c2", String.valueOf(offer.follow)));
            } else {
                monthTxv.setText(getString(R.string.k1) + " " + offer.iap);
                // Without an original price only the text after the first sentence is shown
                String temp = getString(R.string.jt);
                // If the template has neither separator, the text set above (with c1 replaced by
                // the iap value) is kept. With two or more sentences only the second is shown, and
                // later ones are dropped.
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
            // c2 gets ten times the follow count, so follow 50 gives "500" and c3 gives "50".
            priceOrTimeTxv.setText(getString(R.string.js).replace("c1", String.valueOf(offer.coins))
                    .replace("c2", String.valueOf(offer.follow * 10)).replace("c3", String.valueOf(offer.follow)));
            measuredPriceOrTimeTxv.setVisibility(View.GONE);
            monthTxv.setText(getString(R.string.k1) + " " + offer.coins);
            contentView.findViewById(R.id.qt).setVisibility(View.VISIBLE);
            View showTxv = contentView.findViewById(R.id.z6);
            showTxv.setOnClickListener(v -> onCoinOfferClick(media, offer, v));
        }

        // Height comes from the stored "SP_CONTENT_H" value, and it is 0 if that key was never
        // written.
        offerPopup = new PopupWindow(contentView, ScreenUtils.getScreenSize(getContext())[0],
                (Integer) SpUtils.get(getContext(), "SP_CONTENT_H", Integer.valueOf(0)), true);
        offerPopup.setOutsideTouchable(true);

        offerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        offerPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // A background is set so that outside touches dismiss the popup on older platform
        // versions.
        offerPopup.setBackgroundDrawable(new BitmapDrawable());
        if (!offerPopup.isShowing()) {
            offerPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Posted to the main thread because it builds and shows a dialog. The sheet is built once and
     * reused, so the platform check for R.id.sr runs only on first creation.
     */
    public void showAccountSheet() {
        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bottomSheetDialog == null) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.hm, null);
                    if ("Instagram".equals(AppDataManager.getInstance().getPlatform())) {
                        view.findViewById(R.id.sr).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.sr).setVisibility(View.VISIBLE);
                    }
                    view.findViewById(R.id.sr).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // The sheet is dismissed before the login screen starts. Tracking runs
                            // on a background thread so it does not delay the click.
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
                            // The logged-out flag and session clearing come before
                            // refreshUserInfo, so the refresh runs after the account state has
                            // been cleared.
                            AdConfig.loggedOut = true;
                            tikTokApp.logout();
                            InstagramSession.clear(getContext());
                            refreshUserInfo();
                            // This is posted as a plain String, so only subscribers that take a
                            // String receive it.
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
     * MAIN thread mode is required because the handler edits views inside the popup.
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
            // A coupon chosen while the big-sale popup is not showing is ignored entirely,
            // including couponId.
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
                        TextView heat = contentView.findViewById(R.id.i1);
                        if (icImg != null && icWhat != null && heat != null) {
                            heat.setTextColor(getResources().getColor(R.color.c6));
                            heat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // A "pcs" coupon shows its value as a fixed count.
                            if ("pcs".equals(couponInfo.getType())) {
                                heat.setText("+" + couponInfo.getValue());
                            } else if ("pct".equals(couponInfo.getType())) {
                                // A percentage coupon applies to the first positive amount and is
                                // truncated. For example, 250 follows at 15 gives 37.5, shown as
                                // "+37". If all amounts are 0 the text is left as it was, but the
                                // color and bold style still change.
                                double coef = couponInfo.getValue() / 100.0;
                                if (buyFollowAmount > 0) {
                                    heat.setText("+" + (int) (buyFollowAmount * coef));
                                } else if (buyLikeAmount > 0) {
                                    heat.setText("+" + (int) (buyLikeAmount * coef));
                                } else if (buyViewAmount > 0) {
                                    heat.setText("+" + (int) (buyViewAmount * coef));
                                } else if (buyCoinAmount > 0) {
                                    heat.setText("+" + (int) (buyCoinAmount * coef));
                                }
                            }
                            // The offer type must be non-null, since a switch on a null String
                            // throws NullPointerException.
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
                                    // Unknown types get the generic icon and a label picked by the
                                    // same amount priority as above. If every amount is 0 the
                                    // label is left unchanged.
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
     * With no thread mode this runs on the posting thread. Because it updates views directly, the
     * event has to be posted from the main thread.
     */
    @Subscribe
    public void coinChanged(ChangeCoinEvent changeCoinEvent) {
        if (changeCoinEvent == null) {
            return;
        }
        if ("coinChanged".equals(changeCoinEvent.getEvent())) {
            coinNum.setDuration(1500L);
            // The displayed balance is parsed after removing commas, so "12,345" becomes 12345.
            // Any other non-digit character makes Integer.valueOf throw NumberFormatException.
            int preCoins = TextUtils.isEmpty(coinNum.getText().toString()) ? 0
                    : Integer.valueOf(coinNum.getText().toString().replaceAll(",", ""));
            // This stays 0 when the event has no app settings, so the counter then animates down
            // to 0.
            int currCoins = 0;
            if (changeCoinEvent.getAppSettings() != null) {
                // The user is stored before coins are read, so other readers of AppDataManager see
                // the same balance the counter animates to.
                AppDataManager.getInstance().setUser(changeCoinEvent.getAppSettings().user);
                currCoins = changeCoinEvent.getAppSettings().user.coins;
                if (changeCoinEvent.isNeedRefreshMainTab()) {
                    initBuyView(changeCoinEvent.getAppSettings());
                    msgShowLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post("getBuyMsg");
                }
                hideLimitTimeView(changeCoinEvent.getAppSettings());
                // Limit-time offers load only on the change from level 0 to a positive level.
                // After that, later events never reload them, even if the list changes.
                if (changeCoinEvent.getAppSettings().offerTab != null && changeCoinEvent.getAppSettings().offerTab.getLimitTimeOfferList() != null
                        && changeCoinEvent.getAppSettings().offerTab.getLimitTimeOfferList().size() > 0
                        && level == 0 && changeCoinEvent.getAppSettings().level > 0) {
                    level = changeCoinEvent.getAppSettings().level;
                    // The existing list is cleared and refilled rather than replaced, so the same
                    // instance is kept.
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
            // This runs last and outside the settings check, so the counter animates on every
            // "coinChanged" event, over the 1500 ms set above.
            coinNum.animateNumber(preCoins, currCoins);
        }
    }

}
