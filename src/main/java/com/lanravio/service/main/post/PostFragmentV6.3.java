package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.PopupWindowCompat;

import butterknife.BindView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.r.d.k;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.MyCommonApplication;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.EmailValidator;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.InsUserInfo;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.utils.LoginHelper;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackKeys;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Post screen: shows the logged-in Instagram or TikTok profile, the bind-email dialog, the
 * big-sale dialog and the language picker. All view work must run on the main thread.
 */
public class PostFragmentV6 extends BaseFragment {
    @BindView(R.id.kj)
    EditText etUserName;
    @BindView(R.id.u5)
    ConstraintLayout llLoginInfo;
    @BindView(R.id.u6)
    LinearLayout llLoginTip;
    @BindView(R.id.aaz)
    ImageView userIcon;
    @BindView(R.id.a_7)
    TextView tvNickName;
    @BindView(R.id.aay)
    ConstraintLayout userCountsLayout;
    @BindView(R.id.a_0)
    TextView tvLike;
    @BindView(R.id.a9q)
    TextView tvFollower;
    @BindView(R.id.aa3)
    TextView tvVideos;
    @BindView(R.id.fv)
    LinearLayout chooseLanguage;
    @BindView(R.id.s6)
    TextView labelLike;
    private AppSettingViewModel appSettingViewModel;
    private CountDownTimer countDownTimer;
    private int pendingCount;
    private List<String> languages;
    private PopupWindow languagePopup;
    private Offer bigSaleOffer;

    TikTokSessionNew tikTokSession;


    /**
     * If email binding is skipped, the free reward dialog opens with 3 instead, and no context is
     * needed for that path.
     */
    private void showBindEmailDialog(int pendingCount) {
        if (ifBindEmail()) {
            showFreeRewardDialog(3);
            return;
        }
        if (getContext() == null) {
            return;
        }
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        LayoutParams params;
        // A transparent decor with MATCH_PARENT on both sides lets the inflated layout fill the
        // whole window without the default dialog frame.
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        params = win.getAttributes();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.b2, null);
        SimpleDraweeView userIcon = contentView.findViewById(R.id.ex);
        EditText tvEmail = contentView.findViewById(R.id.kh);
        String localEmail = SpUtils.getString(getContext(), "SP_USER_EMAIL", "");
        if (AppDataManager.getInstance().shouldFillEmail()) {
            // Prefill only when enabled and an email is stored. The cursor is then placed at the
            // end of the text.
            if (!TextUtils.isEmpty(localEmail)) {
                tvEmail.setText(localEmail);
                tvEmail.setSelection(tvEmail.getText().length(), tvEmail.getText().length());
            }
        }
        contentView.findViewById(R.id.e_).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Fast repeat taps are dropped but still reported to the click tracker.
                if (ScreenUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String email = tvEmail.getText().toString();
                // An empty or invalid email keeps the dialog open. getString throws while the
                // fragment is detached, hence the try.
                if (TextUtils.isEmpty(email) || !EmailValidator.isValid(email)) {
                    try {
                        ToastUtils.show(getString(R.string.dc));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only a changed email goes to the server. Either way the dialog closes once
                    // the email is valid.
                    if (!email.equals(localEmail)) {
                        ThreadHelper.ThreadPool.runOnBackground(() -> bindEmail(email));
                    } else {
                        //邮箱未变化，直接通知显示购买弹框
                        if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
                            AppDataManager.getInstance().setBigSaleShown(false);
                            EventBus.getDefault().l("needShowBigSale");
                        }
                    }
                    dialog.dismiss();
                }
                // Tracking runs for every accepted tap, including an invalid email. getResources
                // throws when detached, which the catch absorbs.
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
                            json.put(TrackKeys.INSTANCE.getNameKey(), "BIND_EMAIL_CONFIRM");
                            json.put(TrackKeys.INSTANCE.getActionKey(), "BIND_EMAIL");
                            json.put("page_url", "post_page");
                            json.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
                            json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
                            json.put("email", email);
                            EventTracker.Instance.getInstance().track(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Runs on a background thread. Any UI work from the callbacks is posted back to the main
     * thread.
     */
    private void bindEmail(final String email) {
        RepositoryNewNew.getInstacne().bindEmail(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> response) {
                // The stored email is what later opens of the dialog compare against. So an equal
                // address is not sent again.
                SpUtils.put(getContext(), "SP_USER_EMAIL", email);
                SpUtils.put(getContext(), "SP_IF_BIND_EMAIL", true);
                ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // On success the big-sale dialog shows first. Its button then triggers the
                        // same offer check as the other paths.
                        showBigSaleDialog();
                    }
                });
            }

