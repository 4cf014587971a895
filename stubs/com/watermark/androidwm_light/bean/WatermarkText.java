// Stand-in for androidwm-light (com.watermark.androidwm_light), which is not served: a small
// working replacement written from this app's callers, with only the members they call.
package com.watermark.androidwm_light.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * A text watermark. The position is a fraction of the image's width and height (0.5, 0.5 is the
 * centre), the rotation is in degrees and the size in sp.
 */
public class WatermarkText {

    private final String text;
    private double positionX = 0.5;
    private double positionY = 0.5;
    private int textColor = Color.BLACK;
    private int textAlpha = 255;
    private double rotation;
    private double textSize = 20;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    public WatermarkText(String text) {
        this.text = text;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 0 is invisible, 255 opaque.
     */
    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setTextSize(double textSize) {
        this.textSize = textSize;
    }

    public void setTextShadow(float radius, float dx, float dy, int color) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
    }

    public String getText() {
        return text;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public double getRotation() {
        return rotation;
    }

    /**
     * A paint with this watermark's colour, alpha, size and shadow, drawing text centred on x.
     */
    public Paint createPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) textSize,
                context.getResources().getDisplayMetrics()));
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        return paint;
    }
}
