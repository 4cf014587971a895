/*
 * Waits out its whole countdown without doing anything per tick, then reads the user's video list
 * from preferences once. A missing or empty list posts NoVideosTipTask to the main thread.
 * Otherwise the timer shows the list, hides the hint and progress bar, and hands the videos to the
 * fragment's adapter.
 */
package com.lanravio.service.main.post;

import android.os.CountDownTimer;
import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.utils.ThreadHelper;

class ShortLoadTimer extends CountDownTimer {
    final LoadVideosClickListener listener;
    @Override
    public void onTick(long millisUntilFinished) {
    }
    ShortLoadTimer(LoadVideosClickListener clickListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        listener = clickListener;
    }
    @Override
    public void onFinish() {
        listener.fragment.userVideos = SpUtils.getList(listener.fragment.getContext(), "SP_USER_VIDEOS", FeedTask.Media.class);
        if (listener.fragment.userVideos == null || listener.fragment.userVideos.size() <= 0) {
            ThreadHelper.ThreadPool.runOnMain(new NoVideosTipTask(this));
        } else {
            // These views change directly in onFinish, which CountDownTimer calls on the thread
            // that created the timer, here the click handler's.
            listener.videoList.setVisibility(View.VISIBLE);
            listener.loadMoreText.setVisibility(View.GONE);
            listener.loadingBar.setVisibility(View.GONE);
            listener.fragment.mediaAdapter.setData(listener.fragment.userVideos);
        }
    }
}
