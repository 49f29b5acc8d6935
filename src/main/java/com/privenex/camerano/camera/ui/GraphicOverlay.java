package com.privenex.camerano.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the preview that draws the graphics added to it.
 */
public class GraphicOverlay extends View {
    private final List<Graphic> mGraphics = new ArrayList<>();

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        protected final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        synchronized (mGraphics) { mGraphics.add(graphic); }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (mGraphics) { mGraphics.remove(graphic); }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mGraphics) {
            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
