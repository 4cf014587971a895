package com.lanravio.service.main.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.core.app.JobIntentService;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.CouponUseEvent;
import com.lanravio.service.entity.HtmlEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.post.adapter.PostAdapter;
import com.lanravio.service.main.post.viewmodel.PostBuyViewModel;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post tab screen: shows the coin balance and the offer pages, handles offer clicks and purchase
 * results, and receives its input mostly through EventBus subscriber methods.
 */
public class PostFragmentV6 extends BaseFragment{

    @BindView(R.id.coin_num)
    NumberAnimTextView coinNum;
    @BindView(R.id.prd_view_pager)
    ViewPager prdViewPager;

    @BindView(R.id.ll_coin_wrapper)
    LinearLayout llCoinWrapper;

    private PostAdapter adapter;
    private List<Offer> iapOffers;
    private AppSettingViewModel appSettingViewModel;
    private String pendingOfferType;
    private CountDownTimer retryTimer;
    private CountDownTimer countDownTimer;
    private int pendingCount;
    TikTokSessionNew tikTokSession;

    private List<String> languages;
    private String category;
    private PostBuyViewModel buyPresenter;
    private PaymentRequest paymentRequest;
    private FeedTask.Media media;
    private String buyType;

    private String offerId;
    CountDownTimer pendingTimer;

    private PopupWindow popupWindow;

    private String lastUserName;
    private int level;
    /**
     * Starts false and is only set to true by the login timeout fallback, so that fallback builds
     * its placeholder user at most once per fragment.
     */
    private boolean isBuying;
    private ItemClickNewEvent clickEvent;
    private List<String> accountList;
    private TabInfos tabInfos;

