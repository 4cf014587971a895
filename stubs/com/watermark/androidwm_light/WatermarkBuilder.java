// Stand-in for androidwm-light (com.watermark.androidwm_light), which is not served: a small
// working replacement written from this app's callers, with only the members they call.
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;

import com.watermark.androidwm_light.bean.WatermarkImage;
import com.watermark.androidwm_light.bean.WatermarkText;

/**
 * Collects a background bitmap and its watermarks; {@link #getWatermark()} draws them.
 */
public class WatermarkBuilder {

    private final Context context;
    private final Bitmap background;
    private WatermarkText watermarkText;
    private WatermarkImage watermarkImage;
    private boolean tileMode;

    private WatermarkBuilder(Context context, Bitmap background) {
        this.context = context;
        this.background = background;
    }

    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(context, background);
    }

    public WatermarkBuilder loadWatermarkText(WatermarkText watermarkText) {
        this.watermarkText = watermarkText;
        return this;
    }

    public WatermarkBuilder loadWatermarkImage(WatermarkImage watermarkImage) {
        this.watermarkImage = watermarkImage;
        return this;
    }

    /**
     * When on, each watermark is repeated over the whole image instead of drawn once.
     */
    public WatermarkBuilder setTileMode(boolean tileMode) {
        this.tileMode = tileMode;
        return this;
    }

    /**
     * Draws the watermarks on a copy of the background; the background itself is left as it was.
     */
    public Watermark getWatermark() {
        return new Watermark(context, background, watermarkText, watermarkImage, tileMode);
    }
}
