/*
 * Sells tag coin packs read from shared preferences under "allCoins" and credits the bought coins
 * locally. onCreate shows the stored "tagCoin" count and lists the packs. A tap on a pack records
 * it in buyingOffer, builds a PaymentRequest and starts the purchase through BaseActivity.
 * onPayResult completes that request with the purchase JSON and signature and sends it to
 * googlePayCallBack. Only on the server's success does it add the pack's effect to the stored
 * count, refresh the label and post "refreshTagCoins" on EventBus.
 */
package com.lanravio.service.watermark.store;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.CoinOffer;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.main.store.adapter.PageStoreAdapter;
import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * The tag coin store: the coin packs the splash stored under "allCoins". A pack is bought through
 * Google Play; once the server has verified the purchase, its coins are added to the tag coins.
 */
public class TagStoreActivity extends BaseActivity {

    private NumberAnimTextView tvCoinNum;
    private CoinOffer buyingOffer;
    private PaymentRequest paymentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_store);
        findViewById(R.id.tag_store_back).setOnClickListener(v -> finish());
        tvCoinNum = findViewById(R.id.tag_store_coins);
        tvCoinNum.setText("" + SpUtils.get(this, "tagCoin", 0));

        PageStoreAdapter adapter = new PageStoreAdapter();
        adapter.setClickListener(this::buy);
        adapter.setOffers(SpUtils.getList(this, "allCoins", CoinOffer.class));
        RecyclerView rvCoins = findViewById(R.id.tag_store_rv);
        rvCoins.setLayoutManager(new LinearLayoutManager(this));
        rvCoins.setAdapter(adapter);
    }

    private void buy(CoinOffer offer) {
        buyingOffer = offer;
        // The request carries the PAY_ENV config value and offer_id, while the purchase itself
        // uses offerIdForGP, so one CoinOffer supplies both ids.
        paymentRequest = new PaymentRequest(DeviceUtils.getConfigValue(this, "PAY_ENV"), offer.offer_id);
        startPurchase(offer.offerIdForGP, "OFFER_TYPE_COINS", offer.iap);
    }

    @Override
    protected void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId) {
        // Returns without contacting the server unless buy() ran in this activity and the result
        // carries the purchase JSON.
        if (paymentRequest == null || data == null || !data.hasExtra("originalJson")) {
            return;
        }
        // Captured before the request so the callback credits the pack that was being bought, even
        // if another tap replaces buyingOffer before the server answers.
        final CoinOffer offer = buyingOffer;
        paymentRequest.setData(data.getStringExtra("originalJson"));
        paymentRequest.setSignature(data.getStringExtra("signature"));
        RepositoryNewNew.getInstacne().googlePayCallBack(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> bean) {
                // The stored count is read when the server succeeds, not when the purchase starts,
                // so changes made in between are kept: 120 stored plus an effect of 50 writes and
                // shows 170.
                int coins = (int) SpUtils.get(TagStoreActivity.this, "tagCoin", 0) + offer.effect;
                SpUtils.put(TagStoreActivity.this, "tagCoin", coins);
                tvCoinNum.setText("" + coins);
                EventBus.getDefault().post("refreshTagCoins");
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
        }, paymentRequest);
    }
}
