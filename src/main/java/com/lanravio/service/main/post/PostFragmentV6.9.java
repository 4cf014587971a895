package com.lanravio.service.main.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.JobIntentService;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.main.post.helper.PostHelper;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.TimeFormatter;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.lanravio.service.utils.track.TrackKeys;
import com.insight.ai.follow.analyzer.follower.app.R;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {
    @BindView(R.id.tf)
    TextView limitPriceTV;
    @BindView(R.id.t8)
    TextView limitCountTV;
    @BindView(R.id.tb)
    TextView limitDiscountTV;
    @BindView(R.id.t6)
    TextView limitCountDownTV;
    @BindView(R.id.tg)
    RelativeLayout limitLayout;
    @BindView(R.id.a0_)
    ViewPager prdViewPager;
    private PostHelper postHelper;
    TikTokSessionNew tikTokSession;
    private String lastUserName;
    private CountDownTimer loginTimer;
    private PopupWindow popupWindow;
    private PopupWindow bigSalePopup;
    private CountDownTimer countDownTimer;
    private int selectedIndex;
    CountDownTimer limitCountDownTimer;
    @BindView(R.id.fv)
    LinearLayout chooseLanguage;

    @BindView(R.id.kj)
    EditText etUserName;
    private String fromPage;
    private AppSettingViewModel appSettingViewModel;
    // Set once the login attempt has ended, so the timeout fallback does not run again
    private boolean isBuying;


    @Override
    public void onResume() {
        super.onResume();
        // Runs only from the third launch on, and only once per process, because
        // AdConfig.bigSaleShown is set at the end. The shown flag is also stored through
        // AppDataManager.
        if (AdConfig.launchCount >= 3) {
            if (!AdConfig.bigSaleShown) {
                if (bigSalePopup != null) {
                    if (bigSalePopup.isShowing()) {
                        bigSalePopup.dismiss();
                    }
                }
                // setCurrentItem is called only when the pager has an adapter with at least one
                // page.
                if (prdViewPager != null && prdViewPager.getAdapter() != null) {
                    if (prdViewPager.getAdapter().getCount() > 0) {
                        prdViewPager.setCurrentItem(0);
                    }
                }
                // The show and close counts are reset to zero before the big sale is flagged shown
                // and the events are posted.
                AppDataManager.getInstance().setBigSaleShowCount(0);
                AppDataManager.getInstance().setBigSaleCloseCount(0);
                AppDataManager.getInstance().setBigSaleShown(true);
                EventBus.getDefault().post("needShowBigSale");
                EventBus.getDefault().post(new TabJumpEvent("", 1, 0));
                AdConfig.bigSaleShown = true;
            }
        }
        // Only when arriving from "downWallet": the ad callback is reported with "120", and app
        // settings refresh only if it succeeds. Failures are ignored.
        if (!TextUtils.isEmpty(fromPage) && "downWallet".equals(fromPage)) {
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
        // Runs on every resume, after the big sale and ad callback steps.
        refreshUserInfo();
        EventBus.getDefault().post("guideFree");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice; EventBus throws if the same subscriber registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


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
                        // Input over 100 characters or starting with an http or https prefix is
                        // rejected. Returning true consumes the Done action, so nothing else runs.
                        if (lastUserName.length() > 100 || lastUserName.startsWith("https://") || lastUserName.startsWith("http://")) {
                            ToastUtils.show(getString(R.string.iy));
                            return true;
                        }
                        // Only the first "@" is removed, so "@@name" becomes "@name". The name is
                        // lowercased only when passed to the login call.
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


                        if (TextUtils.isEmpty(lastUserName)) {
                            ToastUtils.show(getString(R.string.di));
                            return true;
                        }
                        // The click is tracked before this check, so an empty name still logs a
                        // LOGIN_TIKTOK click but never starts a login.
                        ThreadHelper.ThreadPool.runOnMain(() -> onLoginStart());

                        if (getActivity() != null) {
                            tikTokApp.initDialog(getActivity());
                            // Reset before each attempt. The callbacks and the timeout fallback
                            // set it to true, and the fallback only acts while it is still false.
                            isBuying = false;
                            tikTokApp.loginNewV4(getActivity().getApplicationContext(), lastUserName.toLowerCase(), new TikTokAppNew.OnLoginCallV3() {

                                @Override
                                public void onFail(String str) {
                                    isBuying = true;
                                    if (loginTimer != null) {
                                        loginTimer.cancel();
                                        loginTimer = null;
                                    }
                                    // For an unknown user, the field is cleared and
                                    // handleLoginFailure takes over. No placeholder user is
                                    // stored.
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
                                    ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For any other failure, a placeholder user is stored.
                                            // Its id is the current time in milliseconds, its name
                                            // is the typed name, and every stat is zero.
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
                                                // JobIntentService expects the same job id for the
                                                // same service class. This must stay 10, matching
                                                // the timeout fallback below.
                                                JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, i);
                                            }
                                            // Without a session, nothing is stored and
                                            // "tiktokLoginSuccess" is not posted, although the job
                                            // is still queued.
                                            if (tikTokSession != null) {
                                                tikTokSession.putTikTokUserInfo(ui, false, false);
                                                tikTokSession.putIsLoginNormal(false);
                                                // loginNormal false marks this as a placeholder
                                                // login; onSuccess sets it to true.
                                                AdConfig.loginNormal = false;
                                                EventBus.getDefault().post("tiktokLoginSuccess");
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    // Marks the attempt ended, as in onFail, so the timeout
                                    // fallback is skipped.
                                    isBuying = true;
                                    if (loginTimer != null) {
                                        loginTimer.cancel();
                                        loginTimer = null;
                                    }
                                    // The session flag and the success event are set on the UI
                                    // thread. Tracking then runs on the calling thread.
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
                                // Runs for 10001 ms and ticks every 1000 ms. Only onFinish does
                                // work.
                                loginTimer = new CountDownTimer(10000 + 1, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The fallback runs only if neither callback ended
                                                // the attempt first.
                                                if (!isBuying) {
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

                                                        // Closes the progress and web dialogs opened by
                                                        // initDialog/loginNewV4 before storing the
                                                        // placeholder user.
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
                                                            // Set inside the session check, so without a session
                                                            // the attempt is not marked ended here.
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
                            }
                            // An existing timer is reused and started again rather than replaced.
                            // The callbacks set it back to null once the attempt ends.
                            if (loginTimer != null) {
                                loginTimer.start();
                            }
                        }
                }
                // Returning false lets the system apply its default handling, even after a login
                // has started. Only validation failures return true.
                return false;
            }
        });
        if (AppDataManager.getInstance().getViewOffer() != null && getContext() != null) {
            try {
                // The offer deadline is stored only the first time (-1 means unset). It stays
                // fixed across launches and is not pushed forward.
                Long limit_time = SpUtils.getLong(getContext(), "SP_LIMIT_TIME", -1L);
                if (limit_time == -1) {
                    // Offer time is in hours. For example, 24 gives 24 * 60 * 60 * 1000 =
                    // 86,400,000 ms after now.
                    long offer_time = AppDataManager.getInstance().getViewOffer().time * 60 * 60 * 1000;
                    limit_time = System.currentTimeMillis() + offer_time;
                    SpUtils.putLong(getContext(), "SP_LIMIT_TIME", limit_time);
                }
                ViewOffer myOffer = AppDataManager.getInstance().getViewOffer();
                // Read again so the value just stored is used as well.
                Long count_down_time = SpUtils.getLong(getContext(), "SP_LIMIT_TIME", -1L);
                // The offer shows only until the stored deadline. After that, the layout stays
                // hidden.
                if (myOffer != null && System.currentTimeMillis() <= count_down_time) {
                    limitLayout.setVisibility(View.VISIBLE);
                    // Falls back to iap when originalPrice is null or empty.
                    if (myOffer.originalPrice != null && !TextUtils.isEmpty(myOffer.originalPrice)) {
                        limitPriceTV.setText(myOffer.originalPrice);
                    } else {
                        limitPriceTV.setText(myOffer.iap);
                    }
                    limitCountTV.setText(myOffer.effect + " Followers");

                    // Shows the remaining share. For example, discount 30 displays "70%".
                    limitDiscountTV.setText((100 - myOffer.discount) + "%");
                    limitLayout.setOnClickListener(PostFragmentV6.this::onBuyCoinClick);
                    // Counts down only the time left to the deadline, so a reopened screen
                    // continues where it was.
                    limitCountDownTimer = new CountDownTimer(count_down_time - System.currentTimeMillis(), 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // The timer can outlive the view, so each callback checks that
                                    // the bound view is still there.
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

}
