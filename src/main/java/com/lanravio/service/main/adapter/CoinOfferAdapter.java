package com.lanravio.service.main.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.service.data.bean.reponse.CoinOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin packs of the coin screen: coins, price (the store price when known, else the price
 * label) and the "off" label. A tap hands the pack to the listener.
 */
public class CoinOfferAdapter extends RecyclerView.Adapter<CoinOfferAdapter.OfferViewHolder> {

    private final List<CoinOffer> offers = new ArrayList<>();
    private final OnOfferClickListener listener;

    public CoinOfferAdapter(OnOfferClickListener listener) {
        this.listener = listener;
    }

    /** The cached packs, set before the list is shown. */
    public void initData(List<CoinOffer> list) {
        offers.clear();
        if (list != null) {
            offers.addAll(list);
        }
    }

    /** The packs from the server, replacing the shown ones. */
    public void setData(List<CoinOffer> list) {
        initData(list);
        notifyDataSetChanged();
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dt, parent, false));
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        CoinOffer offer = offers.get(position);
        holder.coins.setText("+" + offer.effect);
        holder.price.setText(TextUtils.isEmpty(offer.originalPrice) ? offer.iap : offer.originalPrice);
        // discount is the percent still paid: 80 shows "20%off"; 0 and 100 or more show no label.
        if (offer.discount > 0 && offer.discount < 100) {
            holder.off.setVisibility(View.VISIBLE);
            holder.off.setText((100 - offer.discount) + "%off");
        } else {
            holder.off.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(v -> listener.onOfferClick(offer));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public interface OnOfferClickListener {
        void onOfferClick(CoinOffer offer);
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        final TextView coins;
        final TextView price;
        final TextView off;

        OfferViewHolder(View itemView) {
            super(itemView);
            coins = itemView.findViewById(R.id.a9d);
            price = itemView.findViewById(R.id.a9b);
            off = itemView.findViewById(R.id.a96);
        }
    }
}
