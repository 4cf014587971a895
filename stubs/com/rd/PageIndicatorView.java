// Stand-in for PageIndicatorView (com.rd), which is not served: a small working replacement
// written from this app's callers, with only the members they call.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

/**
 * A row of dots, one per page, with the selected one highlighted. The number of dots is the page
 * count of the {@link ViewPager} next to it in the same parent.
 */
public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#FF424242");
    private static final int UNSELECTED_COLOR = Color.parseColor("#FFBDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private AnimationType animationType;
    private int selection;
    private int measuredCount = -1;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        invalidate();
    }

    /**
     * In this stub a new selection is just drawn in its place on the next redraw, and THIN_WORM
     * only draws a fixed bar on the selected dot; the library instead animates the indicator's
     * move from the old page to the new one.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    private int getCount() {
        if (!(getParent() instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewPager) {
                PagerAdapter adapter = ((ViewPager) child).getAdapter();
                return adapter == null ? 0 : adapter.getCount();
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredCount = getCount();
        int width = (int) Math.ceil(measuredCount * radius * 2 + Math.max(0, measuredCount - 1) * spacing);
        int height = (int) Math.ceil(radius * 2);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count != measuredCount) {
            // The pager got its adapter after the last measure: size again for the new count.
            requestLayout();
        }
        float contentWidth = count * radius * 2 + Math.max(0, count - 1) * spacing;
        float left = (getWidth() - contentWidth) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (radius * 2 + spacing);
            if (i != selection) {
                paint.setColor(UNSELECTED_COLOR);
                canvas.drawCircle(cx, cy, radius, paint);
            } else if (animationType == AnimationType.THIN_WORM) {
                paint.setColor(SELECTED_COLOR);
                float half = radius * 0.6f;
                canvas.drawRoundRect(cx - radius * 1.5f, cy - half, cx + radius * 1.5f, cy + half, half, half, paint);
            } else {
                paint.setColor(SELECTED_COLOR);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