            @Override
            public void OnFail(String message) {
                // On failure nothing is stored, and the flow falls through to the same offer check
                // as an unchanged email.
                ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
                            AppDataManager.getInstance().setBigSaleShown(false);
                            EventBus.getDefault().l("needShowBigSale");
                        }
                    }
                });
            }

            @Override
            public void OnCompleted() {

            }

            @Override
            public void OnDisposable(io.reactivex.disposables.Disposable d) {

            }
        }, email);
    }

    /**
     * Not cancelable, so back and outside taps are ignored. Only the button closes it.
     */
    private void showBigSaleDialog() {
        if (getContext() == null) {
            return;
        }
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        LayoutParams params;
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        params = win.getAttributes();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        dialog.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.ax, null), new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.findViewById(R.id.e_).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                if (bigSaleOffer != null && bigSaleOffer.getLimitTime() <= 0) {
                    AppDataManager.getInstance().setBigSaleShown(false);
                    EventBus.getDefault().l("needShowBigSale");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showLanguagePopup() {
        ViewGroup root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.h3, null);
        languagePopup = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        String[] languageCodes = LocaleUtils.LANGUAGE_CODES;
        String[] languageNames = LocaleUtils.LANGUAGE_NAMES;
        ListView listView = root.findViewById(R.id.ux);
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.dj, R.id.a_u, languageNames));
        // A non-null background lets outside touches dismiss the popup. Clipping is off so it may
        // extend past the screen edge.
        languagePopup.setBackgroundDrawable(new BitmapDrawable());
        languagePopup.setClippingEnabled(false);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setFocusable(true);
        languagePopup.setContentView(root);
        // Dropped below the language button, shifted 20dp toward the start.
        PopupWindowCompat.showAsDropDown(languagePopup, chooseLanguage, -ScreenUtils.dp2px(20.0F), 0, Gravity.START);
        root.setOnClickListener(this::onLanguageRootClick);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tracker call is made on both paths so the tap is always recorded.
                if (getContext() == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // The list shows languageNames but indexes languageCodes, so both arrays must have
                // the same order and length.
                LocaleUtils.language = languageCodes[position];
                LocaleUtils.applyLanguage(MyCommonApplication.getInstance());
                if (languagePopup != null) {
                    languagePopup.dismiss();
                }
                // Other screens are told to reset, then the app restarts from the splash screen in
                // a fresh task. reCreate marks this as a restart, and the 0,0 transition hides the
                // switch.
                EventBus.getDefault().l("activity_reset");
                Intent intent = new Intent(getContext(), SplashV2Activity.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                intent.setFlags(0x10008000);
                intent.putExtra("reCreate", true);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(0, 0);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * Fills the header for whichever platform is in use. If the profile data or the fragment
     * attachment is missing, the method returns and leaves the previous view state unchanged.
     */
    private void refreshUserInfo() {
        boolean isInsLogin = LoginHelper.INSTANCE.isInstagram();
        if (isInsLogin) {
            if (insAccountManager.hasAccessCookie()) {
                InsUserInfo user = insAccountManager.getCurrentInsUser();
                if (user == null || getActivity() == null || !isAdded()) {
                    return;
                }
                llLoginTip.setVisibility(View.GONE);
                llLoginInfo.setVisibility(View.VISIBLE);
                tvNickName.setVisibility(View.VISIBLE);
                if (AdConfig.showUserCounts) {
                    userCountsLayout.setVisibility(View.VISIBLE);
                } else {
                    userCountsLayout.setVisibility(View.GONE);
                }
                // A null name becomes "@". Otherwise one "@" is added only if missing, e.g.
                // "alice" becomes "@alice" and "@bob" stays "@bob".
                String userName = user.getUsername();
                if (userName == null) {
                    userName = "";
                }
                if (!userName.startsWith("@")) {
                    userName = "@" + userName;
                }
                tvNickName.setText(userName);
                // For Instagram the middle counter shows the media count under its own label, and
                // the third counter shows following.
                tvFollower.setText(String.valueOf(user.getFollower_count()));
                tvLike.setText(String.valueOf(user.getMedia_count()));
                labelLike.setText(getString(R.string.ml));
                tvVideos.setText(String.valueOf(user.getFollowing_count()));
                Glide.with(this).load(user.getProfile_pic_url()).d()
                        .apply(RequestOptions.bitmapTransform(new k()))
                        .T(R.mipmap.ch).into(userIcon);

            } else {
                // Logged out of Instagram: the login tip shows, but the username field stays
                // hidden.
                llLoginTip.setVisibility(View.VISIBLE);
                etUserName.setVisibility(View.GONE);
                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }
        } else {
            boolean isTikLogin = tikTokApp.isLogin();
            if (isTikLogin) {
                TikTokUserInfoNew.UserInfo user = tikTokSession.getUserInfo();
                if (user == null || user.getStats() == null || user.getUser() == null || getActivity() == null || !isAdded()) {
                    return;
                }
                llLoginTip.setVisibility(View.GONE);
                llLoginInfo.setVisibility(View.VISIBLE);
                tvNickName.setVisibility(View.VISIBLE);
                if (AdConfig.showUserCounts) {
                    userCountsLayout.setVisibility(View.VISIBLE);
                } else {
                    userCountsLayout.setVisibility(View.GONE);
                }
                String userName = user.getUser().getUniqueId();
                if (userName == null) {
                    userName = "";
                }
                if (!userName.startsWith("@")) {
                    userName = "@" + userName;
                }
                tvNickName.setText(userName);
                // For TikTok the middle counter shows the heart count, with a different label from
                // the Instagram case.
                tvFollower.setText(user.getStats().getFollowerCount());
                tvLike.setText(user.getStats().getHeartCount());
                labelLike.setText(getString(R.string.g_));
                tvVideos.setText(user.getStats().getFollowingCount());
                Glide.with(this).load(user.getUser().getAvatarMedium()).d()
                        .apply(RequestOptions.bitmapTransform(new k()))
                        .T(R.mipmap.ch).into(userIcon);
            } else {
                // Logged out of TikTok: unlike Instagram, the username field is shown under the
                // login tip.
                llLoginTip.setVisibility(View.VISIBLE);
                etUserName.setVisibility(View.VISIBLE);
                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }
        }
    }
}
