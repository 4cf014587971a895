/*
 * Handles a tap on the no-videos hint in the hearts offer popup built by
 * PostFragmentV5.showLikeOfferPopup. It swaps the hint for a progress bar, asks for the user's
 * videos and starts a countdown timer that looks for them. The listener holds the fragment and
 * three views, and the timers it creates reach all of them through its fields. The fragment's
 * userVideos, mediaAdapter and loadTimer are therefore shared among the listener, the timers and
 * the fragment.
 */
package com.lanravio.service.main.post;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class LoadVideosClickListener implements View.OnClickListener {
    final PostFragmentV5 fragment;
    final TextView loadMoreText;
    final ProgressBar loadingBar;
    final RecyclerView videoList;
    LoadVideosClickListener(PostFragmentV5 fragment, TextView loadMoreText, ProgressBar loadingBar, RecyclerView videoList) {
        this.fragment = fragment;
        this.loadMoreText = loadMoreText;
        this.loadingBar = loadingBar;
        this.videoList = videoList;
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // clickCount lives on the fragment, so it counts taps across all hint listeners the
        // fragment creates, not only this one.
        fragment.clickCount++;
        loadMoreText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        CountDownTimer timer;
        if (fragment.clickCount < 0) {
            timer = new ShortLoadTimer(this, 5001, 1000);
            timer.start();
        } else {
            // The video list is not read from this call. The timer started next polls preferences
            // under SP_USER_VIDEOS for it.
            fragment.tikTokApp.getUserVideo(fragment.getContext(), fragment.tiktokSession.getUserInfo().getUser().getUniqueId());
            fragment.loadTimer = new LongLoadTimer(this, 8001, 1000);
            fragment.loadTimer.start();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
