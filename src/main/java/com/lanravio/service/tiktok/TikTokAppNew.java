package com.lanravio.service.tiktok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.MyApplication;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.utils.ThreadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * TikTok account by user name: reads the public profile page in a WebView with the page scripts
 * that the settings carry (MyApplication.userData), keeps the account in TikTokSessionNew and the
 * user's videos under SP_USER_VIDEOS.
 */
public class TikTokAppNew {

    public interface OnLoginCallV2 {
        void onFail(String msg);

        void onSuccess(TikTokUserInfoNew.UserInfo info, WebView webView);
    }

    public interface OnLoginCallV3 {
        void onFail(String reason);

        void onSuccess();
    }

    /**
     * Answer of getPostImage: the post's cover image url, or the reason there is none.
     */
    public interface PostImageCallback {
        void onSuccess(String coverUrl);

        void onFail(String reason);
    }

    public static final String NO_THIS_USER = "no_this_user";
    static final String PROFILE_URL = "https://www.tiktok.com/@";
    static final String KEY_USER_VIDEOS = "SP_USER_VIDEOS";

    private interface ScriptResult {
        /** result is null when the page gave no object. */
        void onResult(JSONObject result, WebView view);
    }

    /** One page read: the script to run once the page has finished, and who gets its result. */
    private final class PageRead {
        final String script;
        final ScriptResult handler;
        boolean evaluated;

        PageRead(String script, ScriptResult handler) {
            this.script = script;
            this.handler = handler;
        }
    }

    private final Context context;
    private final TikTokSessionNew session;
    /** The WebView of the current page read; a test plays its page load through ShadowWebView. */
    WebView webView;
    private PageRead pendingRead;
    private ProgressDialog progressDialog;

    public TikTokAppNew(Context context) {
        this.context = context.getApplicationContext();
        this.session = new TikTokSessionNew(this.context);
    }

    public boolean isLogin() {
        return session.isLogin();
    }

    public void logout() {
        session.clear();
        SpUtils.putList(context, KEY_USER_VIDEOS, new ArrayList<FeedTask.Media>());
    }

    /**
     * Logs in as userName: on success the account and its videos are stored and the callback gets
     * the account and the WebView that still shows the profile page.
     */
    public void loginNewV2(Context ctx, String userName, OnLoginCallV2 call, boolean showProgress) {
        login(ctx, userName, showProgress, (info, view, failReason) -> {
            if (info == null) {
                call.onFail(failReason);
            } else {
                call.onSuccess(info, view);
            }
        });
    }

    public void loginNewV4(Context ctx, String userName, OnLoginCallV3 call, boolean showProgress) {
        login(ctx, userName, showProgress, (info, view, failReason) -> {
            if (info == null) {
                call.onFail(failReason);
            } else {
                call.onSuccess();
            }
        });
    }

    private interface LoginResult {
        /** info is null on failure, with failReason NO_THIS_USER when the page showed no profile. */
        void onLogin(TikTokUserInfoNew.UserInfo info, WebView view, String failReason);
    }

    private void login(Context ctx, String userName, boolean showProgress, LoginResult result) {
        if (script("userInfo") == null) {
            result.onLogin(null, null, "no_script");
            return;
        }
        if (showProgress && progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (RuntimeException e) {
                progressDialog = null;
            }
        }
        readPage(ctx, PROFILE_URL + userName, "userInfo", (json, view) -> {
            pubCloseProgress();
            TikTokUserInfoNew.UserInfo info = parseUserInfo(userName, json);
            if (info != null) {
                session.putTikTokUserInfo(info, false, true);
                SpUtils.putList(context, KEY_USER_VIDEOS, parseVideos(userName, json));
            }
            result.onLogin(info, view, info == null ? NO_THIS_USER : null);
        });
    }

    /**
     * Reads the user's videos again from a WebView that shows the profile page (the one handed
     * to OnLoginCallV2.onSuccess); without one, loads the page.
     */
    public void getUserVideoV2(WebView view, Context ctx, String uniqueId) {
        if (view == null) {
            getUserVideo(ctx, uniqueId);
            return;
        }
        String script = script("userInfo");
        if (script == null) {
            return;
        }
        ThreadHelper.ThreadPool.runOnMain(() ->
                view.evaluateJavascript(script, value -> storeVideos(uniqueId, toObject(value))));
    }

    public void getUserVideo(Context ctx, String uniqueId) {
        readPage(ctx, PROFILE_URL + uniqueId, "userInfo", (json, view) -> storeVideos(uniqueId, json));
    }

    private void storeVideos(String uniqueId, JSONObject json) {
        if (json != null) {
            SpUtils.putList(context, KEY_USER_VIDEOS, parseVideos(uniqueId, json));
        }
    }

