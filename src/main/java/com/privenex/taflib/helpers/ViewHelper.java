/*
 * Static shortcuts that change a view's background, bottom margin, size, layer type or layout
 * direction, or that defer work until after its next layout; each acts only on the view passed in.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class ViewHelper {

    public static void setBackground(Context context, View view, int drawableResId) {
        view.setBackground(ContextCompat.getDrawable(context, drawableResId));
    }

    public static void setBottomMargin(View view, int px) {
        // The cast requires a parent that uses margin layout params; otherwise it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = px;
        // Setting the params back requests a new layout; editing the fields alone does not.
        view.setLayoutParams(params);
    }

    public static void enableSoftwareLayer(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Values are in pixels or the LayoutParams constants MATCH_PARENT and WRAP_CONTENT.
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void resizeViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Runs the task once, after the view's next layout pass.
     */
    public static void addOnGlobalLayoutTask(final View view, final Runnable task) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps the task from running on later layouts, even
                // if the task itself causes another layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }

    /**
     * Lays the views out right to left when the app's language is written that way.
     */
    public static void fixViewGroupRtl(Context context, View view) {
        // Locale.getDefault() is the locale LocaleContextWrapper.wrap sets, so the direction
        // follows the app's chosen language rather than the device's.
        view.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }
}
