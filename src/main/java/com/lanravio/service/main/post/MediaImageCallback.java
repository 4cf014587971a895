package com.lanravio.service.main.post;

import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.utils.ThreadHelper;

/**
 * Answer to the cover request of the post at url: the cover, or a "default" entry when there is
 * none, is added to the media list on the main thread.
 */
class MediaImageCallback implements TikTokAppNew.PostImageCallback {
    final MediaUrlCallback callback;
    final String url;

    MediaImageCallback(MediaUrlCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onSuccess(String coverUrl) {
        ThreadHelper.ThreadPool.runOnMain(new AddMediaRunnable(this, coverUrl));
    }

    @Override
    public void onFail(String reason) {
        ThreadHelper.ThreadPool.runOnMain(new AddDefaultMediaRunnable(this));
    }
}
