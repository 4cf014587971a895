/*
 * Draws an animated check box. setChecked() records the state at once and moves progress toward 0
 * or 1, either directly or through a ValueAnimator that redraws on every frame. onDraw() derives
 * all geometry from the smaller side of the view and draws the outline in the state's colour.
 * While progress is above 0 it also fades in the fill and draws the tick in proportion to
 * progress.
 */
package com.lanravio.service.widget.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round-cornered check box drawn on a canvas: an outlined box when unchecked, a filled box
 * with a tick when checked. Clicks go to the caller's click listener only.
 */
public class SmoothCheckBox extends View {

    private static final int CHECKED_COLOR = Color.parseColor("#FF4CAF50");
    private static final int BORDER_COLOR = Color.parseColor("#FFBDBDBD");
    private static final long ANIM_DURATION = 250;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();

    private boolean checked;
    /**
     * 0 shows the unchecked box, 1 the fully checked box.
     */
    private float progress;
    private ValueAnimator animator;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Sets the state, moving to it over a short animation when {@code animate} is true.
     */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        // Cancelling first keeps two animators from writing progress at once; the new one starts
        // from wherever progress stopped, so reversing halfway runs back from there.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24dp; resolveSize keeps an exact size from the parent and caps the request by
        // an at-most limit.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry uses the shorter side, so a non-square view draws a square in its top-left
        // corner. For size 72: stroke 6, inset 3, box from 3 to 69, corner radius 14.4.
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2f, size / 12f);
        // Insetting by half the stroke keeps the outline's outer edge inside the view.
        float inset = stroke / 2f;
        box.set(inset, inset, size - inset, size - inset);
        float radius = size / 5f;

        // boxPaint is shared with the fill pass below, so the stroke style has to be set again on
        // every draw.
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(stroke);
        boxPaint.setColor(checked ? CHECKED_COLOR : BORDER_COLOR);
        canvas.drawRoundRect(box, radius, radius, boxPaint);
        if (progress <= 0f) {
            return;
        }

        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(CHECKED_COLOR);
        // setAlpha follows setColor because setColor replaces the alpha too; at progress 0.5 the
        // fill alpha is 127.
        boxPaint.setAlpha((int) (255 * progress));
        canvas.drawRoundRect(box, radius, radius, boxPaint);

        // The tick grows from its left end to its right end as progress goes from 0 to 1.
        tickPaint.setStrokeWidth(stroke * 1.2f);
        float x0 = size * 0.27f, y0 = size * 0.52f;
        float x1 = size * 0.43f, y1 = size * 0.68f;
        float x2 = size * 0.74f, y2 = size * 0.35f;
        tick.reset();
        tick.moveTo(x0, y0);
        // The first half of progress draws the short stroke toward the corner point and the second
        // half adds the long stroke: at 0.25 the short stroke is half drawn, and at 0.75 it is
        // complete and the long one is half drawn.
        if (progress < 0.5f) {
            float f = progress / 0.5f;
            tick.lineTo(x0 + (x1 - x0) * f, y0 + (y1 - y0) * f);
        } else {
            float f = (progress - 0.5f) / 0.5f;
            tick.lineTo(x1, y1);
            tick.lineTo(x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
        }
        canvas.drawPath(tick, tickPaint);
    }
}
