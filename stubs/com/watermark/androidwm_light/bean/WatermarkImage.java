// Stand-in for androidwm-light (com.watermark.androidwm_light), which is not served: a small
// working replacement written from this app's callers, with only the members they call.
package com.watermark.androidwm_light.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image watermark, decoded from a raster drawable resource. It is drawn at its decoded size,
 * centred on the image.
 */
public class WatermarkImage {

    private final Bitmap image;

    public WatermarkImage(Context context, int drawableRes) {
        image = BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }

    /**
     * Null when the resource is not a decodable raster.
     */
    public Bitmap getImage() {
        return image;
    }
}
