/*
 * Adds a placeholder entry whose picture is the literal "default" to the fragment's media list.
 * All of its state is reached through imageCallback.callback.helper, and it shares mediaReceived,
 * pendingTimer and mediaList with MediaUrlCallback and MediaWaitTimer. The steps run in order: set
 * the flag, drop the timer, hide the loading view, insert and save the entry, refresh the adapter,
 * scroll, and release the web view.
 */
package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;

class AddDefaultMediaRunnable implements Runnable {
  final MediaImageCallback imageCallback;

  AddDefaultMediaRunnable(MediaImageCallback imageCallback) {
    this.imageCallback = imageCallback;
  }

  @Override
  public void run() {
    // Set first so that a MediaWaitTimer finishing later sees the request as answered and adds no
    // second entry.
    imageCallback.callback.helper.fragment.mediaReceived = true;
    if (imageCallback.callback.helper.fragment.pendingTimer != null) {
      imageCallback.callback.helper.fragment.pendingTimer.cancel();
      // Nulling the field lets MediaUrlCallback build a fresh timer for the next url, since it
      // only creates one when none is held.
      imageCallback.callback.helper.fragment.pendingTimer = null;
    }

    if (imageCallback.callback.helper.layout != null) {
      imageCallback.callback.helper.layout.setVisibility(View.GONE);
    }

    FeedTask.Media media = new FeedTask.Media();
    // The id is the url held by imageCallback.
    media.setId(imageCallback.url);
    media.setPicture("default");

    if (imageCallback.callback.helper.fragment.tikTokSession != null &&
        imageCallback.callback.helper.fragment.tikTokSession.getUserInfo() != null
        && imageCallback.callback.helper.fragment.tikTokSession.getUserInfo().getUser() != null) {
      media.setUser_id(imageCallback.callback.helper.fragment.tikTokSession.getUserInfo().getUser().getId());
      media.setUser_name(imageCallback.callback.helper.fragment.tikTokSession.getUserInfo().getUser().getUniqueId());
    }
    if (imageCallback.callback.helper.fragment.mediaList == null) {
      imageCallback.callback.helper.fragment.mediaList = new ArrayList<>();
    }
    // Index 0 puts the newest entry first, e.g. [A, B] becomes [new, A, B], which is why the
    // adapter selects 0 and the list scrolls to 0.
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
