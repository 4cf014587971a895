package com.lanravio.service.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CoinOffer;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.CustomTaskBean;
import com.lanravio.service.data.bean.reponse.InsData;
import com.lanravio.service.data.bean.reponse.NewAppSettings;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.ReviewData;
import com.lanravio.service.data.bean.request.BuyViewRequest;
import com.lanravio.service.data.bean.request.PaymentRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's calls to its server. Each call POSTs a JSON body with the device id and country code to
 * {@code <base url><path>} and hands the parsed {@code BaseBean} to the observer on the main thread:
 * OnDisposable first, then OnSuccess (code 0) or OnFail (any other code, or no answer), then
 * OnCompleted. The base URL is the manifest meta-data API_BASE_URL, unless {@link #setBaseUrl} or
 * the system property {@code api.base.url} names another.
 */
public class RepositoryNewNew {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final RepositoryNewNew INSTANCE = new RepositoryNewNew();
    private static volatile String baseUrl;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    private RepositoryNewNew() {
    }

    public static RepositoryNewNew getInstacne() {
        return INSTANCE;
    }

    /** Points every later call at another server, for example a stand-in on a test's port; null undoes it. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void getAppSetting(Observer<BaseBean<AppSettings>> observer) {
        post("api/app/setting", new JsonObject(), AppSettings.class, observer);
    }

    public void getNewAppSetting(Observer<BaseBean<NewAppSettings>> observer) {
        post("api/app/newSetting", new JsonObject(), NewAppSettings.class, observer);
    }

    public void getCustomTask(Observer<BaseBean<CustomTaskBean>> observer) {
        post("api/task/custom", new JsonObject(), CustomTaskBean.class, observer);
    }

    /** Reports a finished custom task, which earns its coins once. */
    public void customAdCallback(Observer<BaseBean<String>> observer, String taskId) {
        JsonObject body = new JsonObject();
        body.addProperty("taskId", taskId);
        post("api/task/customCallback", body, String.class, observer);
    }

    public void getCoinBuyList(Observer<BaseBean<List<CoinOffer>>> observer) {
        post("api/coin/list", new JsonObject(), new TypeToken<List<CoinOffer>>() {
        }.getType(), observer);
    }

    /** The offers of one offer tab; apiUrl is the tab's path from the settings, e.g. "api/offers/follow". */
    public void getTabOffers(Observer<BaseBean<List<Offer>>> observer, String apiUrl) {
        post(apiUrl, new JsonObject(), new TypeToken<List<Offer>>() {
        }.getType(), observer);
    }

    /** The user's coupons that are not used yet. */
    public void getCoupons(Observer<BaseBean<List<CouponInfo>>> observer) {
        post("api/user/coupons", new JsonObject(), new TypeToken<List<CouponInfo>>() {
        }.getType(), observer);
    }

    public void bindEmail(Observer<BaseBean<String>> observer, String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        post("api/user/bindEmail", body, String.class, observer);
    }

    public void getReviewData(Observer<BaseBean<ReviewData>> observer, String username, String platform) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("platform", platform);
        post("api/review/data", body, ReviewData.class, observer);
    }

    public void getBuyInsData(Observer<BaseBean<InsData>> observer, String offerId, String platform) {
        JsonObject body = new JsonObject();
        body.addProperty("offerId", offerId);
        body.addProperty("platform", platform);
        post("api/ins/data", body, InsData.class, observer);
    }

    /** Pays an offer with coins; the answer's data is the message shown to the user. */
    public void buyWithCoins(Observer<BaseBean<String>> observer, BuyViewRequest request, String userId, Integer couponId) {
        JsonObject body = new JsonObject();
        body.add("request", gson.toJsonTree(request));
        body.addProperty("userId", userId);
        body.addProperty("couponId", couponId);
        post("api/order/buyWithCoins", body, String.class, observer);
    }

    /** Claims the free package, which each user gets once. */
    public void claimFreeOffer(Observer<BaseBean<String>> observer, BuyViewRequest request, String userId) {
        JsonObject body = new JsonObject();
        body.add("request", gson.toJsonTree(request));
        body.addProperty("userId", userId);
        post("api/order/claimFree", body, String.class, observer);
    }

    /** Sends a store purchase for checking; the server then credits the coins or places the order. */
    public void googlePayCallBack(Observer<BaseBean<String>> observer, PaymentRequest request) {
        post("api/pay/googlePayCallBack", gson.toJsonTree(request).getAsJsonObject(), String.class, observer);
    }

    /** The same for a VIP plan of the review mode. */
    public void reviewVipGooglePayCallBack(Observer<BaseBean<String>> observer, PaymentRequest request) {
        post("api/review/googlePayCallBack", gson.toJsonTree(request).getAsJsonObject(), String.class, observer);
    }

    /** Downloads the page script file; the callback runs on OkHttp's thread. */
    public void getJsFile(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    private <T> void post(String path, JsonObject body, Type dataType, Observer<BaseBean<T>> observer) {
        Context context = AppContextHolder.AppContext.getContext();
        body.addProperty("deviceId", DeviceUtils.getDeviceId(context));
        body.addProperty("country_zip_code", LocaleUtils.getCountryZipCode(context.getResources()));
        Request request = new Request.Builder()
                .url(baseUrl(context) + path)
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build();
        Call call = client.newCall(request);
        Disposable disposable = Disposables.fromAction(call::cancel);
        observer.OnDisposable(disposable);
        Type beanType = TypeToken.getParameterized(BaseBean.class, dataType).getType();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(observer, disposable, null, "network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseBean<T> bean = null;
                try (ResponseBody responseBody = response.body()) {
                    bean = gson.fromJson(responseBody.string(), beanType);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                deliver(observer, disposable, bean, "server error " + response.code());
            }
        });
    }

    private static <T> void deliver(Observer<BaseBean<T>> observer, Disposable disposable, BaseBean<T> bean, String error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (disposable.isDisposed()) {
                return;
            }
            if (bean == null) {
                observer.OnFail(error);
            } else if (bean.getCode() != 0) {
                observer.OnFail(TextUtils.isEmpty(bean.getMsg()) ? "error " + bean.getCode() : bean.getMsg());
            } else {
                observer.OnSuccess(bean);
            }
            observer.OnCompleted();
        });
    }

    private static String baseUrl(Context context) {
        String url = baseUrl;
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("api.base.url");
        }
        if (TextUtils.isEmpty(url)) {
            url = DeviceUtils.getConfigValue(context, "API_BASE_URL");
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
