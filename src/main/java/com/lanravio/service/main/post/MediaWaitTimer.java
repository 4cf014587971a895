/*
 * Bounds the wait for a requested image. When the countdown ends and mediaReceived is still false,
 * it posts AddDefaultMediaTimeoutRunnable to the main thread to add a placeholder entry.
 */
package com.lanravio.service.main.post;

import android.os.CountDownTimer;

import com.lanravio.service.utils.ThreadHelper;

class MediaWaitTimer extends CountDownTimer {
  final MediaUrlCallback callback;
  final String url;

  MediaWaitTimer(MediaUrlCallback callback, long millisInFuture, long countDownInterval, String url) {
    super(millisInFuture, countDownInterval);
    this.callback = callback;
    this.url = url;
  }

  /**
   * Intermediate ticks are ignored.
   */
  @Override
  public void onTick(long millisUntilFinished) {

  }

  @Override
  public void onFinish() {
    // add the default media if no image arrived in time
    if (!callback.helper.fragment.mediaReceived) {
      ThreadHelper.ThreadPool.runOnMain(new AddDefaultMediaTimeoutRunnable(this));
    }
  }
}
