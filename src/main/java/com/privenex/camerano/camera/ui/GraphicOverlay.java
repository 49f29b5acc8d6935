package com.privenex.camerano.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view over the preview for graphics tied to tracked items; nothing draws on it yet.
 */
public class GraphicOverlay extends View {

    /**
     * One item on the overlay.
     */
    public abstract static class Graphic {
        protected final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
