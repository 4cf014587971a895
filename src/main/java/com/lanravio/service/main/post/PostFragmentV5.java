/*
 * Screen for buying follower, heart and weekly subscription packages for the signed-in account,
 * under a header with the profile and coin balance. Settings arrive through AppSettingViewModel:
 * the first non-null value builds the tabs through initViews, and later values go out as
 * ChangeCoinEvent to coinChanged, which animates the balance and rebuilds the tabs. An offer tap
 * arrives as ItemClickEvent and passes login, getIsSecret and balance checks in onChildItemClick
 * and processOrderItem. It then opens an offer popup whose pay button spends coins through
 * PostBuyViewModel or starts an in-app purchase. In-app purchases leave paymentRequest and
 * lastMedia set until the result reaches onPayResult or onActivityResult, which send the receipt
 * to the server; success posts "buyViews", and event then refreshes the settings, restarting the
 * cycle.
 */
package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.OrderItem;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.SubscribeOffer;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.data.bean.reponse.ViewLikeOffer;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.BuyViewRequest;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ChangePageEvent;
import com.lanravio.service.entity.GeneralEvent;
import com.lanravio.service.entity.ItemClickEvent;
import com.lanravio.service.entity.TabItemEntity;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.MainActivity;
import com.lanravio.service.main.account.QAActivity;
import com.lanravio.service.main.adapter.VideoSelectAdapter;
import com.lanravio.service.main.post.viewmodel.PostBuyViewModel;
import com.lanravio.service.notify.AlarmPayload;
import com.lanravio.service.notify.NotifyScheduler;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.util.CountFormatter;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.LinkUtils;
import com.lanravio.service.util.NativeAdManager;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.lanravio.service.widget.flycotab.listener.CustomTabEntity;
import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener;
import com.lanravio.service.widget.guide.GuideHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragmentV5 extends BaseFragment {
    @BindView(R.id.prd_view_pager)
    ViewPager2 prdViewPager;
    @BindView(R.id.tabLayout)
    CommonTabLayout tabLayout;
    @BindView(R.id.llCoinWrapper)
    LinearLayout llCoinWrapper;
    @BindView(R.id.coinNum)
    NumberAnimTextView coinNum;
    @BindView(R.id.user_icon)
    ImageView userIcon;
    @BindView(R.id.tv_follower)
    TextView tvFollower;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.llUserIcon)
    LinearLayout llUserIcon;
    @BindView(R.id.tv_videos)
    TextView tvVideos;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.user_info_layout)
    RelativeLayout userInfoLayout;
    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    @BindView(R.id.help)
    FrameLayout help;
    @BindView(R.id.llLoginTip)
    LinearLayout llLoginTip;
    @BindView(R.id.llLoginInfo)
    ConstraintLayout llLoginInfo;
    @BindView(R.id.rootLayout)
    LinearLayout rootLayout;
    @BindView(R.id.ivNavGold)
    ImageView ivNavGold;
    @BindView(R.id.cl_title)
    ConstraintLayout clTitle;

    @BindView(R.id.et_user_name)
    EditText etUserName;
    /**
     * Created in onCreateView. Its stored user info supplies the ids, names and counts put into
     * purchase requests and media objects.
     */
    TikTokSessionNew tiktokSession;
    /**
     * Shared with LoadVideosClickListener and both load timers, which overwrite it with the list
     * read from preferences under SP_USER_VIDEOS.
     */
    List<FeedTask.Media> userVideos;
    /**
     * True until the first non-null settings arrive. onSettingsLoaded uses it to run initViews
     * once and send later updates as ChangeCoinEvent instead.
     */
    private boolean awaitingSettings = true;
    /**
     * Built on the first rejected receipt in showPayPopup and reused after that.
     */
    private PopupWindow payPopup;

    /**
     * Created once and reused; each showing gives it a newly inflated content view.
     */
    private Dialog secretDialog;

    /**
     * Product tag sent with coin purchases and the free claim. buyOffer sets it from the first
     * settings tag, and payLikeOfferWithCoins sets a fixed value. BuySuccessEvent carries whatever
     * value it holds when the purchase succeeds.
     */
    private String productTag;

    /**
     * Built just before startPurchase. The result handlers fill in the receipt data and signature
     * and send it to the server. While it is null, incoming purchase results are not sent
     * anywhere.
     */
    private PaymentRequest paymentRequest;
    /**
     * The last offer tap, kept so that the retry button in the pay popup can run the same order
     * again through processOrderItem.
     */
    private ItemClickEvent itemClickEvent;
    /**
     * Set by the guide overlay listener and by a successful free claim; while true, needGuide
     * shows no guide.
     */
    public boolean guideShown = false;

    /**
     * Created once and reused; showFreeViewsDialog inflates new content into it on each call.
     */
    private Dialog freeViewsDialog;

    /**
     * Settings tags stored by initViews. buyOffer takes the first one as productTag, so it is null
     * until initViews has run.
     */
    private List<String> tagList;

    private String[] tabTitles;
    /**
     * Checked in onResume, where only the value "downWallet" triggers the ad callback.
     */
    private String pendingAction = "";
    /**
     * Passed into each BuyViewRequest built for in-app purchases in this class.
     */
    private String promoCode = "";
    /**
     * Replaced with a new window each time the follower popup opens. The back button and the coin
     * pay path dismiss the current window.
     */
    private PopupWindow followPopup;
    /**
     * Replaced with a new window each time the hearts popup opens; the coin pay path and the back
     * button dismiss it.
     */
    private PopupWindow likePopup;
    /**
     * Media for the pending in-app purchase, reported in BuySuccessEvent once the server accepts
     * the receipt.
     */
    private FeedTask.Media lastMedia;
    /**
     * Replaced each time the hearts popup opens. The like pay methods read the picked video from
     * it, and the load timers refill it after the user asks for videos.
     */
    VideoSelectAdapter mediaAdapter;
    /**
     * Tab entries handed to the tab bar; onCreateView fills it from default titles and setupTabs
     * rebuilds it from settings.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
    /**
     * The icon arrays are indexed by tab position, so the number of tabs must not exceed their
     * length of three.
     */
    private int[] tabUnselectedIcons = {R.mipmap.ap,
            R.mipmap.at,R.mipmap.bp};
    private int[] tabSelectedIcons = {R.mipmap.aq, R.mipmap.au,R.mipmap.bq};
    /**
     * Built on the first call to showLoginSheet and reused after that.
     */
    private BottomSheetDialog loginSheet = null;
    /**
     * Taps on the no-videos hint, counted by LoadVideosClickListener.
     */
    int clickCount = 0;
    /**
     * Long load timer in progress, if any. LongLoadTimer cancels it and sets it to null once
     * videos are found.
     */
    CountDownTimer loadTimer;
    /**
     * Offer pages in tab order. setupTabs clears and refills it together with tabTitleList and
     * tabEntities, so the three lists stay index-aligned.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitleList = new ArrayList<>();
    /**
     * Holds the window from the latest showBuyFailPopup call; each call creates a new one.
     */
    private PopupWindow coinFailPopup;
    /**
     * Activity-scoped, so settings are shared with other screens of the same activity.
     * refreshAppSetting results come back through the observer set in onCreateView.
     */
    private AppSettingViewModel settingViewModel;
    /**
     * Obtained in initViews. The coin purchase paths and the free claim call it, so they need
     * initViews to have run first.
     */
    private PostBuyViewModel buyViewModel;
    /**
     * Replaced with a new window each time the subscription popup opens.
     */
    private PopupWindow subscribePopup;
    private PopupWindow waitPopup;

    public PostFragmentV5() {
    }

    /**
     * Notice shown in place of the purchase flow when the session reports getIsSecret. The dialog
     * object is reused, but its content view and button listener are rebuilt on each call. It is
     * not cancelable, so back and outside taps do not close it; only its button does.
     */
    private void showSecretDialog() {
        if (secretDialog == null) {
            secretDialog = new Dialog(getContext());
        }
        Window dialogWindow = secretDialog.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width, with height fitted to the content.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        View commitView = LayoutInflater.from(getContext()).inflate(R.layout.hn, null);
        commitView.findViewById(R.id.zu).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                secretDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        secretDialog.setCancelable(false);
        secretDialog.setContentView(commitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (secretDialog != null) {
            secretDialog.show();
        }
    }

    /**
     * Schedules one local reminder a day ahead, guarded by the SP_IS_START_ALARM preference. The
     * flag is set after scheduling, so later calls, from either a successful or a failed free
     * claim, skip the whole block for as long as it stays set.
     */
    private void scheduleFreeViewsAlarm() {
        if (!(boolean) SpUtils.get(getContext(), "SP_IS_START_ALARM", false)) {
            Map<Integer, AlarmPayload> alarmMap = new HashMap<>();
            List<Long> pendingIds = new ArrayList<>();
            // 24 * 3600 * 1000 is 86,400,000 ms, one day. That product fits in an int, well below
            // 2,147,483,647, and is widened to long when added to the current time.
            pendingIds.add(System.currentTimeMillis() + 24 * 3600 * 1000);
            AlarmPayload alarm = new AlarmPayload();
            // The reminder targets the class of the hosting activity, taken at call time, so
            // getActivity must not be null here.
            alarm.targetActivity = getActivity().getClass();
            alarm.notifyId = 17895697;
            alarm.pendingIds = pendingIds;
            alarm.repeatType = R.mipmap.icon_tikfame;
            alarm.title = "Get More Followers Today";
            alarm.message = "free followers already delivered, get more followers";
            alarm.url = "free followers already delivered, get more followers";

            alarmMap.put(0, alarm);
            NotifyScheduler.schedule(getContext(), alarmMap, 100);
            // Resets SP_LOCAL_NOTIFY_STATE to false, then sets the flag that guards this block.
            SpUtils.put(getContext(), "SP_LOCAL_NOTIFY_STATE", false);
            SpUtils.put(getContext(), "SP_IS_START_ALARM", true);
        }
    }

    /**
     * Dialog for the free follower package. buyOffer opens it for a coin offer whose offer_id is
     * empty. Claiming dismisses the dialog first, then calls claimFreeOffer. Both success and
     * failure schedule the reminder alarm and post "buyViews", so listeners refresh either way.
     * The lower area shows either the custom banner from settings or a native ad.
     */
    private void showFreeViewsDialog(final FeedTask.Media media) {

        // The same dialog object is reused, but the content view below is inflated anew on each
        // call, and setContentView replaces the previous one.
        if (freeViewsDialog == null) {
            freeViewsDialog = new Dialog(getContext());
        }
        Window dialogWindow = freeViewsDialog.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // The message is built as HTML so one figure can be coloured. The figures 0, 15 and 5 are
        // fixed text, not read from the offer.
        View commitView = LayoutInflater.from(getContext()).inflate(R.layout.b1, null);
        ((TextView) commitView.findViewById(R.id.content)).setText(Html.fromHtml(getString(R.string.ni) + " 0 "
                + getString(R.string.nj) + " <font color='#155DFF'>15 " + getString(R.string.nm) + " </font> " + getString(R.string.no) + " 5 " + getString(R.string.nq)));
        // This button only closes the dialog; nothing is claimed.
        commitView.findViewById(R.id.g_).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                freeViewsDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        commitView.findViewById(R.id.zu).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Dismissed before the request is sent, so the button cannot be tapped again while
                // the claim is in flight.
                freeViewsDialog.dismiss();
                buyViewModel.claimFreeOffer(new Observer<BaseBean<String>>() {
                    @Override
                    public void OnCompleted() {

                    }

                    @Override
                    public void OnDisposable(Disposable d) {

                    }

                    @Override
                    public void OnSuccess(BaseBean<String> t) {
                        // Marking the guide as shown stops needGuide from opening the free-package
                        // guide after a claim.
                        guideShown = true;
                        // The settings refresh runs on a background thread. Its result reaches
                        // onSettingsLoaded through the observer, not through this callback.
                        ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                settingViewModel.refreshAppSetting();
                            }
                        });
                        // Read, then stored pre-incremented, so the saved value is the new total:
                        // a first claim stores 1.
                        int count = (int) SpUtils.get(getContext(), "SP_BUY_VIEW_COUNT", 0);
                        SpUtils.put(getContext(), "SP_BUY_VIEW_COUNT", ++count);
                        scheduleFreeViewsAlarm();
                        EventBus.getDefault().post("freeViewsSuccess");
                        EventBus.getDefault().post("buyViews");
                        // productTag here is the value buyOffer set just before this dialog
                        // opened.
                        EventBus.getDefault().post(new BuySuccessEvent(productTag, media));

                    }

                    @Override
                    public void OnFail(String msg) {
                        scheduleFreeViewsAlarm();
                        DialogUtils.showMessageDialog(getContext(), msg, "OK");
                        EventBus.getDefault().post("buyCoinFail");
                        EventBus.getDefault().post("buyViews");
                    }
                }, "tiktok_app", productTag, media, tiktokSession.getUserInfo().getUser().getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SimpleDraweeView coverImage = commitView.findViewById(R.id.iv_cover);
        NativeAdLayout nativeAdLayout = commitView.findViewById(R.id.native_ad_container);
        AdOptionsView adOptionsView;
        NativeAd nativeAd;
        // A null banner object, or one whose getCustomBanner is false, falls back to the native
        // ad.
        if (AppDataManager.getInstance().getBanner() != null && AppDataManager.getInstance().getBanner().getCustomBanner()) {
            coverImage.setVisibility(View.VISIBLE);
            nativeAdLayout.setVisibility(View.GONE);
            // The dialog width is known only after layout, so the banner is sized in a
            // global-layout listener. The listener removes itself once the size is set, because
            // setting it lays the dialog out again. For example, a 1080 px dialog minus 30 dp at
            // density 3 (90 px) gives 990 x 330.
            commitView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Banner spans the dialog width minus margins, at a 3:1 ratio
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                    lp.width = commitView.getWidth() - ScreenUtils.dp2px(30.0F);
                    lp.height = lp.width / 3;
                    lp.gravity = Gravity.CENTER;
                    coverImage.setLayoutParams(lp);
                    commitView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // The cover is loaded now, but the click URL is read from AppDataManager again on each
            // tap, so it reflects the banner at tap time.
            coverImage.setImageURI(AppDataManager.getInstance().getBanner().getCoverUrl());
            coverImage.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    String clickUrl = AppDataManager.getInstance().getBanner().getClickUrl();
                    LinkUtils.openLink(getContext(), clickUrl);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            coverImage.setVisibility(View.GONE);
            nativeAdLayout.setVisibility(View.VISIBLE);
            nativeAd = NativeAdManager.Companion.getInstance().getNativeAd();
            if (nativeAd == null) {
                nativeAd = NativeAdManager.Companion.getInstance().getNativeAd();
            }
            if (nativeAd != null) {
                // Detaches the ad from views left from any earlier showing before it is bound to
                // the newly inflated card.
                nativeAd.unregisterView();
                nativeAdLayout.setVisibility(View.VISIBLE);
                // Inflated without attaching (false), then added by hand, so the card takes the
                // container's layout parameters.
                CardView adView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.by, nativeAdLayout, false);
                nativeAdLayout.addView(adView);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                adChoicesContainer.removeAllViews();
                // The choices container was cleared just above, so the options view is its only
                // child at index 0.
                adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
                adChoicesContainer.addView(adOptionsView, 0);
                MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                // The media height keeps a 1.91:1 ratio against the screen width less 40 dp. For a
                // 1080 px screen at density 3, that is 1080 - 120 = 960 px across and 960 / 1.91 =
                // 502 px high after truncation.
                int width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(40.0F);
                int height = (int) (width / 1.91f);
                // Only the height comes from the calculation above; the width stays whatever the
                // layout gave the media view.
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(nativeAdMedia.getLayoutParams().width, height);
                nativeAdMedia.setLayoutParams(adParams);
                ArrayList<View> clickableViews = new ArrayList<>();
                // getAdClickMode decides which parts of the card respond to taps, from every part
                // for "all" down to the button alone for "b". A value not listed leaves the list
                // empty.
                String clickMode = getAdClickMode();
                switch (clickMode) {
                    case "all":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(sponsoredLabel);
                        clickableViews.add(nativeAdSocialContext);
                        break;
                    case "bt":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        break;
                    case "b":
                        clickableViews.add(nativeAdCallToAction);
                        break;
                    case "bti":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdIcon);
                        break;
                }

                // Binds the ad to the card, media view and icon, with clickableViews limiting
                // where taps count.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }
        }
        freeViewsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Not cancelable, so back presses and outside taps leave it open; only its two buttons
        // close it.
        freeViewsDialog.setCancelable(false);
        freeViewsDialog.setContentView(commitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (freeViewsDialog != null) {
            freeViewsDialog.show();
        }
    }

    /**
     * Dropdown menu anchored under the help button. One entry opens QAActivity and the
     * other opens an email chooser. Tapping the popup body closes it.
     */
    @OnClick({R.id.help})
    public void helpPop() {
        View helpView = LayoutInflater.from(getActivity()).inflate(R.layout.h1, null);
        // Created focusable (last argument true), so it takes key events and the back key closes
        // it; with outside touch on, a tap elsewhere closes it too.
        PopupWindow helpPopup = new PopupWindow(helpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A tap on the popup body outside the two entries just closes it.
        helpView.setOnClickListener(v -> {
            helpPopup.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        helpView.findViewById(R.id.nw).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                helpPopup.dismiss();
                startActivity(new Intent(getActivity(), QAActivity.class));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        helpView.findViewById(R.id.r4).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                helpPopup.dismiss();
                String[] email = {"support@app.example"};


                Intent intent = new Intent(Intent.ACTION_SEND); // 启动系统方法
                intent.setType("plain/text"); // 设置类型
                intent.putExtra(Intent.EXTRA_EMAIL, email); // 邮件发送地址
                intent.putExtra(Intent.EXTRA_CC, email); // 抄送地址
                intent.putExtra(Intent.EXTRA_SUBJECT, "Purchase Feedback"); // 主题
                // Prefills the body with the device id and package name, leaving the user's own
                // text to follow the last line.
                intent.putExtra(Intent.EXTRA_TEXT, "DeviceId:" + DeviceUtils.getDeviceId(getContext()) + "\nPackageName:" + MyCommonApplication.getInstance().getPackageName() + "\n" + "Your FeedBack:\n"); // 邮件内容
                // A chooser lets the user pick the mail app each time rather than using a default.
                startActivity(Intent.createChooser(intent, "Please select a mail application"));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        helpPopup.setOutsideTouchable(true);
        helpPopup.showAsDropDown(help);
    }

    @Override
    protected void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId) {
        super.onPayResult(requestCode, data, price, orderId, offerId);
        if (data == null || !data.hasExtra("originalJson") || !data.hasExtra("signature")) return;
        if (paymentRequest != null) {
            // The receipt fields are written into the prepared request object itself before it is
            // sent.
            paymentRequest.setData(data.getStringExtra("originalJson"));
            paymentRequest.setSignature(data.getStringExtra("signature"));
            RepositoryNewNew.getInstacne().googlePayCallBack(new Observer<BaseBean<String>>() {
                @Override
                public void OnSuccess(BaseBean<String> t) {
                    showEmailDialog();
                    EventBus.getDefault().post("buyViews");
                    EventBus.getDefault().post(new BuySuccessEvent(productTag, lastMedia));
                }

                @Override
                public void OnFail(String msg) {
                    showPayPopup();
                }

                @Override
                public void OnCompleted() {

                }

                @Override
                public void OnDisposable(Disposable d) {

                }
            }, paymentRequest);
        }

    }


    /**
     * Builds the follower offer sheet from the shared offer layout, with only the follower section
     * visible, and wires the pay button by offer type. "iap" starts an in-app purchase, and any
     * other type pays with coins. The window spans the screen width and takes its height from the
     * SP_CONTENT_H preference, 0 if nothing was stored.
     */
    public void showFollowOfferPopup(ViewOffer offer, FeedTask.Media m) {
        View followView = LayoutInflater.from(getContext()).inflate(R.layout.hr, null);
        followView.findViewById(R.id.ma).setVisibility(View.VISIBLE);
        followView.findViewById(R.id.ns).setVisibility(View.GONE);
        followView.findViewById(R.id.a5h).setVisibility(View.GONE);
        ConstraintLayout cldvEnableCoin = followView.findViewById(R.id.ru);
        ConstraintLayout cldvEnableIap = followView.findViewById(R.id.rw);
        TextView tvTipEnableCoin = followView.findViewById(R.id.rt);
        TextView tvTipEnableIap = followView.findViewById(R.id.rv);
        TextView payViewCountText = followView.findViewById(R.id.m0);
        payViewCountText.setText("+" + String.valueOf(offer.follow));
        TextView payCoins = followView.findViewById(R.id.z7);
        LinearLayout tipIapLayout = followView.findViewById(R.id.fb);
        SmoothCheckBox checkBox = followView.findViewById(R.id.n4);
        // The checkbox is checked again on every tap, so it always stays checked.
        checkBox.setChecked(true, true);
        checkBox.setOnClickListener(v -> {
            checkBox.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        followView.findViewById(R.id.back).setOnClickListener(v -> dismissFollowPopup(v));
        if ("iap".equals(offer.type)) {
            tipIapLayout.setVisibility(View.VISIBLE);
            cldvEnableCoin.setVisibility(View.VISIBLE);
            cldvEnableIap.setVisibility(View.GONE);
            tvTipEnableCoin.setVisibility(View.VISIBLE);
            tvTipEnableCoin.setText("It will cost you " + offer.iap + ". Your TikTok profile will keep being fed to our active users in the App until you get "
                    + offer.follow + " followers. We will refill for you if the users unfollow you in 7 days.");
            tvTipEnableIap.setVisibility(View.GONE);
            // originalPrice, when present, replaces the iap price on the button only. The
            // description above still shows offer.iap.
            if (!TextUtils.isEmpty(offer.originalPrice)) {
                payCoins.setText("Pay " + offer.originalPrice);
            } else {
                payCoins.setText("Pay " + offer.iap);
            }
            followView.findViewById(R.id.qt).setVisibility(View.GONE);
            followView.findViewById(R.id.z6).setOnClickListener(v -> payFollowOfferWithIap(offer, m, v));
        } else {
            tipIapLayout.setVisibility(View.GONE);
            cldvEnableCoin.setVisibility(View.VISIBLE);
            cldvEnableIap.setVisibility(View.GONE);
            tvTipEnableCoin.setVisibility(View.VISIBLE);
            // The audience figure is ten times the follower count: an offer of 100 followers reads
            // as 1000 real users.
            tvTipEnableCoin.setText("It will cost you " + offer.coins + " coins. We will show your post to " +
                    offer.follow * 10 + " real users. You will get about " + offer.follow + " new followers.");
            tvTipEnableIap.setVisibility(View.GONE);
            payCoins.setText("Pay " + offer.coins);
            followView.findViewById(R.id.qt).setVisibility(View.VISIBLE);

            followView.findViewById(R.id.z6).setOnClickListener(v -> payFollowOfferWithCoins(m, offer, v));
        }
        // The stored height is cast to Integer, so SP_CONTENT_H must hold an int value.
        followPopup = new PopupWindow(followView, ScreenUtils.getScreenSize(getContext())[0], (Integer) SpUtils.get(getContext(), "SP_CONTENT_H", 0), true);
        followPopup.setOutsideTouchable(true);
        followPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        followPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // A background drawable is set because older Android versions only close a popup on
        // outside touch when it has one.
        followPopup.setBackgroundDrawable(new BitmapDrawable());
        if (!followPopup.isShowing())
            // 显示窗口，其中：
            // 第1个参数是父控件
            // 第2个参数是弹窗的相对父控件的位置,这里是居中显示
            // 第3和第4个参数是相对于父控件的位置（设置x，y偏移）
            followPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
    }

    @SensorsDataInstrumented
    private void payFollowOfferWithCoins(FeedTask.Media m, ViewOffer offer, View v) {
        followPopup.dismiss();
        buyViewModel.buyWithCoins(new Observer<BaseBean<String>>() {
            @Override
            public void OnCompleted() {

            }

            @Override
            public void OnDisposable(Disposable d) {

            }

            @Override
            public void OnSuccess(BaseBean<String> t) {
                // showPurchaseResult shows nothing for a null or empty message, so the success
                // dialog appears only when the server returns text.
                showPurchaseResult(t.getData());
                int count = (int) SpUtils.get(getContext(), "SP_BUY_VIEW_COUNT", 0);
                SpUtils.put(getActivity(), "SP_BUY_VIEW_COUNT", ++count);
                EventBus.getDefault().post("buyViews");
                EventBus.getDefault().post(new BuySuccessEvent(productTag, m));
                // A JSONException only skips the tracking call; the purchase handling above has
                // already run by then.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                    jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                    jsonObject.put("prd_type", "Followers");
                    jsonObject.put("buy_type", offer.type);
                    jsonObject.put("offer_id", offer.offer_id);
                    jsonObject.put("buy_result", "SUCCESS");
                    EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String msg) {
                showBuyFailPopup();
            }
        }, offer.offer_id, "tiktok_app", productTag, m, tiktokSession.getUserInfo().getUser().getId(), null);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void payFollowOfferWithIap(ViewOffer offer, FeedTask.Media m, View v) {
        BuyViewRequest req = new BuyViewRequest(offer.offer_id, "tiktok_app", "TikTok_Popular", m, promoCode);
        paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), offer.offer_id, req);
        lastMedia = m;
        startPurchase(offer.offer_id, "OFFER_TYPE_VIEWS", offer.iap);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void dismissFollowPopup(View v) {
        followPopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1018 && resultCode == 1011) {
            EventBus.getDefault().post("PayPalBuyFail");
        }
        if (requestCode == 1018 && resultCode == 1017) {
            settingViewModel.refreshAppSetting();
        }
        if (requestCode == 1013 && resultCode == 0) {
            // The wait popup closes before the receipt checks, so it also closes when the result
            // carries no receipt.
            if (waitPopup != null) {
                waitPopup.dismiss();
            }
            if (data == null || !data.hasExtra("originalJson") || !data.hasExtra("signature")) return;
            if (paymentRequest != null) {
                paymentRequest.setData(data.getStringExtra("originalJson"));
                paymentRequest.setSignature(data.getStringExtra("signature"));
                RepositoryNewNew.getInstacne().googlePayCallBack(new Observer<BaseBean<String>>() {
                    @Override
                    public void OnSuccess(BaseBean<String> t) {
                        showEmailDialog();
                        EventBus.getDefault().post("buyViews");
                        EventBus.getDefault().post(new BuySuccessEvent(productTag, lastMedia));
                    }

                    @Override
                    public void OnFail(String msg) {
                        showPayPopup();
                    }

                    @Override
                    public void OnCompleted() {

                    }

                    @Override
                    public void OnDisposable(Disposable d) {

                    }
                }, paymentRequest);
            }
        }

    }

    /**
     * Full-screen popup shown when the server rejects a receipt. It is built once and reused. Its
     * button restores the background, closes the popup and runs processOrderItem again for the
     * last ItemClickEvent, so the same offer can be bought again straight away.
     */
    private void showPayPopup() {
        if (payPopup == null) {
            View payView = LayoutInflater.from(getContext()).inflate(R.layout.b0, null);
            payPopup = new PopupWindow(payView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            payPopup.setOutsideTouchable(false);
            payPopup.setClippingEnabled(false);
            payView.setBackgroundDrawable(null);
            payView.findViewById(R.id.zu).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    restoreBackground();
                    if (payPopup != null) {
                        payPopup.dismiss();
                    }
                    if (itemClickEvent != null) {
                        if (itemClickEvent.orderItem != null) {
                            processOrderItem(itemClickEvent.orderItem);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // Reattached on every call. Closing the popup by any means undoes the dimBackground call
        // made just before it was shown.
        payPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground();
            }
        });
        // Dims only when the popup is not already showing, so each dim is paired with one restore
        // on dismiss.
        if (!payPopup.isShowing()) {
            dimBackground();
            payPopup.showAtLocation(tvLike, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Creates a new popup on each call and stores it in coinFailPopup. Its button posts
     * "buyCoinFail" for other subscribers. Dismissing it by any means restores the background
     * dimmed here.
     */
    private void showBuyFailPopup() {
        View failView = LayoutInflater.from(MyCommonApplication.getInstance()).inflate(R.layout.fg, null);
        coinFailPopup = new PopupWindow(failView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        coinFailPopup.setOutsideTouchable(true);
        coinFailPopup.setClippingEnabled(false);
        coinFailPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        failView.findViewById(R.id.eb).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                coinFailPopup.dismiss();
                EventBus.getDefault().post("buyCoinFail");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        coinFailPopup.setOnDismissListener(this::restoreBackground);
        dimBackground();
        if (!coinFailPopup.isShowing()) coinFailPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the server's message after a coin purchase, or nothing for a null or empty message.
     * Each call builds a new non-cancelable dialog that only its button closes.
     */
    private void showPurchaseResult(String s) {
        if (s == null || TextUtils.isEmpty(s)) return;
        Dialog purchaseDialog = new Dialog(getContext());
        Window dialogWindow = purchaseDialog.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        View commitView = LayoutInflater.from(getContext()).inflate(R.layout.hd, null);
        ((TextView) commitView.findViewById(R.id.content)).setText(s);
        commitView.findViewById(R.id.eh).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (purchaseDialog != null) {
                    purchaseDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        purchaseDialog.setContentView(commitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        purchaseDialog.setCancelable(false);
        purchaseDialog.show();
    }

    @SensorsDataInstrumented
    private void payLikeOfferWithIap(ViewLikeOffer offer, View v) {
        if (mediaAdapter != null && mediaAdapter.getSelectedMedia() != null) {
            FeedTask.Media m = mediaAdapter.getSelectedMedia();
            m.setUser_id(tiktokSession.getUserInfo().getUser().getId());
            BuyViewRequest req = new BuyViewRequest(offer.offer_id, "tiktok_like", "TikTok_Popular", m, promoCode);
            paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), offer.offer_id, req);
            lastMedia = m;
            startPurchase(offer.offer_id, "OFFER_TYPE_LIKE", offer.iap);
        } else {
            ToastUtils.showLong(getString(R.string.m5));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Follows a verified in-app purchase unless ifBindEmail says otherwise. The stored
     * email is pre-filled when settings report a bound email. The binding request is sent only
     * when the input differs from the stored email. The dialog closes once the input is valid,
     * without waiting for the server.
     */
    private void showEmailDialog() {
        if (ifBindEmail()) return;
        Dialog emailDialog = new Dialog(getContext());
        Window dialogWindow = emailDialog.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        View bindEmailView = LayoutInflater.from(getContext()).inflate(R.layout.b2, null);
        EditText etEmail = bindEmailView.findViewById(R.id.kh);
        String email = SpUtils.getString(getContext(), "SP_USER_EMAIL", "");
        if (AppDataManager.getInstance().shouldFillEmail() && !TextUtils.isEmpty(email)) {
            etEmail.setText(email);
            etEmail.setSelection(etEmail.getText().length(), etEmail.getText().length());
        }
        bindEmailView.findViewById(R.id.e_).setOnClickListener(new View.OnClickListener() {
            // Runs on a background thread. On success it stores the new email and posts the
            // confirmation dialog to the main thread. On failure it shows the server message as a
            // toast.
            private void sendEmailBinding(String email) {
                RepositoryNewNew.getInstacne().bindEmail(new Observer<BaseBean<String>>() {
                    @Override
                    public void OnSuccess(BaseBean<String> t) {
                        SpUtils.put(getContext(), "SP_USER_EMAIL", email);
                        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showEmailSentDialog();
                            }
                        });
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
                }, email);
            }

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                String input = etEmail.getText().toString();
                // Empty input, or input that fails EmailValidator, keeps the dialog open and shows
                // a toast.
                if (TextUtils.isEmpty(input) || !EmailValidator.isValid(input)) {
                    ToastUtils.show(getString(R.string.dc));
                } else {
                    if (!input.equals(email)) {
                        ThreadHelper.ThreadPool.runOnBackground(() -> sendEmailBinding(input));
                    }
                    emailDialog.dismiss();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        emailDialog.setContentView(bindEmailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emailDialog.setCancelable(false);
        emailDialog.show();
    }

    /**
     * Confirmation shown after the server accepts a new email; full screen and not cancelable, so
     * only its button closes it. sendEmailBinding calls it on the main thread.
     */
    private void showEmailSentDialog() {
        Dialog emailDialog = new Dialog(getContext());
        Window dialogWindow = emailDialog.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        View bindEmailView = LayoutInflater.from(getContext()).inflate(R.layout.ax, null);
        bindEmailView.findViewById(R.id.e_).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        emailDialog.setContentView(bindEmailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emailDialog.setCancelable(false);
        emailDialog.show();
    }

    @SensorsDataInstrumented
    private void payLikeOfferWithCoins(ViewLikeOffer offer, View v) {

        if (mediaAdapter != null && mediaAdapter.getSelectedMedia() != null) {
            likePopup.dismiss();
            FeedTask.Media m = mediaAdapter.getSelectedMedia();
            m.setUser_id(tiktokSession.getUserInfo().getUser().getId());
            productTag = "TikTok_Popular";
            buyViewModel.buyWithCoins(new Observer<BaseBean<String>>() {
                @Override
                public void OnCompleted() {

                }

                @Override
                public void OnDisposable(Disposable d) {

                }

                @Override
                public void OnSuccess(BaseBean<String> t) {
                    showPurchaseResult(t.getData());
                    EventBus.getDefault().post("buyViews");
                    EventBus.getDefault().post(new BuySuccessEvent(productTag, m));
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                        jsonObject.put("prd_type", "Hearts");
                        jsonObject.put("buy_type", offer.type);
                        jsonObject.put("offer_id", offer.offer_id);
                        jsonObject.put("buy_result", "SUCCESS");
                        EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFail(String msg) {
                    showBuyFailPopup();
                }
            }, offer.offer_id, "tiktok_like", productTag, m, tiktokSession.getUserInfo().getUser().getId(), null);
        } else {
            ToastUtils.showLong(getString(R.string.m5));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void dismissLikePopup(View v) {
        likePopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Bound to the avatar and the login area. Logged-out users go to the login screen, and
     * logged-in users get the account sheet.
     */
    @OnClick({R.id.llUserIcon, R.id.layoutLogin})
    public void toLogin() {
        if (!tikTokApp.isLogin()) {
            startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
        } else {
            showLoginSheet();
        }

    }

    /**
     * Posted to the main thread, so any thread can call it. The sheet is built on the first call
     * and reused. Its entries open the login screen again, log out and refresh the header through
     * refreshUserInfo, or just close.
     */
    public void showLoginSheet() {
        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (loginSheet == null) {
                    View sheet = LayoutInflater.from(getContext()).inflate(R.layout.hm, null);
                    sheet.findViewById(R.id.sr).setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            loginSheet.dismiss();
                            startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    sheet.findViewById(R.id.sn).setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            loginSheet.dismiss();
                            tikTokApp.logout();
                            refreshUserInfo();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    sheet.findViewById(R.id.zs).setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            loginSheet.dismiss();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    loginSheet = new BottomSheetDialog(getContext(), R.style.en);
                    loginSheet.setContentView(sheet);
                    loginSheet.setCancelable(true);
                }
                loginSheet.show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.en, container, false);
        // Binding comes first, because everything below that touches an @BindView field, such as
        // llCoinWrapper, needs it done.
        ButterKnife.bind(this, root);
        tiktokSession = new TikTokSessionNew(getContext());
        tabTitles = getResources().getStringArray(R.array.b);
        settingViewModel = ViewModelProviders.of(getActivity()).get(AppSettingViewModel.class);
        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        settingViewModel.getAppSettings().observe(this, settings -> onSettingsLoaded(settings));

        tabEntities.clear();
        // Indexes the icon arrays by title position, so the string array must not hold more titles
        // than there are icons.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabItemEntity(tabTitles[i], tabSelectedIcons[i], tabUnselectedIcons[i]));
        }

        llCoinWrapper.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                openActivity(CoinBuyActivity.class);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return root;
    }

    /**
     * The first non-null settings build the screen. Each later one goes out as ChangeCoinEvent,
     * which coinChanged uses to animate the balance and rebuild the tabs. A null value changes
     * nothing.
     */
    private void onSettingsLoaded(AppSettings settings) {
        if (settings != null && awaitingSettings) {
            awaitingSettings = false;
            initViews(settings);
        } else if (settings != null) {
            EventBus.getDefault().post(new ChangeCoinEvent("coinChanged", settings, false));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pendingAction) && "downWallet".equals(pendingAction)) {
            RepositoryNewNew.getInstacne().customAdCallback(new Observer<BaseBean<String>>() {
                @Override
                public void OnSuccess(BaseBean<String> t) {
                    settingViewModel.refreshAppSetting();
                }

                @Override
                public void OnCompleted() {

                }

                @Override
                public void OnDisposable(Disposable d) {

                }

                @Override
                public void OnFail(String msg) {

                }
            }, "120");
        }
        refreshUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = etUserName.getText().toString().trim();
                    // replace removes every "@", not just a leading one: "@@abc" becomes "abc".
                    if (name.startsWith("@")) {
                        name = name.replace("@", "");
                    }
                    // Blank input, or input that was only "@", ends up empty here and is rejected
                    // with a toast.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showLong(getString(R.string.di));
                        // Returning true marks the action handled, so the field keeps focus for a
                        // correction.
                        return true;
                    }
                    // Callbacks may arrive off the main thread, so UI work is posted with
                    // runOnMain.
                    tikTokApp.loginNewV2(getActivity().getApplicationContext(), name, new TikTokAppNew.OnLoginCallV2() {
                        @Override
                        public void onFail(String msg) {
                            ThreadHelper.ThreadPool.runOnMain(() -> {
                                etUserName.setText("");
                                ToastUtils.show(getString(R.string.io));
                            });
                        }

                        @Override
                        public void onSuccess(TikTokUserInfoNew.UserInfo info, WebView webView) {
                            // Video loading reuses the WebView from the login and runs on the main
                            // thread, where WebView calls must run.
                            ThreadHelper.ThreadPool.runOnMain(() -> tikTokApp.getUserVideoV2(webView, AppContextHolder.AppContext.getContext(), info.getUser().getUniqueId()));
                            ThreadHelper.ThreadPool.runOnMain(() -> etUserName.setText(""));
                            // The login success event also reaches event, which refreshes the
                            // header on the main thread as well.
                            EventBus.getDefault().post("tiktokLoginSuccess");
                            onLoginSuccess();
                            ThreadHelper.ThreadPool.runOnMain(() -> refreshUserInfo());
                        }
                    }, true);
                }
                // Actions other than done return false, so the field keeps its default handling
                // for them.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (tikTokApp.isLogin()) {
            tikTokApp.loginNewV2(getActivity().getApplicationContext(), tiktokSession.getUserInfo().getUser().getUniqueId(), new TikTokAppNew.OnLoginCallV2() {
                @Override
                public void onSuccess(TikTokUserInfoNew.UserInfo info, WebView webView) {
                    ThreadHelper.ThreadPool.runOnMain(() -> tikTokApp.getUserVideoV2(webView, AppContextHolder.AppContext.getContext(), info.getUser().getUniqueId()));
                }

                @Override
                public void onFail(String msg) {

                }
            }, false);
        }
    }

    @Subscribe
    public void initViews(AppSettings settings) {
        if (settings == null) return;
        boolean isNew = settings.user.is_new;
        buyViewModel = ViewModelProviders.of(getActivity()).get(PostBuyViewModel.class);
        if (settings != null) {
            tagList = settings.tags;
            setupTabs(settings);
            coinNum.setText(String.valueOf(settings.user.coins));
        }
        EventBus.getDefault().post("homeInitFinish");
    }

    /**
     * Switches the header between the login prompt and the profile. Logged out, it shows the
     * prompt and the default avatar. Logged in, it changes nothing when the stored info lacks user
     * or stats, or when the fragment is detached, so views and Glide are only touched while
     * attached.
     */
    private void refreshUserInfo() {
        if (!tikTokApp.isLogin()) {
            llLoginTip.setVisibility(View.VISIBLE);
            llLoginInfo.setVisibility(View.GONE);
            tvNickName.setVisibility(View.GONE);
            userIcon.setImageResource(R.mipmap.ch);
            return;
        }

        TikTokUserInfoNew.UserInfo userInfo = tiktokSession.getUserInfo();
        if (userInfo == null || userInfo.getStats() == null || userInfo.getUser() == null) {
            return;
        }
        if (getActivity() == null || !isAdded()) return;
        llLoginTip.setVisibility(View.GONE);
        llLoginInfo.setVisibility(View.VISIBLE);
        tvNickName.setVisibility(View.VISIBLE);
        String userNameText = userInfo.getUser().getUniqueId();
        // Adds "@" only when missing: "abc" shows as "@abc", and "@abc" stays as it is.
        if (!userNameText.startsWith("@")) {
            userNameText = "@" + userNameText;
        }
        tvNickName.setText(userNameText);
        // Follower and heart counts are shown as returned, while the video count goes through
        // CountFormatter.
        tvFollower.setText(userInfo.getStats().getFollowerCount());
        tvLike.setText(userInfo.getStats().getHeartCount());
        tvVideos.setText(CountFormatter.INSTANCE.format(userInfo.getStats().getVideoCount()));
        // Centre-cropped and cut to a circle, with the default avatar shown while the image loads.
        Glide.with(this)
                .load(userInfo.getUser().getAvatarMedium()).centerCrop().apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.mipmap.ch)
                .into(userIcon);
    }

    @Subscribe
    public void needGuide(String guideName) {
        AppSettings settings = settingViewModel.getAppSettings().getValue();
        if (settings == null) return;
        if (!settings.guide) {
            if (guideShown) return;
            if ("guideFree".equals(guideName) && MainActivity.currentPage == 1 && settings.user.is_new) {
                EventBus.getDefault().post("toGuide");
                // Switches to the first page before the overlay appears, so the overlay sits over
                // the first offer page.
                prdViewPager.setCurrentItem(0);
                GuideHelper guide = GuideHelper.with(getActivity());
                guide.setLayout(R.layout.cl);
                guide.setOnGuideListener(new GuideHelper.OnGuideListener() {
                    @Override
                    public void onClose() {
                        guideShown = false;
                    }

                    @Override
                    public void onShow() {
                        guideShown = true;
                    }
                });
                guide.show();
                SpUtils.put(getContext(),"hasGuideFree", true);
                MyApplication.isInitialized = true;
            }
        }
    }

    @Subscribe
    public void newerEvent(ChangePageEvent changePageEvent) {
    }

    /**
     * Entry point for a follower offer found by processOrderItem; tagList must already be set by
     * initViews. productTag becomes the first settings tag, or the fixed default tag when the list
     * is empty. The media object describes the profile, with the profile URL as its id. "iap"
     * offers and coin offers with an offer_id open the follower popup. A coin offer with an empty
     * offer_id opens the free dialog, and any other type does nothing.
     */
    public void buyOffer(ViewOffer offer) {
        if (tagList.isEmpty()) {
            productTag = "TikTok_Popular";
        } else {
            productTag = tagList.get(0);
        }
        FeedTask.Media m = new FeedTask.Media();
        m.setId("https://www.tiktok.com/@" + tiktokSession.getUserInfo().getUser().getUniqueId());
        m.setPicture(tiktokSession.getUserInfo().getUser().getAvatarMedium());
        m.setUser_id(tiktokSession.getUserInfo().getUser().getId());
        m.setUser_name(tiktokSession.getUserInfo().getUser().getUniqueId());
        // Prepending "" turns the follower count into a String, whatever type the getter returns.
        m.setFollowerCount("" + tiktokSession.getUserInfo().getStats().getFollowerCount());
        if ("iap".equals(offer.type)) {
            m.setLikeCount("0");
            showFollowOfferPopup(offer, m);
        } else if ("coin".equals(offer.type)) {
            if (TextUtils.isEmpty(offer.offer_id)) {
                m.setLikeCount("0");
                showFreeViewsDialog(m);
            } else {
                m.setLikeCount("0");
                showFollowOfferPopup(offer, m);
            }
        }
    }

    /**
     * Kept so that setupTabs can remove the previous page callback before registering a new one.
     */
    private ViewPager2.OnPageChangeCallback tabPageCallback;
    /**
     * Kept so that setupTabs can remove the previous layout listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener topLayoutListener;

    /**
     * Rebuilds the tabs from settings in a fixed order, Followers, Hearts, Weekly Service, adding
     * each one only when its offer list is non-empty. With no heart offers there are two tabs,
     * Followers at 0 and Weekly Service at 1, and icons follow position, not tab type. Each call
     * creates new page fragments and a new adapter, so each settings update replaces the pages.
     */
    private void setupTabs(AppSettings settings) {
        tabEntities.clear();
        tabTitleList.clear();
        fragments.clear();
        List<ViewOffer> follower = settings.view_offers;
        if (follower != null && follower.size() > 0) {
            tabTitleList.add("Followers");
            fragments.add(FollowerOfferFragment.Companion.newInstance());
        }
        List<ViewLikeOffer> heart = settings.view_like_offers;
        if (heart != null && heart.size() > 0) {
            tabTitleList.add("Hearts");
            fragments.add(HeartOfferFragment.Companion.newInstance());
        }

        List<SubscribeOffer> subs = settings.subscribe_offers;
        if (subs != null && subs.size() > 0) {
            tabTitleList.add("Weekly Service");
            fragments.add(SubscribeOfferFragment.Companion.newInstance());
        }


        for (int i = 0; i < tabTitleList.size(); i++) {
            tabEntities.add(new TabItemEntity(tabTitleList.get(i), tabSelectedIcons[i], tabUnselectedIcons[i]));
        }

        tabLayout.setTabData(tabEntities);
        // With three tabs this limit is 2, so every offer page stays alive once it has been
        // created. A single tab takes 1, the lowest limit the pager accepts.
        prdViewPager.setOffscreenPageLimit(Math.max(fragments.size() - 1, 1));
        prdViewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the fragment built in setupTabs for that position rather than creating a
                // new one.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
        // Each call replaces the previous tab sync and layout listener, so they do not pile up.
        if (tabPageCallback != null) {
            prdViewPager.unregisterOnPageChangeCallback(tabPageCallback);
        }
        // Page swipes move the tab bar here, and tab taps move the pager below, so the two stay in
        // step both ways.
        prdViewPager.registerOnPageChangeCallback(tabPageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.setCurrentTab(position);
                    }
                });
            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        prdViewPager.setCurrentItem(position);
                    }
                });
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        if (topLayoutListener != null) {
            topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(topLayoutListener);
        }
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(topLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String event) {
        if ("tiktokLoginSuccess".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    refreshUserInfo();
                }
            });
        }
        // An order or a purchase changed the balance: the settings come again to onSettingsLoaded.
        if ("buyViews".equals(event)) {
            settingViewModel.refreshAppSetting();
        }
    }

    @Subscribe
    public void coinChanged(ChangeCoinEvent event) {
        if ("coinChanged".equals(event.getEvent())) {
            coinNum.setDuration(1500);
            int oldCount = TextUtils.isEmpty(coinNum.getText().toString()) ? 0 : Integer.valueOf(coinNum.getText().toString().replaceAll(",", ""));
            int newCount = event.getAppSettings() == null ? 0 : event.getAppSettings().user.coins;
            coinNum.animateNumber(oldCount, newCount);
            if (event.getAppSettings() != null) {
                setupTabs(event.getAppSettings());
            }
        }

    }

    @Subscribe
    public void showNoThisUserTip(String event) {
        if ("no_this_user".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    etUserName.setText("");
                    ToastUtils.showLong(getString(R.string.iw));
                }
            });
        }

    }

    /**
     * Builds the hearts offer sheet from the shared offer layout with the video picker visible.
     * Payment is wired by type as in the follower popup: "iap" buys in-app, and any other type
     * pays with coins.
     */
    private void showLikeOfferPopup(ViewLikeOffer offer) {
        View likeView = LayoutInflater.from(getContext()).inflate(R.layout.hr, null);
        likeView.findViewById(R.id.ma).setVisibility(View.GONE);
        likeView.findViewById(R.id.ns).setVisibility(View.VISIBLE);
        likeView.findViewById(R.id.a5h).setVisibility(View.GONE);
        // A new adapter is made on each opening. The pay methods and load timers reach it through
        // the field, so they work on the popup opened last.
        mediaAdapter = new VideoSelectAdapter();
        userVideos = SpUtils.getList(getContext(), "SP_USER_VIDEOS", FeedTask.Media.class);
        mediaAdapter.initData(userVideos);
        RecyclerView list = likeView.findViewById(R.id.a27);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setHasFixedSize(true);
        list.setAdapter(mediaAdapter);
        ConstraintLayout cldvEnableCoin = likeView.findViewById(R.id.ru);
        ConstraintLayout cldvEnableIap = likeView.findViewById(R.id.rw);
        TextView tvTipEnableCoin = likeView.findViewById(R.id.rt);
        TextView tvTipEnableIap = likeView.findViewById(R.id.rv);
        TextView payViewCountText = likeView.findViewById(R.id.nt);
        payViewCountText.setText("+" + String.valueOf(offer.like));
        ProgressBar progressBar = likeView.findViewById(R.id.a0n);
        TextView tvHintNoVideos = likeView.findViewById(R.id.a_l);
        // With no cached videos, the picker is hidden and a tap on the hint starts
        // LoadVideosClickListener, whose timers fill this popup's adapter later.
        if (userVideos == null || userVideos.size() <= 0) {
            list.setVisibility(View.GONE);
            tvHintNoVideos.setVisibility(View.VISIBLE);
            tvHintNoVideos.setOnClickListener(new LoadVideosClickListener(PostFragmentV5.this, tvHintNoVideos, progressBar, list));
        }
        TextView payCoins = likeView.findViewById(R.id.z7);
        LinearLayout tipIapLayout = likeView.findViewById(R.id.fb);
        SmoothCheckBox checkBox = likeView.findViewById(R.id.n4);
        checkBox.setChecked(true, true);
        checkBox.setOnClickListener(v -> {
            checkBox.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        likeView.findViewById(R.id.back).setOnClickListener(v -> dismissLikePopup(v));
        if ("iap".equals(offer.type)) {
            tipIapLayout.setVisibility(View.VISIBLE);
            cldvEnableCoin.setVisibility(View.VISIBLE);
            cldvEnableIap.setVisibility(View.GONE);
            tvTipEnableCoin.setVisibility(View.VISIBLE);
            tvTipEnableCoin.setText("It will cost you " + offer.iap + ". Your videos will keep being fed to our active users until you get " + offer.like + " hearts.");
            tvTipEnableIap.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(offer.originalPrice)) {
                payCoins.setText("Pay " + offer.originalPrice);
            } else {
                payCoins.setText("Pay " + offer.iap);
            }
            likeView.findViewById(R.id.qt).setVisibility(View.GONE);
            likeView.findViewById(R.id.z6).setOnClickListener(v -> payLikeOfferWithIap(offer, v));
        } else {
            tipIapLayout.setVisibility(View.GONE);
            cldvEnableCoin.setVisibility(View.VISIBLE);
            cldvEnableIap.setVisibility(View.GONE);
            tvTipEnableCoin.setVisibility(View.VISIBLE);
            // Unlike the follower coin text, no audience figure is shown here, only the coin price
            // and the heart target.
            tvTipEnableCoin.setText("It will cost you " + offer.coins + " coins. Your videos will keep being fed to our active users until you get " + offer.like + " hearts.");
            tvTipEnableIap.setVisibility(View.GONE);
            payCoins.setText("Pay " + offer.coins);
            likeView.findViewById(R.id.qt).setVisibility(View.VISIBLE);
            likeView.findViewById(R.id.z6).setOnClickListener(v -> payLikeOfferWithCoins(offer, v));
        }
        // Sized like the follower popup: screen width by the SP_CONTENT_H height, 0 if nothing was
        // stored.
        likePopup = new PopupWindow(likeView, ScreenUtils.getScreenSize(getContext())[0], (Integer) SpUtils.get(getContext(), "SP_CONTENT_H", 0), true);
        likePopup.setOutsideTouchable(true);
        likePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        likePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        likePopup.setBackgroundDrawable(new BitmapDrawable());
        if (!likePopup.isShowing())
            likePopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
    }

    @Subscribe
    public void onChildItemClick(ItemClickEvent clickEvent) {
        if (clickEvent == null) return;
        // Stored before any check, so the pay popup's retry later reprocesses this same tap.
        itemClickEvent = clickEvent;
        OrderItem orderItem = clickEvent.orderItem;
        if (orderItem.isFree) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "free_package_click");
                jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "free_package_use");
                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                jsonObject.put("task_name", "free_package_click");
                EventTracker.Instance.getInstance().trackClick(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "BUY");
                jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "BUYiap");
                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                jsonObject.put("task_name", "free_package_click");
                if (orderItem.buyType == 0) {
                    jsonObject.put("prd_type", "Followers");
                } else if (orderItem.buyType == 1) {
                    jsonObject.put("prd_type", "Hearts");
                } else {
                    jsonObject.put("prd_type", "Subscribe");
                }
                jsonObject.put("offer_type", orderItem.offerType);
                jsonObject.put("offer_id", orderItem.offerId);
                EventTracker.Instance.getInstance().trackClick(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null tikTokApp skips the login check and goes on to the getIsSecret check.
        if (tikTokApp != null) {
            if (!tikTokApp.isLogin()) {
                toLogin();
                return;
            }
        }
        if (tiktokSession != null && tiktokSession.getIsSecret()) {
            showSecretDialog();
            return;
        }
        processOrderItem(orderItem);

    }

    /**
     * Looks up the clicked offer by id in the current settings. For buyType 0, 1 and 2, an unknown
     * id does nothing. Coin offers must pass two balance checks before any popup opens: the server
     * balance and the balance on screen. Any parse failure counts as not enough coins.
     */
    private void processOrderItem(OrderItem orderItem) {
        ViewOffer offer = null;
        ViewLikeOffer likeOffer = null;
        SubscribeOffer subscribeOffer = null;
        User user = AppDataManager.getInstance().getUser();
        if (orderItem.buyType == 0) {
            List<ViewOffer> offers = AppDataManager.getInstance().getViewOffers();
            if (offers != null && offers.size() > 0) {
                for (int i = 0; i < offers.size(); i++) {
                    // Matching is by exact offer id; if ids repeat, the first match wins.
                    if (orderItem.offerId.equals(offers.get(i).offer_id)) {
                        offer = offers.get(i);
                        break;
                    }
                }
                if (offer != null) {
                    if ("coin".equals(offer.type)) {
                        // The balance checks run only when the view model and its settings
                        // LiveData exist; otherwise the offer goes ahead unchecked.
                        if (settingViewModel != null && settingViewModel.getAppSettings() != null) {
                            try {
                                // For example, a 500-coin offer fails here with 300 coins on the
                                // server. With 600 on the server but the label showing "450", it
                                // fails at the next check instead.
                                if (user != null && offer.coins > user.coins) {
                                    showBuyFailPopup();
                                    return;
                                }
                                // The label is trimmed and its commas removed before parsing. Text
                                // that is not a plain integer throws and is handled in the catch
                                // below.
                                if (offer.coins > Integer.valueOf(coinNum.getText().toString().trim().replaceAll(",", ""))) {
                                    showBuyFailPopup();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showBuyFailPopup();
                                return;
                            }
                        }

                    }
                    // Both iap offers and coin offers that passed the checks go on to buyOffer.
                    buyOffer(offer);
                }
            }
        } else if (orderItem.buyType == 1) {
            List<ViewLikeOffer> likeoffers = AppDataManager.getInstance().getViewLikeOffers();
            for (int i = 0; i < likeoffers.size(); i++) {
                if (orderItem.offerId.equals(likeoffers.get(i).offer_id)) {
                    likeOffer = likeoffers.get(i);
                    break;
                }
            }
            if (likeOffer != null) {
                if ("coin".equals(likeOffer.type)) {
                    if (settingViewModel != null && settingViewModel.getAppSettings() != null) {
                        try {
                            if (user != null && likeOffer.coins > user.coins) {
                                showBuyFailPopup();
                                return;
                            }
                            if (likeOffer.coins > Integer.valueOf(coinNum.getText().toString().trim().replaceAll(",", ""))) {
                                showBuyFailPopup();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showBuyFailPopup();
                            return;
                        }
                    }
                }
                // Hearts offers skip buyOffer, so productTag for coin hearts purchases is set
                // later, in payLikeOfferWithCoins.
                showLikeOfferPopup(likeOffer);
            }
        } else if (orderItem.buyType == 2) {
            List<SubscribeOffer> subs = AppDataManager.getInstance().getSubscribeOffers();
            for (int i = 0; i < subs.size(); i++) {
                if (orderItem.offerId.equals(subs.get(i).offer_id)) {
                    subscribeOffer = subs.get(i);
                    break;
                }
            }
            if (subscribeOffer != null) {
                // Subscription offers open their popup with no balance check; their pay button
                // starts an in-app purchase.
                showSubscribeOfferPopup(subscribeOffer);
            }
        }
    }

    /**
     * Builds the weekly subscription sheet from the shared offer layout with only the subscription
     * section visible. It shows the daily coin and follower figures and the weekly price, with
     * originalPrice on the button when set. The pay button goes to paySubscribeOffer, and there is
     * no coin option.
     */
    private void showSubscribeOfferPopup(SubscribeOffer offer) {
        View offerView = LayoutInflater.from(getContext()).inflate(R.layout.hr, null);
        offerView.findViewById(R.id.ma).setVisibility(View.GONE);
        offerView.findViewById(R.id.ns).setVisibility(View.GONE);
        offerView.findViewById(R.id.a5h).setVisibility(View.VISIBLE);

        TextView payViewCountText = offerView.findViewById(R.id.a57);
        TextView tvFollowCount = offerView.findViewById(R.id.a5c);
        // coinCount fills the top figure and followCount the follower figure, both through
        // String.valueOf.
        payViewCountText.setText(String.valueOf(offer.coinCount));
        tvFollowCount.setText(String.valueOf(offer.followCount));

        ConstraintLayout cldvEnableCoin = offerView.findViewById(R.id.ru);
        ConstraintLayout cldvEnableIap = offerView.findViewById(R.id.rw);
        TextView tvTipEnableCoin = offerView.findViewById(R.id.rt);
        TextView tvTipEnableIap = offerView.findViewById(R.id.rv);
        cldvEnableCoin.setVisibility(View.VISIBLE);
        cldvEnableIap.setVisibility(View.GONE);
        tvTipEnableCoin.setVisibility(View.VISIBLE);
        tvTipEnableCoin.setText("It will cost you " + offer.iap + " per week. Your profile will keep being fed to our active users " +
                "until you get " + offer.followCount + " followers EVERY SINGLE DAY! And you will get " + offer.coinCount + " coins EACH DAY.");
        tvTipEnableIap.setVisibility(View.GONE);

        offerView.findViewById(R.id.qt).setVisibility(View.GONE);
        offerView.findViewById(R.id.fb).setVisibility(View.VISIBLE);
        TextView payCoins = offerView.findViewById(R.id.z7);
        if (!TextUtils.isEmpty(offer.originalPrice)) {
            payCoins.setText("Pay " + offer.originalPrice);
        } else {
            payCoins.setText("Pay " + offer.iap);
        }

        SmoothCheckBox checkBox = offerView.findViewById(R.id.n4);
        checkBox.setChecked(true, true);
        checkBox.setOnClickListener(v -> {
            checkBox.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        offerView.findViewById(R.id.back).setOnClickListener(v -> dismissSubscribePopup(v));
        offerView.findViewById(R.id.z6).setOnClickListener(v -> paySubscribeOffer(offer, v));
        subscribePopup = new PopupWindow(offerView, ScreenUtils.getScreenSize(getContext())[0], (Integer) SpUtils.get(getContext(), "SP_CONTENT_H", 0), true);
        subscribePopup.setOutsideTouchable(true);
        subscribePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        subscribePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        subscribePopup.setBackgroundDrawable(new BitmapDrawable());
        if (!subscribePopup.isShowing())
            // 显示窗口，其中：
            // 第1个参数是父控件
            // 第2个参数是弹窗的相对父控件的位置,这里是居中显示
            // 第3和第4个参数是相对于父控件的位置（设置x，y偏移）
            subscribePopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
    }

    @SensorsDataInstrumented
    private void paySubscribeOffer(SubscribeOffer offer, View v) {
        FeedTask.Media media = new FeedTask.Media();
        media.setId("https://www.tiktok.com/@" + tiktokSession.getUserInfo().getUser().getUniqueId());
        media.setPicture(tiktokSession.getUserInfo().getUser().getAvatarMedium());
        media.setUser_id(tiktokSession.getUserInfo().getUser().getId());
        media.setUser_name(tiktokSession.getUserInfo().getUser().getUniqueId());
        media.setFollowerCount("" + tiktokSession.getUserInfo().getStats().getFollowerCount());
        BuyViewRequest req = new BuyViewRequest(offer.offer_id, "tiktok_app", "TikTok_Popular", media, promoCode);
        paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(getContext(), "PAY_ENV"), offer.offer_id, req);
        lastMedia = media;
        startPurchase(offer.offer_id, "OFFER_TYPE_SUB", offer.iap);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void dismissSubscribePopup(View v) {
        subscribePopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paypal(GeneralEvent generalEvent) {
        if ("PayPalRedirect".equals(generalEvent.getEvent())) {
            LinkUtils.openLink(getContext(), generalEvent.getContent());
        }
    }
}
