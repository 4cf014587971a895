// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.openmediation.sdk.utils.error.Error;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native ads by placement id. There is no ad network here: every load ends, on the main thread,
 * in {@link NativeAdListener#onNativeAdLoadFailed} (no fill) for the placement's listeners.
 */
public final class NativeAd {

    private static final Map<String, List<NativeAdListener>> LISTENERS = new ConcurrentHashMap<>();

    private NativeAd() {
    }

    public static void setDisplayParams(String placementId, int width, int height) {
    }

    public static void addAdListener(String placementId, NativeAdListener listener) {
        List<NativeAdListener> listeners =
                LISTENERS.computeIfAbsent(placementId, id -> new CopyOnWriteArrayList<>());
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeAdListener(String placementId, NativeAdListener listener) {
        List<NativeAdListener> listeners = LISTENERS.get(placementId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Reports no fill to the listeners registered when the report is delivered.
     */
    public static void loadAd(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<NativeAdListener> listeners = LISTENERS.get(placementId);
            if (listeners == null) {
                return;
            }
            for (NativeAdListener listener : listeners) {
                listener.onNativeAdLoadFailed(placementId, new Error("No fill"));
            }
        });
    }

    /**
     * Nothing to bind: no ad is ever loaded.
     */
    public static void registerNativeAdView(String placementId, NativeAdView adView, AdInfo info) {
    }

    /**
     * Nothing to release: no ad is ever loaded.
     */
    public static void destroy(String placementId, AdInfo info) {
    }
}
