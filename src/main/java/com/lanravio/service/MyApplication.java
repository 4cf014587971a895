/*
 * Sets up the application process at start. It prepares key-value storage, counts launches, starts
 * ad mediation from a cached key, and sets up image loading, language, a low-memory flag and crash
 * reporting. It then starts three asynchronous lookups: remote settings, install referrer and
 * deferred deep link. The public static fields are process-wide settings that other screens read;
 * they hold the defaults below until the remote settings callback overwrites them, so early
 * readers can see either. The referrer and deep-link callbacks set AdConfig.referrerChecked and
 * AdConfig.fbDeepLinkChecked when they finish, and the ad key is cached in storage so a later
 * start can init mediation before settings return.
 */
package com.lanravio.service;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.facebook.applinks.AppLinkData;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.lanravio.common.MyCommonApplication;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.LogUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.NewAppSettings;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.util.AppInitializer;
import com.lanravio.service.utils.CouponPaymentHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.analytics.AnalyticsTracker;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.openmediation.sdk.InitCallback;
import com.openmediation.sdk.InitConfiguration;
import com.openmediation.sdk.OmAds;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class MyApplication extends MyCommonApplication {


    /**
     * Filled from the settings response's subMap, so it stays null until fetchAppSettings succeeds
     * with data.
     */
    public static Map<String, NewAppSettings.IAP> subscriptionMap;
    /**
     * Set from the settings response, which also mirrors the same value into the stored
     * SP_IS_SHOW_SUB_POP flag.
     */
    public static boolean needShowSubscribe;


    public static Long launchTime;
    /**
     * Stays true until checkGooglePlayChannel runs in onCreate and sets it from the channel config
     * value.
     */
    public static boolean isGooglePlayChannel = true;
    public static boolean isInitialized;
    /** Set once the post page has been told about the free-offer guide (PostFragmentV6.needGuide). */
    public static boolean hasGuideFree;

    /**
     * The signature URL and the digg-count pattern are overwritten on every successful settings
     * response, even with null.
     */
    public static String tikTokSignatureUrl;
    public static String tikPostDiggCountPattern;
    /**
     * Unlike the two strings above, both property infos are replaced only when the response
     * carries a non-null value, so a previous value survives a response that omits them.
     */
    public static NewAppSettings.TikTokPropertyInfo tikTokPropertyInfo;
    public static NewAppSettings.TikTokPropertyInfo newTikTokPropertyInfo;
    /**
     * These defaults hold until fetchAppSettings replaces them; supportIns and supportWhatsApp are
     * only replaced when the response value is non-empty.
     */
    public static boolean showGP = true;
    public static boolean usePaypal = false;
    public static String walletPackageName = "com.example.wallet";
    public static String supportIns = "example_support";
    public static String supportWhatsApp = "15550100000";

    /**
     * Holds the cached mediation key read in onCreate, normalized there so "-1" stands for no key.
     */
    private String adAppKey = "";

    /**
     * Default of 10 until the settings response replaces it unconditionally.
     */
    public static int taskCountAfterDialog = 10;

    /**
     * Default kept until fetchAppSettings assigns the response's userData, which replaces it even
     * when the response value is null.
     */
    public static String userData = "eyJ1c2VySW5mbyI6IihmdW5jdGlvbigpIHsgcmV0dXJuICh7XG4gIGltZzogKGRvY3VtZW50LnF1\n" +
            "ZXJ5U2VsZWN0b3IoJ2RpdltkYXRhLWUyZT1cInVzZXItcGFnZVwiXSBpbWcnKSB8fCBkb2N1bWVu\n" +
            "dC5xdWVyeVNlbGVjdG9yKCdkaXYudXNlci1wcm9maWxlLWF2YXRhciBpbWcnKSkuc3JjLFxuICBm\n" +
            "b2xsb3dlckNvdW50OiBkb2N1bWVudC5nZXRFbGVtZW50QnlJZCgnX19ORVhUX0RBVEFfXycpID8g\n" +
            "ZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoJ19fTkVYVF9EQVRBX18nKS50ZXh0Q29udGVudC5tYXRj\n" +
            "aCgvXCJmb2xsb3dlckNvdW50XCI6KFswLTldKykvKVsxXSA6IFsuLi5kb2N1bWVudC5xdWVyeVNl\n" +
            "bGVjdG9yQWxsKCdzdHJvbmdbZGF0YS1lMmU9XCJmb2xsb3dlcnMtY291bnRcIl0nKV0ucG9wKCku\n" +
            "aW5uZXJUZXh0LFxuICBmb2xsb3dpbmdDb3VudDogZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoJ19f\n" +
            "TkVYVF9EQVRBX18nKSA/IGRvY3VtZW50LmdldEVsZW1lbnRCeUlkKCdfX05FWFRfREFUQV9fJyku\n" +
            "dGV4dENvbnRlbnQubWF0Y2goL1wiZm9sbG93aW5nQ291bnRcIjooWzAtOV0rKS8pWzFdIDogWy4u\n" +
            "LmRvY3VtZW50LnF1ZXJ5U2VsZWN0b3JBbGwoJ3N0cm9uZ1tkYXRhLWUyZT1cImZvbGxvd2luZy1j\n" +
            "b3VudFwiXScpXS5wb3AoKS5pbm5lclRleHQsXG4gIGxpa2VDb3VudDogZG9jdW1lbnQuZ2V0RWxl\n" +
            "bWVudEJ5SWQoJ19fTkVYVF9EQVRBX18nKSA/IGRvY3VtZW50LmdldEVsZW1lbnRCeUlkKCdfX05F\n" +
            "WFRfREFUQV9fJykudGV4dENvbnRlbnQubWF0Y2goL1wiaGVhcnRDb3VudFwiOihbMC05XSspLylb\n" +
            "MV0gOiBbLi4uZG9jdW1lbnQucXVlcnlTZWxlY3RvckFsbCgnc3Ryb25nW2RhdGEtZTJlPVwibGlr\n" +
            "ZXMtY291bnRcIl0nKV0ucG9wKCkuaW5uZXJUZXh0LFxuICB2aWRlb3M6IFsuLi5kb2N1bWVudC5x\n" +
            "dWVyeVNlbGVjdG9yQWxsKCdhW2hyZWYqPVwiL3ZpZGVvL1wiXVtzdHlsZSo9XCJiYWNrZ3JvdW5k\n" +
            "LWltYWdlXCJdJyldLm1hcChmdW5jdGlvbihlbGVtKSB7XG4gICAgcmV0dXJuIFtlbGVtLmhyZWYs\n" +
            "IGVsZW0uc3R5bGVbJ2JhY2tncm91bmQtaW1hZ2UnXS5zcGxpdCgnXCInKS5zbGljZSgxLCAtMSku\n" +
            "am9pbignJyldXG4gIH0pXG59XG4pOyB9KSgpOyIsIm9uZVBvc3QiOiIoZnVuY3Rpb24oKSB7IHJl\n" +
            "dHVybiAoe1xuICBjb3ZlcjogZG9jdW1lbnQucXVlcnlTZWxlY3RvckFsbCgndmlkZW8nKVswXS5n\n" +
            "ZXRBdHRyaWJ1dGUoJ3Bvc3RlcicpP2RvY3VtZW50LnF1ZXJ5U2VsZWN0b3JBbGwoJ3ZpZGVvJylb\n" +
            "MF0uZ2V0QXR0cmlidXRlKCdwb3N0ZXInKTpkb2N1bWVudC5xdWVyeVNlbGVjdG9yQWxsKCdpbWcn\n" +
            "KVswXS5nZXRBdHRyaWJ1dGUoJ3NyYycpfSk7IH0pKCk7In0=";

    /**
     * Assigned in initInstallReferrer before startConnection, so the listener can read referrer
     * details and end the connection through this field.
     */
    public InstallReferrerClient installReferrerClient;

    /**
     * 检测是否是谷歌渠道
     */
    private void checkGooglePlayChannel() {
        // Any config value other than exactly "GooglePlay", including null, clears the flag.
        if ("GooglePlay".equals(DeviceUtils.getConfigValue(this, "UMENG_CHANNEL"))) {
            isGooglePlayChannel = true;
        } else {
            isGooglePlayChannel = false;
        }
    }

    // MemTotal from /proc/meminfo, in kB
    public static long getTotalMemory() {
        // The first line of /proc/meminfo looks like "MemTotal:  3946348 kB"; splitting on runs of
        // whitespace gives ["MemTotal:", "3946348", "kB"], so index 1 is the size in kB.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.valueOf(reader.readLine().split("\\s+")[1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned when the file cannot be opened or read.
        return -1;
    }

    private void initLanguage() {
        // A null saved language means the user never picked one, so the system language is used
        // and set as the locale; otherwise the saved choice is applied.
        String language = SpUtils.getString(this, "language", null);
        if (language == null) {
            LocaleUtils.language = LocaleUtils.getSystemLanguage(this);
            LocaleUtils.setLocale(LocaleUtils.language);
        } else {
            LocaleUtils.language = language;
            LocaleUtils.applyLanguage(this);
        }

    }

    private void fetchAppSettings() {
        RepositoryNewNew.getInstacne().getNewAppSetting(new Observer<BaseBean<NewAppSettings>>() {


            @Override
            public void OnFail(String message) {
                LogUtils.error(message);
            }

            @Override
            public void OnSuccess(BaseBean<NewAppSettings> newAppSettingsBaseBean) {
                // With no data, every default and the cached ad key are left as they are.
                if (newAppSettingsBaseBean.getData() == null) {
                    return;
                }
                String omKey = newAppSettingsBaseBean.getData().adAppKey;
                // Empty and "-1" both mean no key; storing "" then makes the next onCreate
                // normalize to "-1" and skip mediation.
                if (omKey != null && !omKey.isEmpty() && !"-1".equals(omKey)) {
                    SpUtils.put(MyApplication.this.getApplicationContext(), "SP_OM_AD_KEY", omKey);
                    // Guards against a second init when onCreate already started mediation from
                    // the cached key in this process.
                    if (!AdConfig.initialized) {
                        MyApplication.this.initOpenMediation(omKey);
                    }
                } else {
                    SpUtils.put(MyApplication.this.getApplicationContext(), "SP_OM_AD_KEY", "");
                }

                if (newAppSettingsBaseBean.getData().logUrl != null && !newAppSettingsBaseBean.getData().logUrl.isEmpty()) {
                    AnalyticsTracker.instance.setLogUrl(newAppSettingsBaseBean.getData().logUrl);
                }
                taskCountAfterDialog = newAppSettingsBaseBean.getData().taskCountAfterDialog;
                userData = newAppSettingsBaseBean.getData().userData;
                showGP = newAppSettingsBaseBean.getData().showGP;
                usePaypal = newAppSettingsBaseBean.getData().usePaypal;
                walletPackageName = newAppSettingsBaseBean.getData().walletPackageName;
                needShowSubscribe = newAppSettingsBaseBean.getData().needShowSubscribe;
                subscriptionMap = newAppSettingsBaseBean.getData().subMap;
                tikTokSignatureUrl = newAppSettingsBaseBean.getData().tikTokSignatureUrl;
                tikPostDiggCountPattern = newAppSettingsBaseBean.getData().tikPostDiggCountPattern;

                if (newAppSettingsBaseBean.getData().tikTokPropertyInfo != null) {
                    tikTokPropertyInfo = newAppSettingsBaseBean.getData().tikTokPropertyInfo;
                }

                if (newAppSettingsBaseBean.getData().newTikTokPropertyInfo != null) {
                    newTikTokPropertyInfo = newAppSettingsBaseBean.getData().newTikTokPropertyInfo;
                }

                // Persists the subscribe-popup flag so it is available from storage as well as
                // from the static field.
                if (newAppSettingsBaseBean.getData().needShowSubscribe) {
                    SpUtils.put(MyApplication.this, "SP_IS_SHOW_SUB_POP", true);
                } else {
                    SpUtils.put(MyApplication.this, "SP_IS_SHOW_SUB_POP", false);
                }

                if (!TextUtils.isEmpty(newAppSettingsBaseBean.getData().supportIns)) {
                    supportIns = newAppSettingsBaseBean.getData().supportIns;
                    String[] split = supportIns.split("/");
                    supportIns = split[split.length - 1];
                }
                if (!TextUtils.isEmpty(newAppSettingsBaseBean.getData().supportWh)) {
                    supportWhatsApp = newAppSettingsBaseBean.getData().supportWh;
                    // Drops the first character, so "+15550100000" becomes "15550100000".
                    supportWhatsApp = supportWhatsApp.substring(1);
                }
            }

            @Override
            public void OnDisposable(io.reactivex.disposables.Disposable disposable) {

            }

            @Override
            public void OnCompleted() {

            }
        });
    }

    private void initOpenMediation(String appKey) {
        InitConfiguration configuration =
                new InitConfiguration.Builder()
                        .appKey(appKey)
                        .logEnable(false)
                        .build();
        OmAds.init(configuration, new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(com.openmediation.sdk.utils.error.Error error) {
            }
        });
        // Set right after OmAds.init is called, not in onSuccess, so the flag marks that init was
        // attempted, whatever its outcome.
        AdConfig.initialized = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are loadable before onCreate runs
        // any code from them.
        androidx.multidex.MultiDex.install(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Reapplies the saved or system language before the framework handles the new
        // configuration, so a system locale change does not replace a language the user picked.
        initLanguage();

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate() {
        // Storage is set up first so the launch counter and every later SpUtils call in this
        // method can use it.
        MMKV.initialize(this, MMKVLogLevel.LevelError);
        SpUtils.init(this);
        super.onCreate();
        // Each start counts one launch, kept across starts; the post page shows the big sale from the third on.
        AdConfig.launchCount = (int) SpUtils.get(this, "SP_LAUNCH_COUNT", 0) + 1;
        SpUtils.put(this, "SP_LAUNCH_COUNT", AdConfig.launchCount);
        SdkBootstrap.instance.init(this);
        AnalyticsTracker.instance.setup(SdkBootstrap.instance.getConfig());

        AppInitializer.init(this);

        adAppKey = SpUtils.getString(this, "SP_OM_AD_KEY", "");
        // Normalizes a missing or empty cached key to "-1", the same no-key marker the settings
        // response uses.
        if (adAppKey == null || adAppKey.isEmpty() || "-1".equals(adAppKey)) {
            adAppKey = "-1";
        }

        // Only a real cached key starts mediation here; on a first install the key comes later
        // from fetchAppSettings.
        if (adAppKey != null && !adAppKey.isEmpty() && !"-1".equals(adAppKey)) {
            initOpenMediation(adAppKey);
        }
        checkGooglePlayChannel();

        enableStrictMode();

        //设置图片下载框架
        try {
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setDownsampleEnabled(true)
                    .setResizeAndRotateEnabledForNetwork(true)
                    .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                    .build();
            Fresco.initialize(this, config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applies the language after Fresco and the other setup, using the same rule as a
        // configuration change.
        initLanguage();

        // MemTotal is in kB, so the limit of 2 GB is 2 * 1024 * 1024 kB. A failed read returns -1,
        // which is also below it and marks the device low.
        if (getTotalMemory() < 2 * 1024 * 1024) {
            SpUtils.put(this, "IS_LOW_DEVICE", true);
        }


        // Both calls return at once; their results arrive later through callbacks.
        fetchAppSettings();
        initInstallReferrer();

        // init facebook app link
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                // Only a deferred link with a target URI is stored and tracked; without one, just
                // the checked flag is set.
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    // The URI is stored and the attribution source is set on the main thread.
                    ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            SpUtils.put(getApplicationContext(), "SP_DEEP_LINK_FB", appLinkData.getTargetUri().toString());

                            AnalyticsTracker.instance.setAttributionSource("Facebook Ads");
                        }
                    });

                    // Builds the same fields twice on a background thread, once as a Bundle for
                    // CouponPaymentHelper and once as JSON for the FB_DEEP_LINK_OPEN event.
                    ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            bundle.putString("deviceId", DeviceUtils.getDeviceId(getApplicationContext()));
                            if (appLinkData != null && appLinkData.getTargetUri() != null) {
                                Uri uri = appLinkData.getTargetUri();
                                bundle.putString("path", uri.getPath());
                                bundle.putString("host", uri.getHost());
                                bundle.putString("scheme", uri.getScheme());
                            }


                            CouponPaymentHelper.logEvent(getApplicationContext(), bundle);


                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                jsonObject.put("deviceId", DeviceUtils.getDeviceId(getApplicationContext()));
                                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                                    Uri uri = appLinkData.getTargetUri();
                                    jsonObject.put("path", uri.getPath());
                                    jsonObject.put("host", uri.getHost());
                                    jsonObject.put("scheme", uri.getScheme());
                                }
                                EventTracker.Instance.getInstance().track(TrackEvent.FB_DEEP_LINK_OPEN, jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }
                // Set whether or not a link was found, so code waiting on the deferred link check
                // can proceed.
                AdConfig.fbDeepLinkChecked = true;
            }
        });

        // Crash reports are tagged with the device id as the user id.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setUserId(DeviceUtils.getDeviceId(getApplicationContext()));

    }

    private void initInstallReferrer() {
        try {
            installReferrerClient = InstallReferrerClient.newBuilder(this).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Details are read only for an OK response; any other code skips straight to
                    // marking the check done.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            final ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();

                            if (referrerDetails == null) {
                                return;
                            }

                            // An empty stored referrer means none has been recorded yet; once it
                            // is written, later starts skip tracking and do not overwrite it.
                            String gpReferer = SpUtils.getString(MyApplication.this, "SP_GP_REFER", "");
                            if (TextUtils.isEmpty(gpReferer)) {
                                // A referrer string containing "gclid" is treated as a Google Ads
                                // install, which sets the attribution source and sends a
                                // GOOGLE_ADS event with the raw referrer as path.
                                if (referrerDetails.getInstallReferrer() != null && referrerDetails.getInstallReferrer().contains("gclid")) {
                                    AnalyticsTracker.instance.setAttributionSource("Google Ads");

                                    ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                                                jsonObject.put("deviceId", DeviceUtils.getDeviceId(getApplicationContext()));
                                                jsonObject.put("path", referrerDetails.getInstallReferrer());
                                                EventTracker.Instance.getInstance().track(TrackEvent.GOOGLE_ADS, jsonObject);


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                SpUtils.put(MyApplication.this, "SP_GP_REFER", referrerDetails.getInstallReferrer());
                            }

                            // The connection is ended on the success path and again in the catch,
                            // so an exception while reading details does not leave it open.
                            installReferrerClient.endConnection();

                        } catch (Exception e) {
                            e.printStackTrace();
                            installReferrerClient.endConnection();
                        }
                    }
                    // Set for every response code, not just OK.
                    AdConfig.referrerChecked = true;
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            // A failure while building or connecting the client also counts as checked, so code
            // waiting on the referrer check is not left waiting.
            AdConfig.referrerChecked = true;
        }
    }

    private void enableStrictMode() {
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        vmPolicyBuilder.detectFileUriExposure();
    }
}
