/*
 * Shows a list of title/content pairs in a RecyclerView, one inflated row per holder. Each row's
 * copy icon puts that row's content on the system clipboard as plain text. The list is kept by
 * reference, so the item count and positions follow whatever list object the caller passed in.
 */
package com.lanravio.service.watermark.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;

import java.util.List;

public class TagDetailAdapter extends RecyclerView.Adapter<TagDetailAdapter.TagTypeHolder> {
    /**
     * Holds one row's heading and the text that the copy icon places on the clipboard.
     */
    static class TagItem {
        public String title;
        public String content;

        public TagItem(String title, String content) {
            this.content = content;
            this.title = title;
        }
    }

    @BindView(R.id.a9c)
    NumberAnimTextView tvCoinNum;

    public List<TagItem> items;
    Context context;

    public TagDetailAdapter(Context context, List<TagItem> items) {
        this.items = items;
        this.context = context;
    }

    static class TagTypeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.qj)
        ImageView ivCopy;
        @BindView(R.id.a_s)
        TextView tvTagContent;
        @BindView(R.id.a_y)
        TextView tvTitle;

        public TagTypeHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returns true once the clip has been set, and false if any exception is raised on the way.
     * The click listener ignores this result.
     */
    final boolean copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Label" is the clip's user-visible description, and the copied text is the data.
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(TagTypeHolder holder, int position) {
        TagItem item = items.get(position);
        holder.tvTagContent.setText(item.content);
        // A fresh listener is set on each bind, so a recycled holder copies the item it currently
        // shows rather than an earlier one.
        holder.ivCopy.setOnClickListener(new CopyClickListener(item));
        holder.tvTitle.setText(item.title);
    }

    @Override
    public TagTypeHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false lets the row use the parent's layout params
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dv, viewGroup,false);
        return new TagTypeHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A non-static inner class, so it can call the adapter's copyToClipboard and use its context.
     */
    private class CopyClickListener implements View.OnClickListener {
        private TagItem item;

        public CopyClickListener(TagItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
           copyToClipboard(item.content);
        }
    }
}
