/*
 * Shows a list of Order objects in a RecyclerView, one inflated row per order. Each row's holder
 * gets the offer's price, follower and like counts, the order's picture and a status label. Rows
 * for offers whose id contains "like" show the like section with a circular picture, and the
 * others show the follow section with an unrounded one. Taps on a row's customService view go to
 * an optional OnOrderClickListener and are reported to the Sensors analytics helper, while taps on
 * reBuy are only reported. setOrders swaps the whole list and redraws.
 */
package com.lanravio.service.main.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.Order;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryHolder>{

    /**
     * May be null, which getItemCount treats as an empty list; the adapter keeps whichever list
     * reference it was given.
     */
    private List<Order> orders;
    private Context context;

    public OrderHistoryAdapter(Context context, List<Order> orders) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public OrderHistoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself; the holder's
        // constructor then binds the fields.
        return new OrderHistoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dp, viewGroup, false));
    }



    @Override
    public void onBindViewHolder(OrderHistoryHolder orderHistoryHolder, int i) {
        Order order = orders.get(i);
        orderHistoryHolder.tvCost.setText(order.viewOffer.iap);
        orderHistoryHolder.tvFollowerCount.setText(order.viewOffer.follow + "");
        orderHistoryHolder.tvLikeCount.setText(order.viewOffer.like + "");
        if (!TextUtils.isEmpty(SpUtils.getString(context, "SP_USER_LOCAL_ICON", "")))
            orderHistoryHolder.ivPostPicture.setImageURI(SpUtils.getString(context, "SP_USER_LOCAL_ICON", ""));
        else
            orderHistoryHolder.ivPostPicture.setImageResource(R.mipmap.ch);
        orderHistoryHolder.ivPostPicture.setImageURI(Uri.parse(order.media.getPicture()));
        // The raw status is set first and then replaced by a localized string for the four known
        // values. So an unknown status such as "cancelled" shows as is, while "processing" shows
        // R.string.jh.
        orderHistoryHolder.tvState.setText(order.getOrderStatus());
        switch (order.getOrderStatus()) {
            case "pending": orderHistoryHolder.tvState.setText(context.getString(R.string.jg)); break;
            case "processing": orderHistoryHolder.tvState.setText(context.getString(R.string.jh)); break;
            case "finished": orderHistoryHolder.tvState.setText(context.getString(R.string.jf)); break;
            case "failure": orderHistoryHolder.tvState.setText(context.getString(R.string.ji)); break;
        }
        // Each branch sets both layouts' visibility and the rounding, because a recycled holder
        // still carries the settings of the order it last showed. For example, offer_id "like_100"
        // shows like_layout with a circular picture.
        if (order.viewOffer.offer_id.contains("like")){
            orderHistoryHolder.like_layout.setVisibility(View.VISIBLE);
            orderHistoryHolder.follow_layout.setVisibility(View.GONE);
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            orderHistoryHolder.ivPostPicture.getHierarchy().setRoundingParams(roundingParams);
        } else {
            orderHistoryHolder.like_layout.setVisibility(View.GONE);
            orderHistoryHolder.follow_layout.setVisibility(View.VISIBLE);
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(false);
            orderHistoryHolder.ivPostPicture.getHierarchy().setRoundingParams(roundingParams);
        }
        // Listeners are replaced on each bind so a recycled row reports its current order; the
        // lambda captures the position i from bind time.
        orderHistoryHolder.customService.setOnClickListener(v -> notifyOrderClicked(order, i, v));
        orderHistoryHolder.reBuy.setOnClickListener(v -> {trackViewClick(v);
        });
    }
    @SensorsDataInstrumented
    private void trackViewClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return orders == null ? 0 : orders.size();
    }

    static class OrderHistoryHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.qa)
        SimpleDraweeView ivPostPicture;
        @BindView(R.id.a8v)
        TextView tvLikeCount;
        @BindView(R.id.a8t)
        TextView tvFollowerCount;
        @BindView(R.id.a8y)
        TextView tvState;
        @BindView(R.id.a8s)
        TextView tvCost;
        @BindView(R.id.lz)
        LinearLayout follow_layout;
        @BindView(R.id.t3)
        LinearLayout like_layout;
        @BindView(R.id.i7)
        TextView customService;
        @BindView(R.id.a11)
        TextView reBuy;
        public OrderHistoryHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnOrderClickListener{
        void onItemClick(Order order, int index);
    }

    private OnOrderClickListener listener;

    @SensorsDataInstrumented
    private void notifyOrderClicked(Order order, int i, View v) {
        // The listener is optional; the click is reported to analytics whether or not one is set.
        if (listener != null)
            listener.onItemClick(order, i);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    public void setOnOrderClickListener(OnOrderClickListener listener){
        this.listener = listener;
    }
}
