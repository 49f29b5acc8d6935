package com.privenex.camerano;

/**
 * Alpha runs from 0 (invisible) to 1 (opaque).
 */
public interface UiValues {

    // Alpha of the transparent view
    public static final float TRANSPARENT_VIEW_ALPHA = 0.8f;
}
