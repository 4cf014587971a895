/*
 * Adds a received image to the fragment's media list once a request succeeds. It follows the same
 * sequence as the placeholder runnables: reset the flag and timer, hide the loading layout, insert
 * the entry at the top, save and show the list, then release the web view. Only the picture
 * differs: it is the url handed to this constructor instead of the "default" marker.
 */
package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;

class AddMediaRunnable implements Runnable {
  final MediaImageCallback imageCallback;
  /**
   * Used as the picture; it is separate from imageCallback.url, which becomes the entry's id.
   */
  final String url;

  AddMediaRunnable(MediaImageCallback imageCallback, String url) {
    this.imageCallback = imageCallback;
    this.url = url;
  }

  @Override
  public void run() {
    imageCallback.callback.helper.fragment.mediaReceived = true;
    // Cancelling here stops the five-second wait so its fallback cannot run after a real image has
    // arrived.
    if (imageCallback.callback.helper.fragment.pendingTimer != null) {
      imageCallback.callback.helper.fragment.pendingTimer.cancel();
      imageCallback.callback.helper.fragment.pendingTimer = null;
    }

    if (imageCallback.callback.helper.layout != null) {
      imageCallback.callback.helper.layout.setVisibility(View.GONE);
    }

    FeedTask.Media media = new FeedTask.Media();
    media.setId(imageCallback.url);
    media.setPicture(url);

    // Owner details are copied only when session, user info and user are all present; otherwise
    // the entry is stored without them.
    if (imageCallback.callback.helper.fragment.tikTokSession != null &&
        imageCallback.callback.helper.fragment.tikTokSession.getUserInfo() != null
        && imageCallback.callback.helper.fragment.tikTokSession.getUserInfo().getUser() != null) {
      media.setUser_id(imageCallback.callback.helper.fragment.tikTokSession.getUserInfo().getUser().getId());
      media.setUser_name(imageCallback.callback.helper.fragment.tikTokSession.getUserInfo().getUser().getUniqueId());
    }
    if (imageCallback.callback.helper.fragment.mediaList == null) {
      imageCallback.callback.helper.fragment.mediaList = new ArrayList<>();
    }
    imageCallback.callback.helper.fragment.mediaList.add(0, media);

    SpUtils.putList(imageCallback.callback.helper.fragment.getContext(), "SP_USER_VIDEOS",
        imageCallback.callback.helper.fragment.mediaList);

    if (imageCallback.callback.helper.fragment.mediaAdapter != null) {
      imageCallback.callback.helper.fragment.mediaAdapter.setSelectedPosition(0);
      imageCallback.callback.helper.fragment.mediaAdapter.setData(imageCallback.callback.helper.fragment.mediaList);
    }

    if (imageCallback.callback.helper.recyclerView != null) {
      imageCallback.callback.helper.recyclerView.scrollToPosition(0);
    }

    //释放webView
    imageCallback.callback.helper.fragment.tikTokApp.destroyWeb();
  }
}
