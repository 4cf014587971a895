/*
 * Starts a media request when a dialog returns a url. It shows the loading layout, clears
 * mediaReceived, asks tikTokApp for the post image through a MediaImageCallback, and arms a
 * MediaWaitTimer as a fallback.
 */
package com.lanravio.service.main.post;

import android.view.View;

import com.lanravio.service.utils.DialogUtils.DialogCallback;

class MediaUrlCallback implements DialogCallback {
  final MediaHelper helper;

  MediaUrlCallback(MediaHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onResult(String url) {
    // A null or empty url, or a missing tikTokApp, does nothing.
    if (url != null && !url.isEmpty() && helper.fragment.tikTokApp != null) {
      if (helper.layout != null) {
        helper.layout.setVisibility(View.VISIBLE);
      }
      helper.fragment.mediaReceived = false;
      helper.fragment.tikTokApp.getPostImage(helper.fragment.getContext(), url, new MediaImageCallback(this, url));
      if (helper.fragment.pendingTimer == null) {
        // Waits 5 * 1000 = 5000 ms, ticking every 1001 ms.
        helper.fragment.pendingTimer = new MediaWaitTimer(this, 5 * 1000, 1001, url);
      }
      helper.fragment.pendingTimer.start();
    }
  }
}
