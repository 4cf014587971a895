package com.lanravio.service.main.post;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.core.app.JobIntentService;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;
import com.lanravio.common.AppSession;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.entity.GeneralEvent;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.LinkUtils;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackEvent;
import com.insight.ai.follow.analyzer.follower.app.R;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {
    public boolean active;
    private boolean isBuying;


    private String lastUserName;


    private CountDownTimer loginTimer;
    private CountDownTimer countDownTimer;

    TikTokSessionNew tikTokSession;

    @BindView(R.id.kj) EditText etUserName;

    @BindView(R.id.a0_) ViewPager prdViewPager;

    private PopupWindow popupWindow;
    private int selectedIndex;

    private PopupWindow bigSalePopup;




    @Subscribe(threadMode = ThreadMode.MAIN) public void paypal(GeneralEvent event) {
        if("PayPalRedirect".equals(event.getEvent())) {
            LinkUtils.openLink(getContext(), event.getContent());
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            if (tikTokSession != null && tikTokSession.isLogin())
                refreshUserInfo();

            // The first page is selected, and "toShowFree" is posted, only when the pager already
            // has at least one page.
            if (AdConfig.freeTabEnabled && prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
                prdViewPager.setCurrentItem(0);
                EventBus.getDefault().post("toShowFree");
            }

            // The big sale runs at most once: the guard reads the in-memory flag, which is set
            // together with the persisted setting, so later visits skip this block.
            if (AdConfig.launchCount >= 3 && !AdConfig.bigSaleShown) {
                if (bigSalePopup != null && bigSalePopup.isShowing()) {
                    bigSalePopup.dismiss();
                }

                if (prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
                    prdViewPager.setCurrentItem(0);
                }
                // Entering the big sale resets the unlock step and limit stage to their first
                // stage.
                AppDataManager.getInstance().setUnlockStep(0);
                AppDataManager.getInstance().setLimitStage(0);

                AppDataManager.getInstance().setBigSaleShown(true);
                EventBus.getDefault().post("needShowBigSale");
                EventBus.getDefault().post(new TabJumpEvent("", 1, 0));
                AdConfig.bigSaleShown = true;
            }

            // 低价限时优惠
            if (AppDataManager.getInstance().getLowLimitOffer() != null && AppSession.completedTasks >= AppDataManager.getInstance().getLowLimitOffer().getTaskCount()) {
                // Shows the offer once the session's completed task count reaches the offer's task
                // count. The counter then goes back to 0, so the next showing needs another full
                // round of tasks (e.g. taskCount 3 means three more tasks).
                showLowLimitOfferDialog(AppDataManager.getInstance().getLowLimitOffer());
                AppSession.completedTasks = 0;
            }

            // Page-view tracking is built and sent off the main thread. Any failure is only
            // printed and never reaches the UI.
            ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                @Override public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                        json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                        json.put("page_url", "post_page");
                        json.put("page_url_parameter", "title=followers");
                        EventTracker.Instance.getInstance().track(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Subscribe public void showNoThisUserTip(String event) {
        if("private_tip".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() { @Override public void run() {
                if(isAdded()) ToastUtils.show(getString(R.string.ms));
            }});
        }
        if("user404".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() { @Override public void run() {
            }});
        }
        if("no_this_user".equals(event)) {
            ThreadHelper.ThreadPool.runOnMain(new Runnable() { @Override public void run() {
                // The input field is cleared even when no dialog follows.
                if(!isAdded() || getContext() == null) return;
                etUserName.setText("");
                String yes = getString(R.string.j4);
                String title = getString(R.string.iy);
                // The "@" prefix is added only to the displayed text. The dialog itself receives
                // the raw name.
                String mLastUserName = lastUserName;
                if (mLastUserName == null || mLastUserName.isEmpty())
                    return;
                if (!mLastUserName.contains("@"))
                    mLastUserName = "@" + mLastUserName;
                // Fills the "x1" placeholder in the string resource with the user name.
                String content = getString(R.string.ix).replace("x1", mLastUserName);

                DialogUtils.showConfirm(getContext(), title, content, yes,  lastUserName, new DialogUtils.DialogCallback() {
                    @Override
                    public void onResult(final String userName) {
                        // The login timer is cancelled so it cannot fire after the user has
                        // confirmed a name by hand.
                        isBuying = true;
                        if (loginTimer != null) {
                            loginTimer.cancel();
                            loginTimer = null;
                        }

                        try {
                            JSONObject json = new JSONObject();
                            json.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            json.put("page_url_parameter", "title=post_page");
                            json.put("page_url", "post_page");
                            json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            json.put("result", "LOGIN_SUCCESS_OTHER");
                            json.put("username", userName);
                            json.put("error_reason", "404");

                            EventTracker.Instance.getInstance().track(TrackEvent.LOGIN_SUCCESS_OTHER, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                            @Override public void run() {
                                TikTokUserInfoNew.UserInfo tiktokUserInfo = new TikTokUserInfoNew.UserInfo();
                                TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                // Builds a placeholder profile. The id comes from the current time
                                // in milliseconds, and all counts are zero.
                                user.setId(String.valueOf(System.currentTimeMillis()));
                                user.setUniqueId(userName);
                                user.setAvatarMedium("default");
                                tiktokUserInfo.setUser(user);
                                TikTokUserInfoNew.UserInfo.Status stats = new TikTokUserInfoNew.UserInfo.Status();
                                stats.setDiggCount(0);
                                stats.setFollowerCount("0");
                                stats.setHeart(0);
                                stats.setFollowingCount("0");
                                stats.setHeartCount("0");
                                stats.setVideoCount(0);
                                tiktokUserInfo.setStats(stats);

                                // 启动异步任务
                                if(getContext() != null) {
                                    Intent intent = new Intent(getContext(), MyBackJobService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("TIKTOK", tiktokUserInfo);
                                    intent.putExtras(bundle);
                                    // JobIntentService expects every enqueue for the same service
                                    // class to use the same job id.
                                    JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
                                }
                                // When there is no session, nothing is stored and
                                // "tiktokLoginSuccess" is never posted.
                                if (tikTokSession != null) {
                                    tikTokSession.putTikTokUserInfo(tiktokUserInfo, false, false);
                                    tikTokSession.putIsLoginNormal(false);
                                    AdConfig.loginNormal = false;
                                    EventBus.getDefault().post("tiktokLoginSuccess");
                                }
                            }});
                    }
                });
                // The name is cleared as soon as the dialog is shown, so a repeated "no_this_user"
                // event with no new input returns at the empty check above.
                lastUserName = "";
            }});
        }
    }
    /**
     * Both bound views share this handler. It opens the account sheet when logged in and the login
     * screen otherwise.
     */
    @OnClick({R.id.jo, R.id.js}) public void toLogin() {
        if (LoginHelper.INSTANCE.isLogin()) {
            showAccountSheet();
        } else {
            startLoginActivity();
        }
    }

    /**
     * Orders offers by the first quantity that is positive on lhs: follows, then likes, views and
     * comments. For example, follows 100 against 500 gives -400, so lhs sorts first. If either
     * offer is null, or lhs has no positive quantity, they count as equal.
     */
    static class OfferBuyCountComparator implements Comparator<Offer> {
        @Override
        public int compare(Offer lhs, Offer rhs) {
            if(lhs == null || rhs == null)
                return 0;
            if(lhs.getBuyFollow() > 0)
                return lhs.getBuyFollow() - rhs.getBuyFollow();
            if(lhs.getBuyLike() > 0)
                return lhs.getBuyLike() - rhs.getBuyLike();
            if(lhs.getBuyView() > 0)
                return lhs.getBuyView() - rhs.getBuyView();
            if(lhs.getBuyComment() > 0)
                return lhs.getBuyComment() - rhs.getBuyComment();

            return 0;
        }
    }
}
