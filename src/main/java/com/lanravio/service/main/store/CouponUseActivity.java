package com.lanravio.service.main.store;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.entity.ChooseCouponEvent;
import com.lanravio.service.entity.CouponUseEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's unused coupons, for the offer in the extra "offerId" (the one in "couponId" is
 * checked). A coupon for that kind of offer is handed back as ChooseCouponEvent; any other asks
 * the post page to open the offer tab where it can be used (CouponUseEvent).
 */
public class CouponUseActivity extends BaseActivity {

    private final List<CouponInfo> coupons = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> useCoupon(coupons.get(position)));
        RepositoryNewNew.getInstacne().getCoupons(new Observer<BaseBean<List<CouponInfo>>>() {
            @Override
            public void OnSuccess(BaseBean<List<CouponInfo>> bean) {
                if (bean.getData() != null) {
                    showCoupons(bean.getData());
                }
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
        });
    }

    private void showCoupons(List<CouponInfo> data) {
        coupons.addAll(data);
        List<String> rows = new ArrayList<>();
        for (CouponInfo coupon : coupons) {
            // "pcs" adds a fixed amount, "pct" a percentage: "+50 follow", "+20% like".
            rows.add("+" + coupon.getValue() + ("pct".equals(coupon.getType()) ? "% " : " ") + coupon.getOfferType());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        int chosen = getIntent().getIntExtra("couponId", -1);
        for (int i = 0; i < coupons.size(); i++) {
            if (coupons.get(i).getId() != null && coupons.get(i).getId() == chosen) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private void useCoupon(CouponInfo coupon) {
        String offerId = getIntent().getStringExtra("offerId");
        // Offer ids name their kind ("iap_follow_500", "coins_500"), as the coupon's offerType does.
        if (offerId != null && coupon.getOfferType() != null && offerId.contains(coupon.getOfferType())) {
            EventBus.getDefault().post(new ChooseCouponEvent("chooseCoupon", coupon));
        } else {
            EventBus.getDefault().post(new CouponUseEvent(tabIndexOf(coupon.getOfferType())));
        }
        finish();
    }

    /** The post page's offer tab whose offers are of this kind (its apiUrl ends with it), else 0. */
    private static int tabIndexOf(String offerType) {
        TabInfos tabInfos = AppDataManager.getInstance().getTabInfos();
        if (tabInfos != null && tabInfos.getTabInfoList() != null && offerType != null) {
            List<TabInfos.Tab> tabs = tabInfos.getTabInfoList();
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getApiUrl() != null && tabs.get(i).getApiUrl().endsWith("/" + offerType)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
