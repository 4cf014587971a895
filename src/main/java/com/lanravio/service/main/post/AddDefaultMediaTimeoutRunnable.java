/*
 * Handles the timeout path of a media request. MediaWaitTimer posts it to the main thread when its
 * countdown ends while mediaReceived is still false, and it then adds a placeholder entry. Every
 * piece of state is read through waitTimer.callback.helper.fragment, so the flag, timer, list,
 * adapter and session are the ones MediaUrlCallback set up for the request.
 */
package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;

class AddDefaultMediaTimeoutRunnable implements Runnable {
  final MediaWaitTimer waitTimer;

  AddDefaultMediaTimeoutRunnable(MediaWaitTimer waitTimer) {
    this.waitTimer = waitTimer;
  }

  @Override
  public void run() {
    // Marks the request as answered even though no image came, leaving the same flag state the
    // image runnables leave.
    waitTimer.callback.helper.fragment.mediaReceived = true;
    if (waitTimer.callback.helper.fragment.pendingTimer != null) {
      waitTimer.callback.helper.fragment.pendingTimer.cancel();
      waitTimer.callback.helper.fragment.pendingTimer = null;
    }

    if (waitTimer.callback.helper.layout != null) {
      waitTimer.callback.helper.layout.setVisibility(View.GONE);
    }

    FeedTask.Media media = new FeedTask.Media();
    // waitTimer.url is the url the timer was built with.
    media.setId(waitTimer.url);
    media.setPicture("default");

    if (waitTimer.callback.helper.fragment.tikTokSession != null &&
        waitTimer.callback.helper.fragment.tikTokSession.getUserInfo() != null
        && waitTimer.callback.helper.fragment.tikTokSession.getUserInfo().getUser() != null) {
      media.setUser_id(waitTimer.callback.helper.fragment.tikTokSession.getUserInfo().getUser().getId());
      media.setUser_name(waitTimer.callback.helper.fragment.tikTokSession.getUserInfo().getUser().getUniqueId());
    }
    if (waitTimer.callback.helper.fragment.mediaList == null) {
      waitTimer.callback.helper.fragment.mediaList = new ArrayList<>();
    }
    waitTimer.callback.helper.fragment.mediaList.add(0, media);

    // The whole list, placeholder included, is saved under "SP_USER_VIDEOS" so the stored copy
    // keeps the same newest-first order.
    SpUtils.putList(waitTimer.callback.helper.fragment.getContext(), "SP_USER_VIDEOS",
        waitTimer.callback.helper.fragment.mediaList);

    if (waitTimer.callback.helper.fragment.mediaAdapter != null) {
      waitTimer.callback.helper.fragment.mediaAdapter.setSelectedPosition(0);
      waitTimer.callback.helper.fragment.mediaAdapter.setData(waitTimer.callback.helper.fragment.mediaList);
    }

    if (waitTimer.callback.helper.recyclerView != null) {
      waitTimer.callback.helper.recyclerView.scrollToPosition(0);
    }

    //释放webView
    waitTimer.callback.helper.fragment.tikTokApp.destroyWeb();
  }
}
