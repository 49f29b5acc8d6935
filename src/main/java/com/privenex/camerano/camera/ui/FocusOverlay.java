package com.privenex.camerano.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privenex.camerano.camera.FocusOverlayManager;

/**
 * The focus ring over the preview: white while focusing, green when focused, red when focusing
 * failed. Its calls may come from any thread.
 */
public class FocusOverlay extends View implements FocusOverlayManager.FocusUI {
    private static final int STATE_NONE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int mState = STATE_NONE;
    private volatile int mX = -1;
    private volatile int mY = -1;

    public FocusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Hides the ring (and clears input focus, as View's clearFocus does).
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        setState(STATE_NONE);
    }

    /**
     * The ring's centre in this view's pixels.
     */
    @Override
    public void setFocusPosition(int x, int y) {
        mX = x;
        mY = y;
        postInvalidate();
    }

    @Override
    public void onFocusStarted() {
        setState(STATE_FOCUSING);
    }

    @Override
    public void onFocusSucceeded() {
        setState(STATE_SUCCESS);
    }

    @Override
    public void onFocusFailed() {
        setState(STATE_FAIL);
    }

    private void setState(int state) {
        mState = state;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int state = mState;
        if (state == STATE_NONE) return;
        mPaint.setColor(state == STATE_SUCCESS ? 0xFF4CAF50 : state == STATE_FAIL ? 0xFFF44336 : 0xFFFFFFFF);
        // Without a position the ring sits in the middle.
        float x = mX < 0 ? getWidth() / 2f : mX;
        float y = mY < 0 ? getHeight() / 2f : mY;
        canvas.drawCircle(x, y, 36 * getResources().getDisplayMetrics().density, mPaint);
    }
}
