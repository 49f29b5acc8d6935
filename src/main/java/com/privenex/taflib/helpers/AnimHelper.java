package com.privenex.taflib.helpers;

import android.view.View;

public class AnimHelper {
    private static final long FADE_MS = 300;

    /**
     * Fades the first view out and the second one in, in its place. A view that replaces itself
     * fades in again and stays shown.
     */
    public static void switchViewsVisibilityByFade(final View out, View in) {
        in.setAlpha(0f);
        in.setVisibility(View.VISIBLE);
        in.animate().alpha(1f).setDuration(FADE_MS).start();
        if (out == in) return;
        out.animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                out.setVisibility(View.GONE);
                out.setAlpha(1f);
            }
        }).start();
    }
}
