package com.privenex.camerano.utils;

import android.app.Activity;
import android.view.WindowManager;

public class Util {

    /**
     * Full screen brightness for this window, so the preview is easy to see.
     */
    public static void boostBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(params);
    }
}
