package com.lanravio.service.main.post.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list adapter of the post page's limit-time offers. The page keeps one in a field, refreshes
 * it when the offers change and releases it when it is destroyed, but nothing in the app creates
 * one, so only the type and the member the page calls are here.
 */
public abstract class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Lets go of what the rows hold once the page is destroyed. */
    public abstract void release();
}
