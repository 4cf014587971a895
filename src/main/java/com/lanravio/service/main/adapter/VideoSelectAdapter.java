package com.lanravio.service.main.adapter;

import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.List;

/**
 * The user's videos in PostFragmentV5's picker: PostMediaAdapter's row of covers, refilled with
 * nothing selected.
 */
public class VideoSelectAdapter extends PostMediaAdapter {

    /** Fills a new picker: nothing is selected. */
    public void initData(List<FeedTask.Media> list) {
        selectedPosition = -1;
        setData(list);
    }
}
