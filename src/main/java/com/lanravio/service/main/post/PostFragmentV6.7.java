package com.lanravio.service.main.post;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.OrderCard;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.util.support.SupportHelper;
import com.lanravio.service.ins.Ins4Requests;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.account.HelpCenterActivity;
import com.lanravio.service.main.post.adapter.PostAdapter;
import com.lanravio.service.main.post.viewmodel.PostBuyViewModel;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {


    @BindView(R.id.a_0)
    TextView tvLike;

    @BindView(R.id.a9q)
    TextView tvFollower;


    @BindView(R.id.a0_)
    ViewPager prdViewPager;


    private PostAdapter adapter;

    @BindView(R.id.wb)
    RelativeLayout msgShowLayout;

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
    private CountDownTimer countDownTimer;
    private com.google.android.material.bottomsheet.a bottomSheetDialog;
    private List<Offer> limitTimeOffers;

    /**
     * Each event name is tested on its own, so one post runs at most the branch for its name.
     * Names not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(final String eventName) {
        if ("tiktokLoginSuccess".equals(eventName) || "tiktokLogOut".equals(eventName) || "updateTiktokInfo".equals(eventName) || "INS_LOGIN_SUCCESS".equals(eventName) ||"INS_USER_INFO_UPDATE".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        // Settings are cleared on TikTok logout only while the fragment is
                        // attached. The user info refresh below runs either way.
                        if ("tiktokLogOut".equals(eventName)) {
                            AppDataManager.getInstance().clear();
                        }
                    }
                    refreshUserInfo();
                    // Only an Instagram login triggers a post fetch, and only while attached.
                    if ("INS_LOGIN_SUCCESS".equals(eventName)){
                        if (getContext() != null){
                            Ins4Requests.INSTANCE.getInsPost(getContext(),insAccountManager.getCurrentInsId(),insAccountManager.getCurrentInsUserName(),null);
                        }
                    }
                }
            });
        }
        if ("to_sub_service".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The view may be unbound or the pager unfilled when this runs. An empty
                    // adapter leaves the current page alone.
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
        if ("ifNeedChange".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (LoginHelper.INSTANCE.isLogin()) {
                            return;
                        }
                        // Throws if the shown text is not a plain integer, such as an empty label.
                        // The catch then leaves both counters unchanged, because the like check
                        // below is never reached.
                        int curFollower = Integer.parseInt(tvFollower.getText().toString());
                        AppDataManager settings = AppDataManager.getInstance();
                        // Counts are only ever raised from settings, never lowered. This applies
                        // only while logged out.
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

        if ("UpdateViewPrice".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ViewOffer viewOffer = AppDataManager.getInstance().getViewOffer();
                    // A null or empty original price keeps whatever text the label already shows.
                    if (viewOffer != null && viewOffer.originalPrice != null && !TextUtils.isEmpty(viewOffer.originalPrice)) {
                        limitPriceTV.setText(viewOffer.originalPrice);
                    }

                }
            });
        }

        if ("UpdateLimitBannerPrice".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    AppDataManager settings = AppDataManager.getInstance();
                    if (null != settings.getOfferTabs()) {
                        List<Offer> offers = settings.getOfferTabs().getLimitTimeOfferList();
                        // Prices are merged only when both the fresh list and the displayed list
                        // are non-empty. Otherwise the adapter is not refreshed either.
                        if (null != offers && offers.size() > 0 && null != limitTimeOffers && limitTimeOffers.size() > 0) {
                            for (int i = 0; i < offers.size(); i++) {
                                for (int k = 0; k < limitTimeOffers.size(); k++) {
                                    String offerId = offers.get(i).getOfferId();
                                    String currentOfferId = limitTimeOffers.get(k).getOfferId();
                                    // A fresh offer with a null or empty original price is
                                    // skipped, so the price already shown is kept. The break
                                    // copies each fresh price onto the first displayed offer with
                                    // the same id only.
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

        if ("toLoginEvent".equals(eventName)) {
            toLogin();
        }

        if ("needShowBigSale".equals(eventName)) {
            try {

                int pager = AppDataManager.getInstance().getBigSaleIndex();
                // Index must lie in [0, page count). With three pages, a big sale index of 3 or -1
                // leaves the pager where it is.
                if(null!=prdViewPager && null!=prdViewPager.getAdapter() && pager>=0 && pager<prdViewPager.getAdapter().getCount() ){
                    prdViewPager.setCurrentItem(pager);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        if("GoGiftBuy".equals(eventName)){
            if (null != prdViewPager) {
                prdViewPager.setCurrentItem(0);
            }
        }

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
                // Removes the picked card from the list held in settings, by reference. When the
                // list is empty or null this event does nothing.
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
                        // Without an action URL the tap jumps to the popular tab at main index 0
                        // and sub index 0.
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
                                        // With fewer than two query parameters both indices stay
                                        // "0". A value that is not an integer makes parseInt throw
                                        // below, and the catch drops the jump entirely.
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


                        // Tracking runs off the main thread after navigation, whatever the URL
                        // did. Any failure building or sending the event is caught and only
                        // printed.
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
                // Slides down from 75 dp above its place while fading in, both over one second.
                TranslateAnimation start = new TranslateAnimation(0, 0, -ScreenUtils.dp2px(75), 0);
                start.setDuration(1000);
                AlphaAnimation anima = new AlphaAnimation(0, 1);
                anima.setDuration(1000);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(start);
                set.addAnimation(anima);
                msgShowLayout.startAnimation(set);
                // The delay counts from when the banner starts sliding in, so it includes the one
                // second entry animation. A buyMsgDelay of 2.5 gives 2500 ms, with 1.5 s fully
                // visible.
                msgShowLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msgShowLayout.setVisibility(View.GONE);
                        TranslateAnimation start = new TranslateAnimation(0, 0, 0, -ScreenUtils.dp2px(75));
                        start.setDuration(1000);
                        AlphaAnimation anima = new AlphaAnimation(1, 0);
                        anima.setDuration(1000);
                        AnimationSet set = new AnimationSet(true);
                        set.addAnimation(start);
                        set.addAnimation(anima);
                        msgShowLayout.startAnimation(set);
                    }
                }, (long) (settings.getBuyMsgDelay()*1000.0));
            }


        }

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

        if ("HIDE_CONTACT_DOT".equals(eventName)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (null != msgDot) {
                        msgDot.setVisibility(View.GONE);
                    }
                    // popupMsgDot is set only once the help popup has been opened. Until then only
                    // the main dot is hidden.
                    if (null != popupMsgDot) {
                        popupMsgDot.setVisibility(View.GONE);
                    }
                }
            });

        }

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


    private PopupWindow popupWindow;
    @BindView(R.id.nv)
    FrameLayout help;

    TikTokSessionNew tikTokSession;
    List<FeedTask.Media> mediaList;


    private PostBuyViewModel buyPresenter;

    private PaymentRequest paymentRequest;
    private int pendingCount;
    private String requestExtra;

    private ImageView popupMsgDot;
    /**
     * A new popup is built on every tap. It is focusable and outside-touchable, so a tap outside,
     * on its content or on either entry closes it.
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
        // Carries the unread contact dot from the page into the popup, so both show the same
        // state.
        if (null != msgDot && msgDot.getVisibility() == View.VISIBLE) {
            popupMsgDot.setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.nw).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentView.findViewById(R.id.r4).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Posting the event hides both dots through the handler above. It is only posted
                // while the popup dot is showing.
                if (null != popupMsgDot && popupMsgDot.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post("HIDE_CONTACT_DOT");
                }
                popupWindow.dismiss();
                try {
                    // Contact support opens only while the fragment is attached. A failure there
                    // is printed and tracking still runs.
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
                            // Country and device fields are added only when the app context is
                            // available. The page and value fields are always sent.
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





}
