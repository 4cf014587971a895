/*
 * Offer tab fragment built by newInstance, which packs its settings into the arguments Bundle.
 * onViewCreated picks one of two paths from the apiUrl argument. With a URL, loadOffers fills the
 * shared offers list from the repository, OfferAdapter draws each row through amountText and
 * priceText, and a tap posts an ItemClickNewEvent. Without one, an introduction list is filled
 * from AppDataManager's offer tabs. The loading Disposable links the request to the view's life,
 * so onDestroyView can cancel a pending load.
 */
package com.lanravio.service.main.followers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.OfferTabs;
import com.lanravio.service.entity.ItemClickNewEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * One offer tab. With an apiUrl (the post page's tabs) it lists the offers the server gives for
 * that tab, and a tapped offer is posted as an ItemClickNewEvent for the post page to buy. Without
 * one (a service tab of the followers page) it shows the settings' introduction list.
 */
public class FollowerTabFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_API_URL = "apiUrl";
    private static final String ARG_INDEX = "index";

    /**
     * Written by the loadOffers callback and read directly by OfferAdapter, so each change needs a
     * notifyDataSetChanged.
     */
    private final List<Offer> offers = new ArrayList<>();
    private final OfferAdapter offerAdapter = new OfferAdapter();
    /**
     * The pending offer request: set in OnDisposable, cleared in OnCompleted or onDestroyView;
     * null when no request is running.
     */
    private Disposable loading;

    /**
     * The values travel in the arguments Bundle, which the system restores when it recreates the
     * fragment; onViewCreated reads apiUrl back from it.
     */
    public static FollowerTabFragment newInstance(String title, String apiUrl, int index) {
        FollowerTabFragment fragment = new FollowerTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_API_URL, apiUrl);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follower_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No arguments and an empty or null apiUrl all lead to the introduction path.
        String apiUrl = getArguments() == null ? null : getArguments().getString(ARG_API_URL);
        RecyclerView offersRv = view.findViewById(R.id.tab_offers_rv);
        offersRv.setLayoutManager(new LinearLayoutManager(getContext()));
        offersRv.setAdapter(offerAdapter);
        // The return skips the introduction setup, so a tab with a URL shows only its offers.
        if (!TextUtils.isEmpty(apiUrl)) {
            loadOffers(apiUrl);
            return;
        }
        // offerTabs may be null, in which case the adapter is given null rather than a list.
        OfferTabs offerTabs = AppDataManager.getInstance().getOfferTabs();
        TextListAdapter introAdapter = new TextListAdapter(requireContext(), false);
        RecyclerView introRv = view.findViewById(R.id.tab_intro_rv);
        introRv.setLayoutManager(new LinearLayoutManager(getContext()));
        introRv.setAdapter(introAdapter);
        introAdapter.setData(offerTabs == null ? null : offerTabs.introductionList);
    }

    private void loadOffers(String apiUrl) {
        // apiUrl goes to the repository as the address to load; results come back through the
        // Observer callbacks below.
        RepositoryNewNew.getInstacne().getTabOffers(new Observer<BaseBean<List<Offer>>>() {
            @Override
            public void OnSuccess(BaseBean<List<Offer>> bean) {
                // Each success replaces the whole list instead of appending; null data leaves the
                // tab with no rows.
                offers.clear();
                if (bean.getData() != null) {
                    offers.addAll(bean.getData());
                }
                offerAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFail(String errorMsg) {
                ToastUtils.show(errorMsg);
            }

            @Override
            public void OnCompleted() {
                // Once the request completes there is nothing left to cancel in onDestroyView.
                loading = null;
            }

            @Override
            public void OnDisposable(Disposable d) {
                loading = d;
            }
        }, apiUrl);
    }

    @Override
    public void onDestroyView() {
        // A list that arrives after the view is gone is dropped.
        if (loading != null) {
            // Disposing cancels the pending request so its callbacks cannot touch a view that is
            // gone.
            loading.dispose();
            loading = null;
        }
        super.onDestroyView();
    }

    /** "+500 Followers +200 Coins": every amount the offer gives. */
    private static String amountText(Offer offer) {
        StringBuilder text = new StringBuilder();
        appendAmount(text, offer.getBuyFollow(), "Followers");
        appendAmount(text, offer.getBuyLike(), "Likes");
        appendAmount(text, offer.getBuyView(), "Views");
        appendAmount(text, offer.getBuyComment(), "Comments");
        appendAmount(text, offer.getBuyCoin(), "Coins");
        return text.toString();
    }

    /**
     * Amounts of zero or less are skipped. The first amount gets "+" and later ones " +"; an offer
     * with all amounts at zero yields "".
     */
    private static void appendAmount(StringBuilder text, int amount, String name) {
        if (amount > 0) {
            text.append(text.length() == 0 ? "+" : " +").append(amount).append(' ').append(name);
        }
    }

    /** Free, the price in coins, or the store price (the price label when the store gave none). */
    private static String priceText(Offer offer) {
        // Order matters: free wins over a coin price, and a coin price over the store price.
        // Example: not free, coin 0, originalPrice empty, iap "$1.99" gives "$1.99".
        if (offer.isFree()) {
            return "Free";
        }
        if (offer.getCoin() > 0) {
            return offer.getCoin() + " Coins";
        }
        return TextUtils.isEmpty(offer.getOriginalPrice()) ? offer.getIap() : offer.getOriginalPrice();
    }

    private class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dt, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Offer offer = offers.get(position);
            holder.amount.setText(amountText(offer));
            holder.price.setText(priceText(offer));
            // discount is the percent still paid: 80 shows "20%off".
            if (offer.getDiscount() > 0 && offer.getDiscount() < 100) {
                holder.off.setVisibility(View.VISIBLE);
                holder.off.setText((100 - offer.getDiscount()) + "%off");
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so rows with and without a
                // discount line up.
                holder.off.setVisibility(View.INVISIBLE);
            }
            // The event carries the tapped offer together with this tab's offers list.
            holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(new ItemClickNewEvent(offer, offers)));
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView amount;
            final TextView price;
            final TextView off;

            Holder(View itemView) {
                super(itemView);
                amount = itemView.findViewById(R.id.a9d);
                price = itemView.findViewById(R.id.a9b);
                off = itemView.findViewById(R.id.a96);
            }
        }
    }
}
