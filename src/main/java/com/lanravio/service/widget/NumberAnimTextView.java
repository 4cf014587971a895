package com.lanravio.service.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view showing a number that counts from one value to another.
 */
public class NumberAnimTextView extends AppCompatTextView {

    private long duration = 1000;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Length in milliseconds of the next {@link #animateNumber} run.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Counts the text from {@code from} to {@code to}. A run still going is stopped first, so
     * the text ends on the newest target.
     */
    public void animateNumber(int from, int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> setText(String.valueOf(animation.getAnimatedValue())));
        animator.start();
    }
}
