// Stand-in for androidwm-light (com.watermark.androidwm_light), which is not served: a small
// working replacement written from this app's callers, with only the members they call.
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ImageView;

import com.watermark.androidwm_light.bean.WatermarkImage;
import com.watermark.androidwm_light.bean.WatermarkText;

/**
 * A background bitmap with its watermarks drawn on it.
 */
public class Watermark {

    /**
     * Draws one copy of a watermark centred on (x, y).
     */
    private interface Stamp {
        void draw(Canvas canvas, float x, float y);
    }

    private final Bitmap outputImage;

    Watermark(Context context, Bitmap background, WatermarkText text, WatermarkImage image, boolean tile) {
        outputImage = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(outputImage);
        if (image != null && image.getImage() != null) {
            Bitmap bitmap = image.getImage();
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            stamp(canvas, bitmap.getWidth(), bitmap.getHeight(), 0.5, 0.5, 0, tile,
                    (c, x, y) -> c.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, paint));
        }
        if (text != null && text.getText() != null && !text.getText().isEmpty()) {
            Paint paint = text.createPaint(context);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
            stamp(canvas, paint.measureText(text.getText()), metrics.descent - metrics.ascent,
                    text.getPositionX(), text.getPositionY(), text.getRotation(), tile,
                    (c, x, y) -> c.drawText(text.getText(), x, y + baselineShift, paint));
        }
    }

    /**
     * Draws the stamp at the position (fractions of the image size), turned by rotation degrees.
     * In tile mode copies go on a grid through that position, spaced by half the stamp's size,
     * over the whole image.
     */
    private void stamp(Canvas canvas, float itemWidth, float itemHeight, double positionX, double positionY,
                       double rotation, boolean tile, Stamp stamp) {
        int width = outputImage.getWidth();
        int height = outputImage.getHeight();
        float x = (float) (positionX * width);
        float y = (float) (positionY * height);
        canvas.save();
        if (!tile) {
            canvas.rotate((float) rotation, x, y);
            stamp.draw(canvas, x, y);
            canvas.restore();
            return;
        }
        canvas.rotate((float) rotation, width / 2f, height / 2f);
        float stepX = Math.max(1f, itemWidth * 1.5f);
        float stepY = Math.max(1f, itemHeight * 1.5f);
        // The grid covers a square as wide as the image's diagonal, so no corner is left bare
        // whatever the rotation.
        float reach = (float) Math.hypot(width, height);
        float left = width / 2f - reach / 2f;
        float top = height / 2f - reach / 2f;
        float startX = x - (float) Math.ceil((x - left) / stepX) * stepX;
        float startY = y - (float) Math.ceil((y - top) / stepY) * stepY;
        for (float row = startY; row <= top + reach; row += stepY) {
            for (float column = startX; column <= left + reach; column += stepX) {
                stamp.draw(canvas, column, row);
            }
        }
        canvas.restore();
    }

    /**
     * Shows the watermarked image. Called off the main thread, the view is set on it later.
     */
    public void setToImageView(ImageView imageView) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            imageView.setImageBitmap(outputImage);
        } else {
            imageView.post(() -> imageView.setImageBitmap(outputImage));
        }
    }
}
