package com.lanravio.service.util

import com.facebook.ads.NativeAd

/**
 * Holds the native ad shown on the post page.
 */
class NativeAdManager private constructor() {

    /** The loaded ad; null while none is loaded. */
    var nativeAd: NativeAd? = null
        private set

    companion object {

        private val manager = NativeAdManager()

        fun getInstance(): NativeAdManager = manager
    }
}
