package com.privenex.camerano.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.List;

/**
 * Focus state for tap-to-focus and focus-before-capture. A tap sets focus and metering areas around
 * the point and starts focusing; the result is shown by the FocusUI, and a tapped focus is released
 * (Listener.cancelAutoFocus) after RESET_TOUCH_FOCUS_DELAY. The FocusUI may be called on any thread.
 */
@SuppressWarnings("deprecation")
public class FocusOverlayManager {
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final long RESET_TOUCH_FOCUS_DELAY = 3000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    /**
     * What the manager asks of the camera.
     */
    public interface Listener {
        void autoFocus();
        void autoFocus(int x, int y);
        void cancelAutoFocus();
        boolean capture();
        void setFocusParameters();
        void onFocusLocked();
        void onFocusError();
        void startFaceDetection();
        void stopFaceDetection();
    }

    /**
     * The focus indicator; positions are in camera view pixels.
     */
    public interface FocusUI {
        void clearFocus();
        void setFocusPosition(int x, int y);
        void onFocusStarted();
        void onFocusSucceeded();
        void onFocusFailed();
    }

    private final CameraCapabilities mCapabilities;
    private final Listener mListener;
    private final boolean mMirror;
    private final FocusUI mUi;
    private final Handler mHandler;
    private final Rect mPreviewRect = new Rect();
    private volatile int mState = STATE_IDLE;
    private List<Camera.Area> mFocusAreas;
    private List<Camera.Area> mMeteringAreas;

    /**
     * defaultModes are the caller's preferred modes; each focus call names its own mode.
     * The reset timer runs on looper.
     */
    public FocusOverlayManager(List<CameraCapabilities.FocusMode> defaultModes, CameraCapabilities capabilities,
                               Listener listener, boolean mirror, Looper looper, FocusUI ui) {
        mCapabilities = capabilities;
        mListener = listener;
        mMirror = mirror;
        mUi = ui;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if( msg.what == RESET_TOUCH_FOCUS ) cancelAutoFocus();
            }
        };
    }

    public void setPreviewRect(Rect rect) {
        mPreviewRect.set(rect);
    }

    /** Areas in camera driver coordinates, or null for the camera's own choice. */
    public List<Camera.Area> getFocusAreas() { return mFocusAreas; }
    public List<Camera.Area> getMeteringAreas() { return mMeteringAreas; }

    public boolean isFocusing() {
        return mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    /**
     * Focuses on the tapped point; refused while a capture waits for focus.
     */
    public boolean onSingleTapUp(int x, int y) {
        if( mState == STATE_FOCUSING_SNAP_ON_FINISH ) return false;
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        focusAt(x, y, STATE_FOCUSING);
        return true;
    }

    /**
     * Captures at once when the mode needs no focus call or focus is already done; otherwise
     * focuses first and captures when the focus result comes.
     */
    public boolean focusAndCapture(CameraCapabilities.FocusMode mode) {
        if( needsNoFocus(mode) || mState == STATE_SUCCESS || mState == STATE_FAIL ){
            capture();
        } else if( mState == STATE_FOCUSING ){
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        } else if( mState == STATE_IDLE ){
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
            mUi.setFocusPosition(mPreviewRect.centerX(), mPreviewRect.centerY());
            mUi.onFocusStarted();
            mListener.autoFocus();
        }
        return true;
    }

    /**
     * Focuses on the point, then captures.
     */
    public boolean focusAndCapture(CameraCapabilities.FocusMode mode, int x, int y) {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        if( needsNoFocus(mode) ){
            capture();
        } else {
            focusAt(x, y, STATE_FOCUSING_SNAP_ON_FINISH);
        }
        return true;
    }

    /**
     * The focus result; a pending capture follows, a tapped focus is released later.
     */
    public void onAutoFocus(boolean focused) {
        int state = mState;
        if( state != STATE_FOCUSING && state != STATE_FOCUSING_SNAP_ON_FINISH ) return;

        mState = focused ? STATE_SUCCESS : STATE_FAIL;
        if( focused ){
            mUi.onFocusSucceeded();
            mListener.onFocusLocked();
        } else {
            mUi.onFocusFailed();
            mListener.onFocusError();
        }

        if( state == STATE_FOCUSING_SNAP_ON_FINISH ){
            capture();
        } else if( mFocusAreas != null || mMeteringAreas != null ){
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    public void updateFocusUI() {
        switch (mState) {
            case STATE_IDLE: mUi.clearFocus(); break;
            case STATE_SUCCESS: mUi.onFocusSucceeded(); break;
            case STATE_FAIL: mUi.onFocusFailed(); break;
            default: mUi.onFocusStarted();
        }
    }

    public void clearUi() {
        mUi.clearFocus();
    }

    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void onCameraReleased() {
        removeMessages();
        resetTouchFocus();
    }

    private boolean needsNoFocus(CameraCapabilities.FocusMode mode) {
        return !mCapabilities.supportsFocus() || !CamUtil.needAutoFocusCall(mode);
    }

    private void focusAt(int x, int y, int state) {
        if( mCapabilities.supportsFocusAreas() ) mFocusAreas = areaAt(x, y, 1f);
        if( mCapabilities.supportsMeteringAreas() ) mMeteringAreas = areaAt(x, y, 1.5f);
        mListener.setFocusParameters();

        mState = state;
        mUi.setFocusPosition(x, y);
        mUi.onFocusStarted();
        mListener.autoFocus(x, y);
    }

    private void capture() {
        if( mListener.capture() ){
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            resetTouchFocus();
        }
    }

    private void cancelAutoFocus() {
        resetTouchFocus();
        mListener.cancelAutoFocus();
    }

    private void resetTouchFocus() {
        mState = STATE_IDLE;
        mFocusAreas = null;
        mMeteringAreas = null;
        mUi.clearFocus();
    }

    /**
     * A square around (x, y), an eighth of the preview's short side times scale, kept inside the
     * preview and mapped to driver coordinates.
     */
    private List<Camera.Area> areaAt(int x, int y, float scale) {
        int size = (int) (Math.min(mPreviewRect.width(), mPreviewRect.height()) / 8 * scale);
        int left = CamUtil.clamp(x - size / 2, mPreviewRect.left, mPreviewRect.right - size);
        int top = CamUtil.clamp(y - size / 2, mPreviewRect.top, mPreviewRect.bottom - size);

        Matrix toView = new Matrix();
        Matrix toDriver = new Matrix();
        CamUtil.prepareMatrix(toView, mMirror, CamUtil.getPreviewOrientation(mCapabilities), mPreviewRect);
        toView.invert(toDriver);

        RectF rect = new RectF(left - mPreviewRect.left, top - mPreviewRect.top,
                left - mPreviewRect.left + size, top - mPreviewRect.top + size);
        toDriver.mapRect(rect);
        Rect area = CamUtil.rectFToRect(rect);
        area.set(CamUtil.clamp(area.left, -1000, 1000), CamUtil.clamp(area.top, -1000, 1000),
                CamUtil.clamp(area.right, -1000, 1000), CamUtil.clamp(area.bottom, -1000, 1000));
        return Collections.singletonList(new Camera.Area(area, 1));
    }
}
