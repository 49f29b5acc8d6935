package com.privenex.camerano.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privenex.camerano.AppController;
import com.privenex.camerano.utils.UiUtil;
import com.privenex.taflib.helpers.DisplayHelper;

/**
 * Top layer over the preview (it takes the preview's touches): shows the shot countdown, turned
 * upright with the device.
 */
public class CameraOverlay extends View {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Seconds left; 0 when no countdown runs.
    private int mCount;
    private Runnable mTick;
    private int mAngle;

    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(96 * getResources().getDisplayMetrics().density);
        mTextPaint.setShadowLayer(8, 0, 0, Color.BLACK);
    }

    /**
     * Counts the seconds down on screen, one a second, then runs onFinished on the UI thread. A
     * running countdown is dropped.
     */
    public void startShotCountdown(AppController appController, final int seconds, final Runnable onFinished) {
        appController.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                release();
                mCount = seconds;
                mTick = new Runnable() {
                    @Override
                    public void run() {
                        mCount--;
                        invalidate();
                        if (mCount > 0) {
                            postDelayed(this, 1000);
                        } else {
                            mTick = null;
                            onFinished.run();
                        }
                    }
                };
                invalidate();
                postDelayed(mTick, 1000);
            }
        });
    }

    /**
     * Stops a running countdown without running its task.
     */
    public void release() {
        if (mTick != null) removeCallbacks(mTick);
        mTick = null;
        mCount = 0;
        postInvalidate();
    }

    /**
     * orientation in degrees as OrientationEventListener counts them.
     */
    public void setDeviceOrientation(AppController appController, int orientation) {
        mAngle = UiUtil.uprightAngle(DisplayHelper.getRelativeScreenOrientationAngle(appController.getContext()), orientation);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount <= 0) return;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.save();
        canvas.rotate(mAngle, x, y);
        canvas.drawText(String.valueOf(mCount), x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        canvas.restore();
    }
}
