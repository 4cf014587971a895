/*
 * Lets the user enter an account username, checks and normalizes it, logs a click event, and asks
 * RepositoryNewNew for review data for that name on the current platform. On success the data is
 * stored in AppDataManager, AdConfig.reviewLoggedIn is set and HomeActivityNew opens. Otherwise a
 * toast shows the server message or a fallback error. A loading overlay covers the request, and
 * the labels depend on whether the platform is "Instagram".
 */
package com.lanravio.service.review;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.common.net.BaseBean;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.ReviewData;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.main.AppDialogActivity;
import com.lanravio.service.watermark.home.HomeActivityNew;
import com.insight.ai.follow.analyzer.follower.app.R;

import org.json.JSONObject;

public class ReviewLoginActivity extends BaseActivity {


    @BindView(R.id.kj)
    EditText mUserName;
    @BindView(R.id.rs)
    TextView label;
    @BindView(R.id.nh)
    ImageView guide_pic;
    @BindView(R.id.mj)
    TextView free_label;
    @BindView(R.id.h3)
    View loadingCommonLayout;
    @BindView(R.id.ul)
    FrameLayout loadingLayout;
    /**
     * Holds the trimmed name with one leading "@" removed. It is reassigned on each submit and is
     * used by both the tracking event and the request.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ho);
        ButterKnife.bind(this);
        // Done on the keyboard submits only for non-empty text, and returning false lets the
        // default action run. Whitespace-only text still reaches submitUsername, which rejects it
        // after trimming.
        mUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(mUserName.getText().toString())) {
                    submitUsername();
                    return true;
                }
                return false;
            }
        });
        // A pending app dialog from AppDataManager opens as a separate activity on top of this
        // screen.
        if (AppDataManager.getInstance().getAppDialog() != null) {
            openActivity(AppDialogActivity.class);
        }
        updateLabels();
    }

    private void updateLabels() {
        // Any other platform value, including null, takes the else branch and shows the guide
        // image.
        if ("Instagram".equals(AppDataManager.getInstance().getPlatform())) {
            free_label.setText(getResources().getString(R.string.ng));
            label.setText(getResources().getString(R.string.j8));
            mUserName.setHint(getResources().getString(R.string.df));
            // INVISIBLE keeps the image's space in the layout, so the other views do not shift
            // between platforms.
            guide_pic.setVisibility(View.INVISIBLE);
        } else  {
            free_label.setText(getResources().getString(R.string.nh));
            label.setText(getResources().getString(R.string.j9));
            mUserName.setHint(getResources().getString(R.string.di));
            guide_pic.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // The back key is swallowed on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed; repeats from holding the key go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.h7)
    public void enterLater() {
        // Opens home without fetching review data or setting reviewLoggedIn.
        openActivity(HomeActivityNew.class);
        finish();
    }

    @OnClick(R.id.pa)
    public void getStart() {
        submitUsername();
    }
    public void submitUsername() {
        // An empty or whitespace-only name shows the same string used as the non-Instagram hint,
        // and nothing is sent.
        if (TextUtils.isEmpty(mUserName.getText().toString().trim())) {
            ToastUtils.show(getString(R.string.di));
            return;
        }
        // The overlay is shown before validation, so each early return below has to hide it again.
        loadingCommonLayout.setVisibility(View.VISIBLE);
        username = mUserName.getText().toString().trim();
        if (username.length() > 100 || username.startsWith("https://") || username.startsWith("http://")){
            ToastUtils.show(getString(R.string.iy));
            loadingCommonLayout.setVisibility(View.GONE);
            return;
        }
        if (username.startsWith("@")) {
            // Only the first "@" is removed, so "@@name" becomes "@name"; "@" has no special
            // meaning in the regex.
            username = username.replaceFirst("@", "");
        }
        // Errors while building or sending the click event are printed and do not stop the request
        // below.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TrackKeys.INSTANCE.getTypeKey(), "BUTTON");
            jsonObject.put(TrackKeys.INSTANCE.getNameKey(), "REVIEW_LOGIN_TIKTOK");
            jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "REVIEW_LOGIN");
            jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
            jsonObject.put("page_url", "review_login_page");
            // The normalized name goes into the event, so the logged value matches what is sent to
            // the server.
            jsonObject.put("page_url_parameter", "name=" + username);
            EventTracker.Instance.getInstance().trackClick(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }


        RepositoryNewNew.getInstacne().getReviewData(new com.lanravio.common.net.Observer<BaseBean<ReviewData>>() {
            @Override
            public void OnSuccess(BaseBean<ReviewData> reviewDataBaseBean) {
                // Success needs a response with non-null data. A response carrying only a message
                // shows that message, and anything else shows the generic error.
                if (reviewDataBaseBean != null && reviewDataBaseBean.getData() != null) {
                    AppDataManager.getInstance().setReviewData(reviewDataBaseBean.getData());
                    AdConfig.reviewLoggedIn = true;
                    openActivity(HomeActivityNew.class);
                    ReviewLoginActivity.this.finish();
                } else if (reviewDataBaseBean != null && reviewDataBaseBean.getMsg() != null) {
                    ToastUtils.show(reviewDataBaseBean.getMsg());
                } else {
                    ToastUtils.show(getString(R.string.m7));
                }
            }

            @Override
            public void OnFail(String str) {
                // The failure text is not shown; the user sees the same generic error as for an
                // empty response.
                ToastUtils.show(getString(R.string.m7));
            }

            @Override
            public void OnDisposable(io.reactivex.disposables.Disposable disposable) {}

            @Override
            public void OnCompleted() {
                // The null check keeps this callback from throwing if the overlay field is null
                // when the request finishes.
                if (loadingCommonLayout != null) {
                    loadingCommonLayout.setVisibility(View.GONE);
                }

            }
        }, username, AppDataManager.getInstance().getPlatform());
    }
    /**
     * Sends a page-view event every time the activity returns to the foreground, not only at
     * creation; errors are printed and ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("country_zip_code", LocaleUtils.getCountryZipCode(getResources()));
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()));
            jsonObject.put("page_url", "review_login_page");
            jsonObject.put("page_url_parameter", "title=review_login");
            EventTracker.Instance.getInstance().trackPageView(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
