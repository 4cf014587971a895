// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk.nativead;

import com.openmediation.sdk.utils.error.Error;

public interface NativeAdListener {

    void onNativeAdLoaded(String placementId, AdInfo info);

    void onNativeAdLoadFailed(String placementId, Error error);

    void onNativeAdClicked(String placementId, AdInfo info);

    void onNativeAdImpression(String placementId, AdInfo info);
}
