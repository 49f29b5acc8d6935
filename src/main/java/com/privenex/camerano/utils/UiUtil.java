package com.privenex.camerano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.privenex.taflib.helpers.GraphicsHelper;

/**
 * Icons and rotation of the camera screen's controls.
 */
public class UiUtil {

    /**
     * The drawable as a bitmap with a soft dark shadow around it.
     */
    public static Drawable addShadow(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        int radius = Math.round(2 * context.getResources().getDisplayMetrics().density);
        return new BitmapDrawable(context.getResources(), GraphicsHelper.addShadow(bitmap, radius, 0, 0, 0x66000000));
    }

    /**
     * Turns the view so it reads upright when the device is held at orientation degrees (as
     * OrientationEventListener counts them) and the screen is at screenAngle degrees (display
     * rotation).
     */
    public static void rotateView(View view, int screenAngle, int orientation) {
        view.animate().cancel();
        view.setRotation(uprightAngle(screenAngle, orientation));
    }

    /**
     * As rotateView, turning the shorter way.
     */
    public static void animateViewRotation(View view, int screenAngle, int orientation) {
        float current = view.getRotation();
        float delta = ((uprightAngle(screenAngle, orientation) - current) % 360 + 540) % 360 - 180;
        view.animate().rotation(current + delta).setDuration(300).start();
    }

    /**
     * The rotation that turns a view upright at this device orientation and screen angle.
     */
    public static int uprightAngle(int screenAngle, int orientation) {
        return (720 - orientation - screenAngle) % 360;
    }
}
