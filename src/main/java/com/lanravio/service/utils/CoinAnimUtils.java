/*
 * Runs a one-shot animator set on a label view the caller already holds. Nothing is kept between
 * calls, so each call resets the view's offset, alpha and visibility itself, both before the
 * animation starts and after it ends.
 */
package com.lanravio.service.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The "+N coins" label: it shows, floats up while fading out, then hides again.
 */
public final class CoinAnimUtils {

    private static final long DURATION_MILLIS = 1200;

    private CoinAnimUtils() {
    }

    /**
     * A null view returns at once; the context is read only for the screen density.
     */
    public static void showAddedCoin(Context context, TextView addedCoinView) {
        if (addedCoinView == null) {
            return;
        }
        // 40 dp in pixels: density 2.0 gives a rise of 80 px, so the label climbs the same
        // physical distance on every screen.
        float rise = 40 * context.getResources().getDisplayMetrics().density;
        // Resetting first means a label still mid-flight, or left faded, starts again from its
        // resting place at full opacity.
        addedCoinView.setTranslationY(0f);
        addedCoinView.setAlpha(1f);
        addedCoinView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(addedCoinView, View.TRANSLATION_Y, 0f, -rise),
                ObjectAnimator.ofFloat(addedCoinView, View.ALPHA, 1f, 0f));
        // Both animators share the 1.2 s duration, so the fade ends exactly when the rise does.
        set.setDuration(DURATION_MILLIS);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restoring offset and alpha after hiding leaves the view ready for the next call.
                addedCoinView.setVisibility(View.GONE);
                addedCoinView.setTranslationY(0f);
                addedCoinView.setAlpha(1f);
            }
        });
        set.start();
    }
}
