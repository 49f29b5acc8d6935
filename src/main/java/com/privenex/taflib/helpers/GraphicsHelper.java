package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class GraphicsHelper {

    /**
     * A new bitmap, larger by the radius on each side, with the picture over a blurred shadow of
     * its shape in the given colour, moved by (dx, dy).
     */
    public static Bitmap addShadow(Bitmap src, int radius, int dx, int dy, int color) {
        Bitmap result = Bitmap.createBitmap(src.getWidth() + 2 * radius, src.getHeight() + 2 * radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        shadow.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(src, radius + dx, radius + dy, shadow);
        canvas.drawBitmap(src, radius, radius, null);
        return result;
    }
}
