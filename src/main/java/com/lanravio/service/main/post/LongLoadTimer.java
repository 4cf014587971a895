/*
 * Polls preferences once a second for the user's video list after a load request, and fills the
 * video picker as soon as a non-empty list appears. On a hit it cancels the fragment's loadTimer,
 * which is this timer when LoadVideosClickListener started it. It then posts the view changes to
 * the main thread. When the countdown runs out, it shows either the list or the no-videos hint,
 * depending on how many items the adapter holds.
 */
package com.lanravio.service.main.post;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.utils.ThreadHelper;

class LongLoadTimer extends CountDownTimer {
    final LoadVideosClickListener listener;

    LongLoadTimer(LoadVideosClickListener clickListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = clickListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.fragment.userVideos = SpUtils.getList(listener.fragment.getContext(), "SP_USER_VIDEOS", FeedTask.Media.class);
        // Cancelling and clearing loadTimer stops the remaining ticks, so the list is set once
        // rather than on each later second. A cancelled CountDownTimer also skips onFinish.
        if (listener.fragment.userVideos != null && listener.fragment.userVideos.size() > 0) {
            if (listener.fragment.loadTimer != null) {
                listener.fragment.loadTimer.cancel();
                listener.fragment.loadTimer = null;
            }
            ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                @Override
                public void run() {
                    refreshVideoList(listener.videoList, listener.loadMoreText, listener.loadingBar);
                }
            });

        }
    }

    /**
     * Hands the found videos to the fragment's adapter and swaps the hint and progress bar for the
     * list.
     */
    private void refreshVideoList(RecyclerView list, TextView tvHintNoVideos, ProgressBar progressBar) {
        listener.fragment.mediaAdapter.setData(listener.fragment.userVideos);
        list.setVisibility(View.VISIBLE);
        tvHintNoVideos.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
            @Override
            public void run() {
                showLoadResult(listener.videoList, listener.loadMoreText, listener.loadingBar);
            }
        });
    }

    private void showLoadResult(RecyclerView list, TextView tvHintNoVideos, ProgressBar progressBar) {
        // With no adapter, or an adapter holding no items, the hint comes back. For example, an
        // 8-second wait that never found videos leaves the adapter empty, so the user sees the
        // hint again and can tap it for another try.
        if (listener.fragment.mediaAdapter == null || listener.fragment.mediaAdapter != null && listener.fragment.mediaAdapter.getItemCount() <= 0) {
            list.setVisibility(View.GONE);
            tvHintNoVideos.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            tvHintNoVideos.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }
}
