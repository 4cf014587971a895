package com.lanravio.service.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.PrefsHelper;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CustomTaskBean;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.utils.CouponPaymentHelper;
import com.lanravio.service.utils.LinkUtils;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.analytics.AnalyticsTracker;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.review.ReviewLoginActivity;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.openmediation.sdk.nativead.AdIconView;
import com.openmediation.sdk.nativead.AdInfo;
import com.openmediation.sdk.nativead.MediaView;
import com.openmediation.sdk.nativead.NativeAd;
import com.openmediation.sdk.nativead.NativeAdListener;
import com.openmediation.sdk.nativead.NativeAdView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashV2Activity extends AppCompatActivity {

    @BindView(R.id.u4)
    LinearLayout countDownLayout;
    @BindView(R.id.a_v)
    TextView timeTv;
    @BindView(R.id.a3w)
    TextView slogan;
    @BindView(R.id.cp)
    TextView appName;
    @BindView(R.id.uo)
    SimpleDraweeView logo;
    @BindView(R.id.a0n)
    ProgressBar progressBar;
    @BindView(R.id.g1)
    ConstraintLayout topLayout;
    @BindView(R.id.a1s)
    ConstraintLayout rootLayout;
    @BindView(R.id.gb)
    ConstraintLayout closeLayout;
    @BindView(R.id.g9)
    TextView close;
    @BindView(R.id.p6)
    ImageView img;
    @BindView(R.id.w3)
    RelativeLayout mopub_layout;
    private boolean settingsLoaded = false;
    private AppSettings appSettings = null;
    private boolean timeExpired = false;
    private CountDownTimer skipCountDownTimer;
    private CountDownTimer adTimeoutTimer;
    private CountDownTimer fetchTimer;
    private boolean navigated = false;
    private int settingsRetryCount = 0;
    private boolean settingsRequested = false;
    private boolean adClicked = false;
    private String startPageId = "";
    private AdInfo nativeAdInfo;
    private boolean adRequested = false;

    private void navigateNext() {
        if (navigated) return;
        if (adTimeoutTimer != null) {
            adTimeoutTimer.cancel();
            adTimeoutTimer = null;
        }
        if (skipCountDownTimer != null) {
            skipCountDownTimer.cancel();
            skipCountDownTimer = null;
        }
        if (fetchTimer != null) {
            fetchTimer.cancel();
            fetchTimer = null;
        }
        boolean tikTokInstalled = (boolean) SpUtils.get(this, "InsInstalled", false);
        if (appSettings != null && !appSettings.online) {
            int tagCoin = (int) SpUtils.get(this, "tagCoin", -1);
            if (tagCoin == -1) {
                SpUtils.put(this, "tagCoin", 200);
            }
            Intent intent = new Intent(this, ReviewLoginActivity.class);
            intent.putExtra("reason", "not online");
            startActivity(intent);
            navigated = true;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(this.getResources()));
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                jsonObject.put("page_url", "review_page");
                jsonObject.put("offline", !appSettings.online);
                jsonObject.put("if_tiktok", tikTokInstalled);
                EventTracker.Instance.getInstance().trackReviewPage(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
            return;
        }

        SpUtils.put(this, "SP_CONTENT_H", rootLayout.getHeight());
        String prevUrl = SpUtils.getString(this, "jsUrl", "");
        SpUtils.put(this, "isUseToken", appSettings == null ? false : appSettings.isUseToken);
        if (appSettings != null && !(prevUrl.equals(appSettings.jsUrl))) {
            // set before the download, so that an ad callback or close click meanwhile starts nothing twice
            navigated = true;
            RepositoryNewNew.getInstacne().getJsFile(appSettings.jsUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Intent intent = new Intent(SplashV2Activity.this, MainActivity.class);
                    intent.putExtra("appSettings", appSettings);
                    if (getIntent().hasExtra("IS_PUSH")) {
                        intent.putExtra("IS_PUSH", 1);
                    }
                    if (getIntent().hasExtra("IS_INVITE")) {
                        intent.putExtra("IS_INVITE", 1);
                    }
                    navigated = true;
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        String[] strings = response.body().string().split("javascript:");
                        String pageAndProfiles = strings[1];
                        String getUserInfo = strings[2];
                        String getPagePost = strings[3];
                        SpUtils.put(SplashV2Activity.this, "jsUrl", appSettings.jsUrl);
                        SpUtils.put(SplashV2Activity.this, "getPageAndProfiles", "javascript:" + pageAndProfiles);
                        SpUtils.put(SplashV2Activity.this, "getUserInfo", "javascript:" + getUserInfo);
                        SpUtils.put(SplashV2Activity.this, "getPagePost", "javascript:" + getPagePost);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(SplashV2Activity.this, MainActivity.class);
                    intent.putExtra("appSettings", appSettings);
                    if (getIntent().hasExtra("IS_PUSH")) {
                        intent.putExtra("IS_PUSH", 1);
                    }
                    if (getIntent().hasExtra("IS_INVITE")) {
                        intent.putExtra("IS_INVITE", 1);
                    }
                    navigated = true;
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        } else {
            Intent intent = new Intent(SplashV2Activity.this, MainActivity.class);
            intent.putExtra("appSettings", appSettings);
            if (getIntent().hasExtra("IS_PUSH")) {
                intent.putExtra("IS_PUSH", 1);
            }
            if (getIntent().hasExtra("IS_INVITE")) {
                intent.putExtra("IS_INVITE", 1);
            }
            navigated = true;
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    private void fetchAppSettings() {
        ++settingsRetryCount;
        RepositoryNewNew.getInstacne().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override
            public void OnSuccess(BaseBean<AppSettings> baseBean) {
                // an answer without settings counts as a failed request
                if (baseBean == null || baseBean.getData() == null) {
                    OnFail(baseBean == null ? null : baseBean.getMsg());
                    return;
                }
                AppDataManager.getInstance().setAppSettings(baseBean.getData());
                AppDataManager.getInstance().setCouponDialog(baseBean.getData().couponDialog);
                if (baseBean.getData().user != null) {
                    SpUtils.put(SplashV2Activity.this, "SP_IS_NEW_USER", baseBean.getData().user.is_new);
                    AppDataManager.getInstance().setUser(baseBean.getData().user);
                }
                if (baseBean.getData().appType != null && !baseBean.getData().appType.isEmpty()) {
                    AppDataManager.getInstance().setAppType(baseBean.getData().appType);
                }
                SpUtils.putList(getApplicationContext(), "allTags", baseBean.getData().tags);
                SpUtils.putList(getApplicationContext(), "allCoins", baseBean.getData().coin_offers);
                appSettings = baseBean.getData();

                PrefsHelper spHelper = PrefsHelper.getInstance(SplashV2Activity.this);
                spHelper.put("buyPopAdCount", baseBean.getData().buyPopAdCount);
                spHelper.put("lotteryPopAdCount", baseBean.getData().lotteryPopAdCount);

                settingsLoaded = true;
                if (timeExpired) {
                    navigateNext();
                } else if (baseBean.getData().adsConfig == null || baseBean.getData().adsConfig.getStart_page() == null || baseBean.getData().adsConfig.getStart_page().getId() == null
                        || baseBean.getData().adsConfig.getStart_page().getId().isEmpty() || "-1".equals(baseBean.getData().adsConfig.getStart_page().getId())) {
                    SpUtils.put(SplashV2Activity.this, "SP_START_PAGE_ID", "");
                    navigateNext();
                } else {
                    String requestedId = startPageId;
                    startPageId = baseBean.getData().adsConfig.getStart_page().getId();
                    SpUtils.put(SplashV2Activity.this, "SP_START_PAGE_ID", baseBean.getData().adsConfig.getStart_page().getId());
                    if (!adRequested || !startPageId.equals(requestedId))
                        loadNativeAd(startPageId);
                }
            }

            @Override
            public void OnFail(String errMsg) {
                ToastUtils.show(errMsg);
                if (settingsRetryCount > 10) {
                    navigateNext();
                } else {
                    fetchAppSettings();
                }
            }

            @Override
            public void OnDisposable(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void OnCompleted() {

            }
        });
    }

    private void fetchCustomTask() {
        RepositoryNewNew.getInstacne().getCustomTask(new Observer<BaseBean<CustomTaskBean>>() {
            @Override
            public void OnSuccess(BaseBean<CustomTaskBean> bean) {
                if (bean != null && bean.getCode() == 0) {
                    AppDataManager.getInstance().setCustomTask(bean.getData());
                }
            }

            @Override
            public void OnFail(String errMsg) {

            }

            @Override
            public void OnDisposable(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void OnCompleted() {

            }
        });
    }

    private void loadNativeAd(String spotId) {
        if (nativeAdInfo != null) {
            NativeAd.destroy(spotId, nativeAdInfo);
        }
        if (mopub_layout != null)
            mopub_layout.removeAllViews();
        NativeAd.setDisplayParams(spotId, 300, 0);
        NativeAd.addAdListener(spotId, nativeAdListener);
        NativeAd.loadAd(spotId);
        adRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0) {
            finish();
            return;
        }

        if (getIntent() != null && getIntent().getStringExtra("from") != null) {
            if ("notification".equals(getIntent().getStringExtra("from"))) {
                //alarm manager点击
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "NOTIFICATION");
                    jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "CLICK_ALARM");
                    jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "CLICK_ALARM");
                    jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(this.getResources()));
                    jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                    jsonObject.put("page_url", "splash");
                    EventTracker.Instance.getInstance().trackNotificationClick(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        setContentView(R.layout.au);
        ButterKnife.bind(this);
        appName.setText(DeviceUtils.getAppName(this));
        logo.setBackgroundResource(R.drawable.pr);

        //打开app事件
        EventTracker.Instance.getInstance().trackAppOpen();

        Uri facebookDeeplink = bolts.AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (facebookDeeplink != null) {
            ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    SpUtils.put(SplashV2Activity.this, "SP_DEEP_LINK_FB", facebookDeeplink.toString());
                    AnalyticsTracker.instance.setAttributionSource("Facebook Ads");
                }
            });
            //report deep link open
            reportDeepLink(facebookDeeplink);
            AdConfig.deepLinkHandled = true;
        }
        adTimeoutTimer = new CountDownTimer(5000 + 1, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (settingsLoaded) {
                    navigateNext();
                }
                timeExpired = true;
            }
        };
        skipCountDownTimer = new CountDownTimer(4000 + 1, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String statusStr = String.valueOf((int) (millisUntilFinished / 1000));
                close.setText(statusStr + "S");
            }

            @Override
            public void onFinish() {
                if (settingsLoaded) {
                    navigateNext();
                }
                timeExpired = true;
            }
        };
        fetchTimer = new CountDownTimer(3000 + 1, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (AdConfig.adsReady && AdConfig.deepLinkHandled && !settingsLoaded) {
                            fetchAppSettings();
                            settingsRequested = true;
                            if (fetchTimer != null) {
                                fetchTimer.cancel();
                                fetchTimer = null;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (!settingsLoaded && !settingsRequested) {
                            fetchAppSettings();
                        }
                    }
                });
            }
        };
        //判断是否有启动页native id
        startPageId = SpUtils.getString(this, "SP_START_PAGE_ID", "");
        if (startPageId == null || startPageId.isEmpty() || "-1".equals(startPageId))
            startPageId = "-1";
        loadNativeAd(startPageId);
        boolean tikTokInstalled = LinkUtils.isAppInstalled(this, "com.ss.android.ugc.trill") || LinkUtils.isAppInstalled(this, "com.zhiliaoapp.musically");
        if (tikTokInstalled) {
            SpUtils.put(this, "InsInstalled", true);
        }
        fetchCustomTask();
        if (!TextUtils.isEmpty(SpUtils.getString(this, "SP_GP_REFER", ""))) {
            fetchAppSettings();
            settingsRequested = true;
        } else {
            if (fetchTimer != null)
                fetchTimer.start();
        }
        if (adTimeoutTimer != null) {
            adTimeoutTimer.start();
        }
    }

    private void reportDeepLink(Uri facebookDeeplink) {
        ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
            @Override
            public void run() {
                //report
                Bundle bundle = new Bundle();
                bundle.putString("country_zip_code", LocaleUtils.getCountryZipCode(SplashV2Activity.this.getResources()));
                bundle.putString("deviceId", DeviceUtils.getDeviceId(SplashV2Activity.this));
                if (facebookDeeplink != null) {
                    bundle.putString("path", facebookDeeplink.getPath());
                    bundle.putString("host", facebookDeeplink.getHost());
                    bundle.putString("scheme", facebookDeeplink.getScheme());
                }
                CouponPaymentHelper.logEvent(SplashV2Activity.this, bundle);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(SplashV2Activity.this.getResources()));
                    jsonObject.put("deviceId", DeviceUtils.getDeviceId(SplashV2Activity.this));
                    if (facebookDeeplink != null) {
                        jsonObject.put("path", facebookDeeplink.getPath());
                        jsonObject.put("host", facebookDeeplink.getHost());
                        jsonObject.put("scheme", facebookDeeplink.getScheme());
                    }
                    EventTracker.Instance.getInstance().track(TrackEvent.FB_DEEP_LINK_OPEN, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showNativeAd(AdInfo adInfo) {
        if (mopub_layout == null) {
            if (settingsLoaded) {
                navigateNext();
            }
            return;
        }
        mopub_layout.removeAllViews();
        View adView = LayoutInflater.from(this).inflate(R.layout.i2, null);
        TextView title = adView.findViewById(R.id.br);
        title.setText(adInfo.getTitle());

        Button callToAction = adView.findViewById(R.id.bm);
        callToAction.setText(adInfo.getCallToActionText());

        TextView desc = adView.findViewById(R.id.bo);
        desc.setText(adInfo.getDesc());

        MediaView mediaView = adView.findViewById(R.id.bq);

        NativeAdView nativeAdView = new NativeAdView(SplashV2Activity.this);
        AdIconView iconView = adView.findViewById(R.id.bp);
        nativeAdView.addView(adView);
        nativeAdView.setAdIconView(iconView);
        nativeAdView.setCallToActionView(callToAction);
        nativeAdView.setTitleView(title);
        nativeAdView.setDescView(desc);
        nativeAdView.setMediaView(mediaView);
        NativeAd.registerNativeAdView(startPageId, nativeAdView, adInfo);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mopub_layout.addView(nativeAdView, layoutParams);

        if (skipCountDownTimer != null) {
            skipCountDownTimer.start();
        }
        if (adTimeoutTimer != null) {
            adTimeoutTimer.cancel();
            adTimeoutTimer = null;
        }
        if (closeLayout == null) {
            return;
        }
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipCountDownTimer != null) {
                    skipCountDownTimer.cancel();
                    skipCountDownTimer = null;
                }
                if (adTimeoutTimer != null) {
                    adTimeoutTimer.cancel();
                    adTimeoutTimer = null;
                }
                if (settingsLoaded) {
                    navigateNext();
                }
            }
        });
    }

    private final NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onNativeAdLoaded(String s, AdInfo adInfo) {
            if (adInfo == null) {
                if (settingsLoaded) {
                    navigateNext();
                }
                return;
            }
            nativeAdInfo = adInfo;
            showNativeAd(adInfo);
        }

        @Override
        public void onNativeAdLoadFailed(String s, com.openmediation.sdk.utils.error.Error error) {
            if (settingsLoaded) {
                navigateNext();
            }
        }

        @Override
        public void onNativeAdClicked(String s, AdInfo adInfo) {
            if (skipCountDownTimer != null) {
                skipCountDownTimer.cancel();
                skipCountDownTimer = null;
            }
            adClicked = true;
        }

        @Override
        public void onNativeAdImpression(String s, AdInfo adInfo) {

        }
    };

    @Override
    protected void onDestroy() {
        if (adTimeoutTimer != null) adTimeoutTimer.cancel();
        if (skipCountDownTimer != null) skipCountDownTimer.cancel();
        if (fetchTimer != null) fetchTimer.cancel();
        if (startPageId != null && !startPageId.isEmpty()) {
            if (nativeAdInfo != null)
                NativeAd.destroy(startPageId, nativeAdInfo);
            NativeAd.removeAdListener(startPageId, nativeAdListener);
        }
        if (mopub_layout != null) {
            mopub_layout.removeAllViews();
            mopub_layout = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (startPageId != null && !startPageId.isEmpty() && !"-1".equals(startPageId))
            NativeAd.removeAdListener(startPageId, nativeAdListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startPageId != null && !startPageId.isEmpty() && !"-1".equals(startPageId))
            NativeAd.addAdListener(startPageId, nativeAdListener);
        if (adClicked) {
            timeExpired = true;
            if (settingsLoaded) {
                navigateNext();
            }
            adClicked = false;
        }
    }
}
