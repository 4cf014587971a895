package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import com.lanravio.common.AppSession;
import com.lanravio.common.MyCommonApplication;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.LowLimitOffer;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.utils.track.TrackKeys;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {
    public boolean active;
    @BindView(R.id.g0)
    ConstraintLayout clTitle;
    private int counter;

    @BindView(R.id.tg)
    RelativeLayout limitLayout;
    CountDownTimer limitCountDownTimer;

    private PopupWindow offerPopup;

    private PopupWindow buyCoinFailPopup;

    private CountDownTimer retryTimer;
    private void showLowLimitOfferDialog(LowLimitOffer offer) {
        if (offer == null) {
            return;
        }
        // This returns before inflating anything if the fragment has no context or is no longer
        // added, because the Dialog needs a live context.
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

        // The dialog is fixed at 310 × 415 dp whatever its content size.
        if (lowLimitDialog.getWindow() != null && lowLimitDialog.getWindow().getAttributes() != null) {
            WindowManager.LayoutParams windowParams = lowLimitDialog.getWindow().getAttributes();
            windowParams.width = ScreenUtils.dp2px(310.0F);
            windowParams.height = ScreenUtils.dp2px(415.0F);
            lowLimitDialog.getWindow().setAttributes(windowParams);
        }
        // The countdown is stopped and released whenever the dialog goes away, whether by close,
        // buy or back. Otherwise it would keep ticking against a detached text view.
        lowLimitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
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
        // The badge shows the share taken off, while discount is the share paid. For example,
        // discount 70 shows "30%".
        int disCount = 100 - offer.getDiscount();
        bonus.setText(disCount + "%");
        String iap;
        // The displayed price prefers originalPrice and falls back to iap. The same value fills
        // the second slot of the description format.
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
                // (discount / 100), to 2 places, with BigDecimal rounding mode 4 (ROUND_HALF_UP).
                // For example, "$4.99" at discount 50 gives 9.98, which is shown as "$9.99". A
                // discount of 0 or a non-numeric iap throws inside this try, so the strike-through
                // price stays empty.
                String s = bigDecimal.divide(new BigDecimal(offer.getDiscount() / 100.0D), 2, 4).toString();
                // old price is shown with a .99 ending
                if (s.contains(".")) {
                    int i = s.indexOf(".");
                    String substring = s.substring(0, i);
                    s = "$" + substring + ".99";
                }
                original.setText(s);
                original.setPaintFlags(original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The computed value is written back so that the buy click passes the same old
                // price into the Offer.
                offer.setOldPrice(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("iap.tik.follow.tier18".equals(offer.getOfferId())){
            image.setImageResource(R.drawable.on);
            // For the tier18 offer, every show after the first adds 10 to buyFollow. The new value
            // is written back to the offer, so showing the same object again raises it 10 → 20 →
            // 30, and it stops once it is 30 or more.
            if(AppSession.offerShowCount>0&&offer.getBuyFollow()<30){
               int  buyFollow=offer.getBuyFollow()+10;
                offer.setBuyFollow(buyFollow);
            }
            itemText.setText(""+offer.getBuyFollow());
            // The description takes two %s arguments: the item count first, then the price.
            text.setText(String.format(offer.getDescription(), "" + offer.getBuyFollow(), iap));
        } else if (offer.getBuyFollow() > 0) {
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
        // tvTime. It is kept in retryTimer so the dismiss listener can cancel it.
        retryTimer = new LimitCountDownTimer(PostFragmentV6.this, offer.getLimitTime(), 1001L, tvTime);
        retryTimer.start();
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Null prices become "" before the Offer is built. This also changes the offer
                // passed in.
                if (offer.getOriginalPrice() == null) {
                    offer.setOriginalPrice("");
                }
                if (offer.getOldPrice() == null) {
                    offer.setOldPrice("");
                }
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
                // The purchase popup opens before the dialog closes. The analytics call is queued
                // on a background thread and does not delay either step.
                showOfferPopup(buyOffer, null);
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            jsonObject.put(TrackKeys.INSTANCE.getNameKey(), offer.getOfferId());
                            jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "BUY_LOW_LIMIT");
                            // getResources() throws once the fragment is detached. Because this
                            // runs on a background thread after the click, the catch below can
                            // drop the event.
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
        // offerShowCount goes up only when the dialog is really shown. The tier18 bump depends on
        // this, so the very first show never bumps.
        if (!lowLimitDialog.isShowing() && isAdded()) {
            lowLimitDialog.show();
            // This adds exactly one to the shared show counter.
            AppSession.offerShowCount = ++AppSession.offerShowCount;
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

                    // Unlike the click event, iap is not null-checked here. A missing or
                    // non-numeric price throws, and this show event is dropped.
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
     * A new popup is built on every call. The transparent background and outside-touchable setting
     * let a tap outside close it. Other popups are hidden first so only this one is on screen.
     */
    private void showBuyCoinFailPopup() {
        if (!this.isAdded() || this.getActivity() == null) {
            return;
        }
        View contentView = LayoutInflater.from(MyCommonApplication.getInstance()).inflate(R.layout.fg, null);
        buyCoinFailPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        buyCoinFailPopup.setOutsideTouchable(true);
        buyCoinFailPopup.setClippingEnabled(false);
        buyCoinFailPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        View btnClose = contentView.findViewById(R.id.eb);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                buyCoinFailPopup.dismiss();
                // Closing it posts "buyCoinFail" on the default EventBus.
                EventBus.getDefault().l("buyCoinFail");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        buyCoinFailPopup.setOnDismissListener(this::restoreBackground);
        if (!buyCoinFailPopup.isShowing()) {
            dimBackground();
            buyCoinFailPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * This does nothing when settings is null. It hides the banner only when settings exist but
     * carry no limitTimeViewOffer. The work is posted to the main thread because it touches views.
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
     * This builds one reward row. Subscription rows, where from contains "subscribe" but is not
     * "iap_subscribe", show a total. Other rows may show a bonus subtitle.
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
        if (from.contains("subscribe") && !from.equals("iap_subscribe")) {
            subScribeLayout.setVisibility(View.VISIBLE);
            // Like, view and comment subscriptions whose key starts with "Hight" are totalled per
            // post. For example, count 50 and posts 10 give "500 Likes". All other subscriptions
            // are totalled per day: count 100 and days 7 give "700 Followers" or "700 Coins".
            if ((from.contains("like") || from.contains("view") || from.contains("comment")) && key.startsWith("Hight")) {
                postLayout.setVisibility(View.VISIBLE);
                tvPostsValue.setText(posts + " posts");
                vIconDays.setVisibility(View.GONE);
                tvDays.setText("/New Post");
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

                int sumValue = count * days;
                if (key.contains("Coins")) {
                    sumLabel.setText(sumValue + " Coins");
                } else {
                    sumLabel.setText(sumValue + " Followers");
                }
            }

            tvDays.setVisibility(View.VISIBLE);
        } else {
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
        // The subtitle is hidden at bonus 100 or more and for limit or subscribe rows.
        if ((bonus >= 100 || from.contains("limit") || from.contains("subscribe"))) {
            tvDiscountSubTitle.setVisibility(View.GONE);
        } else {
            tvDiscountSubTitle.setVisibility(View.VISIBLE);
            // This uses integer division, so the result truncates. For example, bonus 80 and count
            // 1000 give +200, while bonus 70 and count 15 give +4.
            int result = (100 - bonus) * count / 100;
            tvDiscountSubTitle.setText("+" + result);
        }
        return view;
    }



    /**
     * Only the text between the first and second "." is kept, with "c2" replaced by v1. The
     * full-width "。" is used only when no ASCII dot is present. With no separator, or nothing
     * after it, the content is returned as is. For example, "Head.Get c2 likes" with 50 gives "Get
     * 50 likes".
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
     * This works like fillTemplateOne and also replaces "c3" with v2. "c2" is replaced first.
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
     * This works like fillTemplateTwo and also replaces "c4" with v3.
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
}
