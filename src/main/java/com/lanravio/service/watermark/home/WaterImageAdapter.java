/*
 * Binds a list of watermark items to rows of image, name and lock badge. The click handler set at
 * bind time reads the item's locked flag when tapped, then either starts the VIP activity from the
 * adapter's context or calls the listener. The list and the listener are held by reference and can
 * be replaced at any time. setItems redraws every row, while a new listener takes effect on the
 * next tap, since the handlers read the field only then.
 */
package com.lanravio.service.watermark.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.service.review.ReviewVipActivity;
import com.insight.ai.follow.analyzer.follower.app.R;

import java.util.List;

/**
 * The image watermarks of the editor. A tap on an unlocked item goes to the listener; a locked
 * (VIP-only) item opens the VIP page instead.
 */
public class WaterImageAdapter extends RecyclerView.Adapter<WaterImageAdapter.WaterImageHolder> {

    public static class WaterImageItem {
        /**
         * These fields are public and mutable; changing one does not redraw its row until the
         * adapter is notified.
         */
        public int imageResId;
        public String name;
        public boolean locked;

        public WaterImageItem(int imageResId, String name, boolean locked) {
            this.imageResId = imageResId;
            this.name = name;
            this.locked = locked;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WaterImageItem item);
    }

    private final Context context;
    private List<WaterImageItem> items;
    private OnItemClickListener listener;

    public WaterImageAdapter(Context context, List<WaterImageItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * notifyDataSetChanged rebinds all rows without item animations, since the adapter cannot tell
     * which items changed.
     */
    public void setItems(List<WaterImageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public WaterImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WaterImageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_water_image, parent, false));
    }

    @Override
    public void onBindViewHolder(WaterImageHolder holder, int position) {
        WaterImageItem item = items.get(position);
        holder.image.setImageResource(item.imageResId);
        holder.name.setText(item.name);
        holder.lock.setVisibility(item.locked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (item.locked) {
                // Locked items never reach the listener, whether or not one is set.
                context.startActivity(new Intent(context, ReviewVipActivity.class));
            } else if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null: a null list from the constructor or from setItems makes this
        // call throw.
        return items.size();
    }

    static class WaterImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView lock;

        WaterImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.water_image_iv);
            name = view.findViewById(R.id.water_image_name);
            lock = view.findViewById(R.id.water_image_lock);
        }
    }
}