    /**
     * Loads a post page and answers its cover image url.
     */
    public void getPostImage(Context ctx, String postUrl, PostImageCallback callback) {
        readPage(ctx, postUrl, "onePost", (json, view) -> {
            String cover = json == null ? null : json.optString("cover", null);
            if (TextUtils.isEmpty(cover) || "null".equals(cover)) {
                callback.onFail("no_cover");
            } else {
                callback.onSuccess(cover);
            }
        });
    }

    /**
     * Loads url in a new WebView; once the page has finished, runs the settings' script named
     * scriptKey on it and hands the object it returns to handler.
     */
    private void readPage(Context ctx, String url, String scriptKey, ScriptResult handler) {
        String script = script(scriptKey);
        if (script == null) {
            handler.onResult(null, null);
            return;
        }
        ThreadHelper.ThreadPool.runOnMain(() -> {
            destroyWeb();
            PageRead read = new PageRead(script, handler);
            pendingRead = read;
            WebView view = new WebView(ctx);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);
            view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView v, String finishedUrl) {
                    if (read != pendingRead || read.evaluated) {
                        return;
                    }
                    read.evaluated = true;
                    v.evaluateJavascript(read.script, value -> {
                        if (read == pendingRead) {
                            pendingRead = null;
                            read.handler.onResult(toObject(value), v);
                        }
                    });
                }
            });
            webView = view;
            view.loadUrl(url);
        });
    }

    /**
     * The page script named key, decoded from the settings' userData (Base64 of a JSON object).
     */
    static String script(String key) {
        String data = MyApplication.userData;
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            String json = new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
            String script = new JSONObject(json).optString(key, "");
            return script.isEmpty() ? null : script;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /**
     * evaluateJavascript answers the script's value as JSON text: an object, "null", or a string
     * holding JSON.
     */
    static JSONObject toObject(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            Object result = new JSONTokener(value).nextValue();
            if (result instanceof String) {
                result = new JSONTokener((String) result).nextValue();
            }
            return result instanceof JSONObject ? (JSONObject) result : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The profile read by the userInfo script (img, followerCount, followingCount, likeCount,
     * videos), or null when the page showed no such user.
     */
    static TikTokUserInfoNew.UserInfo parseUserInfo(String userName, JSONObject json) {
        if (json == null || !json.has("followerCount") || json.isNull("followerCount")) {
            return null;
        }
        TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
        user.setId(userName);
        user.setUniqueId(userName);
        user.setAvatarMedium(json.optString("img", ""));
        TikTokUserInfoNew.UserInfo.Status stats = new TikTokUserInfoNew.UserInfo.Status();
        String likeCount = json.optString("likeCount", "0");
        stats.setFollowerCount(json.optString("followerCount", "0"));
        stats.setFollowingCount(json.optString("followingCount", "0"));
        stats.setHeartCount(likeCount);
        stats.setHeart(toInt(likeCount));
        stats.setDiggCount(0);
        JSONArray videos = json.optJSONArray("videos");
        stats.setVideoCount(videos == null ? 0 : videos.length());
        TikTokUserInfoNew.UserInfo info = new TikTokUserInfoNew.UserInfo();
        info.setUser(user);
        info.setStats(stats);
        return info;
    }

    private static int toInt(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The "videos" entries, each [video url, cover url], as media of userName.
     */
    static List<FeedTask.Media> parseVideos(String userName, JSONObject json) {
        List<FeedTask.Media> list = new ArrayList<>();
        JSONArray videos = json == null ? null : json.optJSONArray("videos");
        if (videos == null) {
            return list;
        }
        for (int i = 0; i < videos.length(); i++) {
            JSONArray video = videos.optJSONArray(i);
            if (video == null || TextUtils.isEmpty(video.optString(0, ""))) {
                continue;
            }
            FeedTask.Media media = new FeedTask.Media();
            media.setId(video.optString(0));
            media.setPicture(video.optString(1, ""));
            media.setUser_id(userName);
            media.setUser_name(userName);
            list.add(media);
        }
        return list;
    }

    /**
     * Prepares the progress dialog that a login started with showProgress shows.
     */
    public void initDialog(Activity activity) {
        pubCloseProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
    }

    public void pubCloseProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Gives up the page read in progress: its result is no longer delivered.
     */
    public void pubCloseWebDialog() {
        pendingRead = null;
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Releases the WebView.
     */
    public void destroyWeb() {
        pendingRead = null;
        WebView view = webView;
        webView = null;
        if (view != null) {
            ThreadHelper.ThreadPool.runOnMain(() -> {
                view.stopLoading();
                view.destroy();
            });
        }
    }
}
