/*
 * Shows a list of coin offers in a RecyclerView and reports taps on an offer to a single listener.
 * setOffers swaps in the whole list and redraws it. onCreateViewHolder inflates each row, and
 * StoreViewHolder binds the row's views through ButterKnife. onBindViewHolder fills in the cost,
 * the amount and the discount label, and wires the click. The adapter keeps the list reference it
 * is given instead of copying it.
 */
package com.lanravio.service.main.store.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.service.data.bean.reponse.CoinOffer;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class PageStoreAdapter extends RecyclerView.Adapter<PageStoreAdapter.StoreViewHolder> {

    /**
     * Null until setOffers is called. getItemCount treats null as an empty list, so no row is
     * bound before then.
     */
    private List<CoinOffer> offers;
    private OnOfferClickListener clickListener;

    @Override
    public void onBindViewHolder(final StoreViewHolder holder, final int position) {
        holder.coinCost.setText(offers.get(position).iap);
        // The amount gets a leading plus sign; for example, an effect of 500 reads "+500".
        holder.coinNum.setText("+" + offers.get(position).effect);
        holder.itemCoinOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets taps.
                // With no listener set, the tap is only tracked.
                if (null != clickListener) {
                    // position is captured at bind time but the list is read at click time, so
                    // this passes whatever offer sits at that index when the tap happens.
                    clickListener.onOfferClick(offers.get(position));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Worked example: a discount of 80 gives 20 and shows "20% OFF". A discount of 100 or more
        // gives zero or less, which hides the label.
        int percentOff = 100 - offers.get(position).discount;
        if (percentOff > 0) {
            holder.buyOff.setVisibility(View.VISIBLE);
            holder.buyOff.setText(String.valueOf(100 - offers.get(position).discount) + "% OFF");
        } else {
            // INVISIBLE, unlike GONE, keeps the label's space in the row layout.
            holder.buyOff.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dt, parent, false);
        return new StoreViewHolder(v);
    }

    public void setClickListener(OnOfferClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOffers(List<CoinOffer> offers) {
        this.offers = offers;
        // notifyDataSetChanged redraws every row, because no per-item difference is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return offers == null ? 0 : offers.size();
    }

    public interface OnOfferClickListener {
        void onOfferClick(CoinOffer offer);
    }

    static class StoreViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.a9d)
        TextView coinNum;
        @BindView(R.id.a9b)
        TextView coinCost;
        @BindView(R.id.fz)
        RelativeLayout itemCoinOffer;
        @BindView(R.id.a96)
        TextView buyOff;

        public StoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
