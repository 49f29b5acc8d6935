package com.privenex.camerano.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a view's touches into gestures; subclasses override the gestures they
 * use, such as onSingleTapUp.
 */
public class OnGestureTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private final GestureDetector mGestureDetector;

    public OnGestureTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * Takes the touch from its start, so the gestures that follow reach this listener.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
