/*
 * Draws a banner page indicator as a row of equal circles, sized and coloured from the base
 * class's config, and takes no space when there is at most one page.
 */
package com.lanravio.service.widget;

import android.content.Context;
import android.graphics.Canvas;

import com.youth.banner.indicator.BaseIndicator;

/**
 * Banner indicator: one dot per page in a row, the current page's dot in the selected colour.
 * Count, position, sizes and colours come from the banner's {@code IndicatorConfig}.
 */
public class MyIndicator extends BaseIndicator {

    public MyIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            setMeasuredDimension(0, 0);
            return;
        }
        int diameter = dotDiameter();
        // Width is every dot plus the gaps between them: 3 pages, 10-pixel dots and 6-pixel
        // spacing give 3·10 + 2·6 = 42 wide by 10 high.
        setMeasuredDimension(count * diameter + (count - 1) * config.getIndicatorSpace(), diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }
        float radius = dotDiameter() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == config.getCurrentPosition() ? config.getSelectedColor() : config.getNormalColor());
            // The centre of dot i sits one radius in, plus i steps of diameter and spacing, which
            // matches the width measured above.
            float cx = radius + i * (dotDiameter() + config.getIndicatorSpace());
            canvas.drawCircle(cx, radius, radius, mPaint);
        }
    }

    /**
     * Every dot uses the larger of the two widths, so the selected dot never outgrows the measured
     * height.
     */
    private int dotDiameter() {
        return Math.max(config.getNormalWidth(), config.getSelectedWidth());
    }
}
