package com.lanravio.service.main.post;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What adding a post by its link works on: the post page, the loading tip shown while the cover is
 * fetched, and the media list that gets the new post.
 */
class MediaHelper {
    final PostFragmentV6 fragment;
    final View layout;
    final RecyclerView recyclerView;

    MediaHelper(PostFragmentV6 fragment, View layout, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.layout = layout;
        this.recyclerView = recyclerView;
    }
}