    /**
     * Runs both as an EventBus subscriber and directly from onActivityCreated with cached
     * settings, so it may run more than once. Null settings are ignored.
     */
    @Subscribe
    public void initViews(AppSettings appSettings) {

        if (appSettings == null) {
            return;
        }
        boolean isNewUser = appSettings.user.is_new;
        // Shared with the activity, so sibling fragments get the same PostBuyViewModel instance.
        buyPresenter = ViewModelProviders.of(getActivity())
                .get(PostBuyViewModel.class);
        if (appSettings != null) {
            languages = appSettings.tags;

            initBuyView(appSettings);

            coinNum.setText(String.valueOf(appSettings.user.coins));
        }

        level = appSettings.level;

        // Posted only after tags, the buy view, the coin text and the level are set, so listeners
        // can rely on them.
        EventBus.getDefault().post("homeInitFinish");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpEvent(MessageTabJumpEvent event) {
        // An event is ignored unless the pager has at least one page and the index falls inside
        // it.
        if (prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0 && event != null) {
            int tabIndex = event.tabIndex;
            if (tabIndex < prdViewPager.getAdapter().getCount() && tabIndex >= 0) {
                prdViewPager.setCurrentItem(tabIndex);
            }
        }
    }

    /**
     * Only acts on non-Instagram platforms and needs the TikTok session to have a user and stats.
     * Offer types other than "iap" and "coin" do nothing.
     */
    public void handleOffer(ViewOffer offer, boolean isCoin) {

            if (!LoginHelper.INSTANCE.isInstagram()) {
                // The category is the first tag, or "TikTok_Popular" when there are no tags. It is
                // kept in the field that is later sent with BuySuccessEvent.
                if (languages.isEmpty()) {
                    category = "TikTok_Popular";
                } else {
                    category = languages.get(0);
                }
                // This local media is not stored in the media field.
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
                    // A coin offer without an offer id opens the reward dialog instead of the
                    // offer popup.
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


    @Subscribe
    public void loginFailReason(HtmlEvent event) {
        if (event != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // getResources needs an attached fragment, so the country code is left out when
                // the fragment is detached.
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
     * EventBus hands this every String posted on the default bus, whatever its text. That includes
     * strings this fragment posts itself, and each one sets the guide flag again.
     */
    @Subscribe
    public void needGuide(String hasGuide) {
        SpUtils.put(getContext(), "hasGuideFree", Boolean.TRUE);
        MyApplication.hasGuideFree = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppSettings settings = AppDataManager.getInstance().getAppSettings();
        if (settings != null) {
            initViews(settings);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request 1018 are split by result code. 1011 reports a failed PayPal
        // purchase, and 1017 reloads the settings.
        if (requestCode == 1018 && resultCode == 1011) {
            EventBus.getDefault().post("PayPalBuyFail");
        }

        if (requestCode == 1018 && resultCode == 1017) {
            //刷新用户信息，app setting
            appSettingViewModel.refreshAppSetting();
        }

        // The purchase is confirmed with the server only for result code 0, when both
        // "originalJson" and "signature" are present and a paymentRequest was prepared earlier.
        // Otherwise the result is dropped without any message.
        if (requestCode == 1013) {

            if (resultCode == 0) {

                if (data != null && data.hasExtra("originalJson") && data.hasExtra("signature")) {
                    if (paymentRequest != null) {
                        paymentRequest.setData(data.getStringExtra("originalJson"));
                        paymentRequest.setSignature(data.getStringExtra("signature"));

                        RepositoryNewNew.getInstacne()
                                .googlePayCallBack(new Observer<BaseBean<String>>() {

                                    @Override
                                    public void OnSuccess(BaseBean<String> beans) {

                                        // Asks for the user info again first, so the new balance
                                        // can load while the success is tracked and the dialogs
                                        // open.
                                        EventBus.getDefault().post("startToReqUserInfo");
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("country_zip_code",
                                                    LocaleUtils.getCountryZipCode(getResources()));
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

                                        showBindEmailDialog(3);
                                        EventBus.getDefault().post("buyViews");

                                        // Sends the category and media fields as they are now.
                                        // Neither is set by the purchase flow shown here.
                                        EventBus.getDefault().post(new BuySuccessEvent(category, media));

                                    }

                                    @Override
                                    public void OnFail(String msg) {
                                        // When server confirmation fails, the buy popup is shown
                                        // again.
                                        showBuyPopup();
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



    @Subscribe
    public void onChildItemClick(ItemClickNewEvent event) {
        if (event == null) {
            return;
        }
        // Kept so later steps of the purchase flow can reach the clicked item.
        clickEvent = event;
        Offer orderItem = event.orderItem;
        // An offer is free if either isFree() is true or its type is "free".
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
                    // The price string loses its "$" before parsing, so "$4.99" gives an income of
                    // 4.99.
                    jsonObject.put("income", Double.valueOf(orderItem.getIap().replace("$", "")));
                }
                EventTracker.Instance.getInstance().trackClick(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TikTokAppNew tikTokApp = this.tikTokApp;
        // On TikTok, an app that exists but is not logged in sends the user to login. With no app,
        // the offer goes through unchecked.
        if (tikTokApp != null && !tikTokApp.isLogin() && !LoginHelper.INSTANCE.isInstagram()) {
            toLogin();

            return;
        }

        if (LoginHelper.INSTANCE.isInstagram()) {
            InstagramSession instagramSession = this.insAccountManager;
            // On Instagram, login is required only for free offers when the session has no access
            // cookie. Paid offers go ahead.
            if (instagramSession != null && !instagramSession.hasAccessCookie() && "free".equals(orderItem.getType())) {
                toLogin();
                return;
            }
        }

        purchaseOffer(orderItem, event.offerList);
    }

    @Subscribe
    public void onCouponEvent(CouponUseEvent event) {
        if (event == null) {
            return;
        }
        if (prdViewPager == null) {
            return;
        }

        try {
            // && binds tighter than ||, so a negative index always becomes 0. An index past the
            // last page becomes 0 only when the pager has an adapter.
            if (prdViewPager.getAdapter() != null && event.index >= prdViewPager.getAdapter().getCount() || event.index < 0) {
                event.index = 0;
            }

            prdViewPager.setCurrentItem(event.index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CountDownTimer loginTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_v6, container, false);
        ButterKnife.bind(this, view);

        tikTokSession = new TikTokSessionNew(AppContextHolder.AppContext.getContext());
        accountList = new ArrayList<>();

        // Tab names are copied in list order, so accountList stays empty when there are no tab
        // infos.
        tabInfos = AppDataManager.getInstance().getTabInfos();
        if (tabInfos != null && tabInfos.getTabInfoList() != null) {
            for (int i = 0; i < tabInfos.getTabInfoList()
                    .size(); i++) {
                accountList.add(tabInfos.getTabInfoList()
                        .get(i)
                        .getName());
            }
        }

        appSettingViewModel = ViewModelProviders.of(getActivity())
                .get(AppSettingViewModel.class);

        // Tied to this fragment's lifecycle, so updates stop when the fragment is destroyed.
        appSettingViewModel.getAppSettings()
                .observe(this, (settings) -> initViewsOnce(settings));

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
                // isBuying is read and written on that thread.
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (isBuying == false) {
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

                                TikTokAppNew tikTokApp = PostFragmentV6.this.tikTokApp;
                                if (tikTokApp != null) {
                                    tikTokApp.pubCloseProgress();
                                    PostFragmentV6.this.tikTokApp.pubCloseWebDialog();
                                }

                                TikTokUserInfoNew.UserInfo userInfo = new TikTokUserInfoNew.UserInfo();
                                TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                // A placeholder id taken from the current time, for example
                                // 1700000000000, so repeated fallbacks get different ids.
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
                                    // Job id 10 identifies this work to JobIntentService. The user
                                    // is passed under the key "TIKTOK" as a Serializable extra.
                                    JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
                                }

                                if (tikTokSession != null) {
                                    // Stored as a login that is not normal, and AdConfig is told
                                    // the same, before the success event goes out. Subscribers to
                                    // "tiktokLoginSuccess" therefore already see the placeholder
                                    // user.
                                    tikTokSession.putTikTokUserInfo(userInfo, false, false);
                                    tikTokSession.putIsLoginNormal(false);
                                    AdConfig.loginNormal = false;
                                    EventBus.getDefault().post("tiktokLoginSuccess");
                                    isBuying = true;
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because unregistering an object that EventBus never registered logs an error.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Timers are cancelled and set to null along with the view, so none of them can fire
        // against views that are gone.
        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer = null;
        }

        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }

        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }

    }
}
