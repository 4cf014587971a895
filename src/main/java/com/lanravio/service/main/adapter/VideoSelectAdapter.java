package com.lanravio.service.main.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's videos as a row of covers; a tap selects the video that an order is for.
 */
public class VideoSelectAdapter extends RecyclerView.Adapter<VideoSelectAdapter.VideoHolder> {

    private final List<FeedTask.Media> videos = new ArrayList<>();
    private int selectedPosition = -1;

    /** Fills a new picker: nothing is selected. */
    public void initData(List<FeedTask.Media> list) {
        selectedPosition = -1;
        setData(list);
    }

    /** Shows list; the selection stays while it is still in range. */
    public void setData(List<FeedTask.Media> list) {
        videos.clear();
        if (list != null) {
            videos.addAll(list);
        }
        if (selectedPosition >= videos.size()) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /** The tapped video, or null before a tap. */
    public FeedTask.Media getSelectedMedia() {
        return selectedPosition < 0 ? null : videos.get(selectedPosition);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cover = new ImageView(parent.getContext());
        int size = ScreenUtils.dp2px(80);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(4, 4, 4, 4);
        cover.setLayoutParams(lp);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int border = ScreenUtils.dp2px(3);
        cover.setPadding(border, border, border, border);
        return new VideoHolder(cover);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        holder.cover.setBackgroundColor(position == selectedPosition ? Color.parseColor("#155DFF") : Color.LTGRAY);
        Glide.with(holder.cover).load(videos.get(position).getPicture()).centerCrop().into(holder.cover);
        holder.cover.setOnClickListener(v -> {
            int previous = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        VideoHolder(ImageView cover) {
            super(cover);
            this.cover = cover;
        }
    }
}
