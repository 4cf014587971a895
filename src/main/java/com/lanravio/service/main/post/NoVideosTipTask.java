package com.lanravio.service.main.post;

import android.view.View;

/**
 * Runs on the main thread when ShortLoadTimer found no cached videos: the list and the progress
 * hide and the no-videos hint comes back, so a tap can start another load.
 */
class NoVideosTipTask implements Runnable {
    final ShortLoadTimer timer;

    NoVideosTipTask(ShortLoadTimer shortLoadTimer) {
        timer = shortLoadTimer;
    }

    @Override
    public void run() {
        timer.listener.videoList.setVisibility(View.GONE);
        timer.listener.loadingBar.setVisibility(View.GONE);
        timer.listener.loadMoreText.setVisibility(View.VISIBLE);
    }
}
