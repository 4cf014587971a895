// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk;

import com.openmediation.sdk.utils.error.Error;

/**
 * There is no ad network here, so init always fails.
 */
public final class OmAds {

    private OmAds() {
    }

    public static void init(InitConfiguration configuration, InitCallback callback) {
        if (callback != null) {
            callback.onError(new Error("No ad network available"));
        }
    }
}
