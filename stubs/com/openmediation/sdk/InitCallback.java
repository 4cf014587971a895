// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk;

import com.openmediation.sdk.utils.error.Error;

public interface InitCallback {

    void onSuccess();

    void onError(Error error);
}
