package com.lanravio.service.main.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's posts as a row of covers (the offer popup of the post page, PostFragmentV5's video
 * picker); a tap selects the post that a like or view order is for.
 */
public class PostMediaAdapter extends RecyclerView.Adapter<PostMediaAdapter.MediaHolder> {

    private final List<FeedTask.Media> medias = new ArrayList<>();
    int selectedPosition = -1;

    /** Shows list; the selection stays while it is still in range. */
    public void setData(List<FeedTask.Media> list) {
        medias.clear();
        if (list != null) {
            medias.addAll(list);
        }
        if (selectedPosition >= medias.size()) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /** Selects the post at position (a post just added by its link goes first and is selected). */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** The selected post, or null when none is. */
    public FeedTask.Media getSelectedMedia() {
        return selectedPosition < 0 || selectedPosition >= medias.size() ? null : medias.get(selectedPosition);
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cover = new ImageView(parent.getContext());
        int size = ScreenUtils.dp2px(80);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(4, 4, 4, 4);
        cover.setLayoutParams(lp);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int border = ScreenUtils.dp2px(3);
        cover.setPadding(border, border, border, border);
        return new MediaHolder(cover);
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        holder.cover.setBackgroundColor(position == selectedPosition ? Color.parseColor("#155DFF") : Color.LTGRAY);
        // A post added without a cover has the picture "default".
        Glide.with(holder.cover).load(medias.get(position).getPicture()).placeholder(R.mipmap.ch).centerCrop().into(holder.cover);
        holder.cover.setOnClickListener(v -> setSelectedPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        MediaHolder(ImageView cover) {
            super(cover);
            this.cover = cover;
        }
    }
}
