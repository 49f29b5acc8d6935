package com.privenex.taflib.helpers;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.privenex.taflib.types.Size;

public class DisplayHelper {
    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The area available to apps, without the system bars.
     */
    public static Size getScreenSize(Context context) {
        Point p = new Point();
        getDisplay(context).getSize(p);
        return new Size(p.x, p.y);
    }

    /**
     * The whole screen, system bars included.
     */
    public static Size getScreenRawSize(Context context) {
        Point p = new Point();
        getDisplay(context).getRealSize(p);
        return new Size(p.x, p.y);
    }

    /**
     * The panel's physical resolution, which may exceed the raw size when the system scales down.
     */
    public static Size getScreenNativeSize(Context context) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            Display.Mode mode = getDisplay(context).getMode();
            return new Size(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        }
        return getScreenRawSize(context);
    }

    /**
     * The display rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getRelativeScreenOrientationAngle(Context context) {
        switch (getDisplay(context).getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }
}
