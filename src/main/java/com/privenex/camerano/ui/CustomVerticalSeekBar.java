package com.privenex.camerano.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.privenex.taflib.helpers.LangHelper;

/**
 * A seek bar standing upright: its minimum at the bottom, its maximum at the top. It is a
 * horizontal SeekBar measured and drawn turned by 90 degrees.
 */
public class CustomVerticalSeekBar extends SeekBar {

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int progress = getMax() - Math.round(getMax() * event.getY() / getHeight());
                setProgressAndMoveThumb(LangHelper.clamp(progress, 0, getMax()));
                break;
        }
        return true;
    }

    /**
     * Sets the progress, which reports a change to the change listener, and moves the thumb
     * there.
     */
    public synchronized void setProgressAndMoveThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
