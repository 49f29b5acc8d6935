/*
 * Drives the CameraX preview for a module. It builds a Preview use case from the current camera
 * settings and hands it to the CameraXWrapper, together with the capture plugin's use case and the
 * view plugin's PreviewView. It takes that wrapper from the controller once the camera opens.
 * setup must run before the preview methods so the capture plugin is known, and onCameraOpened
 * must run before them so the wrapper is known. Focus requests and flash changes are forwarded to
 * the same wrapper, and preview start and stop are reported to the registered listeners.
 */
package com.privenex.camerano.camerax;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.view.PreviewView;

import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.CameraSettings;
import com.privenex.camerano.camera.modules.IModule;
import com.privenex.camerano.camera.plugins.BasePreviewPlugin;
import com.privenex.camerano.camera.plugins.IPreviewPlugin;
import com.privenex.taflib.helpers.LogHelper;

@SuppressWarnings("deprecation")
public class PreviewPluginX extends BasePreviewPlugin implements Camera.PreviewCallback {
    public static String TAG = PreviewPluginX.class.getSimpleName();

    /**
     * Null until onCameraOpened runs; startPreview, updatePreview, both lockFocus overloads and
     * applyFlashSettings all dereference it.
     */
    CameraXWrapper mCameraX;
    /**
     * Taken from the module in setup; the cast throws ClassCastException if the module's capture
     * plugin does not implement CapturePlugin.
     */
    CapturePlugin mCapturePlugin;
    /**
     * Replaced by each successful applySettings call; if building throws, the previous Preview, or
     * null, stays in place and is what the wrapper receives.
     */
    Preview mPreview;


    @Override
    public void setup(AppController appController, IModule module) {
        super.setup(appController,module);
        mCapturePlugin = (CapturePlugin)mModule.getCapturePlugin();
    }



    /**
     * Required by Camera.PreviewCallback but left empty, so no frame data is processed here.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
    }


    @Override
    protected void setupPreviewTarget() {
        super.setupPreviewTarget();
        // Caches the settings' current preview size after the base target setup has run.
        mCurrentPreviewSize = mCameraController.getSettings().getCurrentPreviewSize();
    }

    public void onCameraOpened() {
        super.onCameraOpened();
        mCameraX = ((CameraXWrapper)mCameraController.getCameraWrapper());
    }

    @Override
    public void onCloseCamera() {
        super.onCloseCamera();
    }

    @Override
    public void updatePreview() {
        // Rebuilds the Preview and asks the capture plugin for its use case, which VideoPluginX
        // builds anew on every call, then rebinds both through updateCamera. A failure is only
        // logged: no state change and no error event follow.
        try {
            applySettings();
            mCameraX.updateCamera((Activity)mAppController, mPreview, mCapturePlugin.getUseCase());
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
    }

    @Override
    public void onPostSetupCamera() {
        super.onPostSetupCamera();
    }



    @Override
    public void startPreview() {
        LogHelper.log(TAG, "startPreview");
        try {
            super.startPreview();

            // Listeners are told before applySettings runs, so any settings they change in
            // onPreStartPreview are read into the new Preview.
            for (IPreviewPlugin.Listener listener : mListeners) {
                listener.onPreStartPreview();
            }

            applySettings();

            // The camera view plugin must return a PreviewView; any other view throws
            // ClassCastException, which the catch below turns into ERROR_PREVIEW_FAILED.
            PreviewView previewView = (PreviewView)mCameraViewPlugin.getCameraView();

            mCameraX.startCamera((Activity)mAppController,
                    this.mPreview,
                    previewView,
                    mCapturePlugin.getUseCase()
                    );


            // STATE_PREVIEW is set only if startCamera returned without throwing. onPreviewStarted is
            // posted to the background handler, so it runs after startPreview has returned.
            updateState(STATE_PREVIEW);
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IPreviewPlugin.Listener listener : mListeners) {
                        listener.onPreviewStarted();
                    }
                }
            });

        } catch (Exception e) {
            LogHelper.logx(TAG, e);
            // Any failure reports ERROR_PREVIEW_FAILED and leaves the state unchanged.
            emitError(ERROR_PREVIEW_FAILED);
        }
    }

    @Override
    public void resumePreview() {
    }


    @Override
    public void stopPreview() {
        super.stopPreview();
        updateState(STATE_IDLE);
        for (IPreviewPlugin.Listener listener : mListeners) {
            listener.onPreviewStopped();
        }
    }



    /**
     * Builds a new Preview with a fixed 4:3 target aspect ratio, whatever mCurrentPreviewSize
     * holds, plus Camera2 exposure and white balance options. The try covers the whole build, so
     * an exception leaves mPreview unchanged.
     */
    private void applySettings(){
        LogHelper.log(TAG, "applySettings");
        try {
            CameraSettings settings = mCameraController.getSettings();

        Preview.Builder previewBuilder = new Preview.Builder();
        previewBuilder.setTargetAspectRatio(AspectRatio.RATIO_4_3);


        // The extender writes Camera2 capture request keys into previewBuilder, so every option
        // must be set before build() below.
        Camera2Interop.Extender extender = new Camera2Interop.Extender(previewBuilder);

        // The index is passed unscaled; an index of 2 means two compensation steps of the device's
        // step size.
        extender.setCaptureRequestOption(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,settings.getExposureCompensationIndex());

        // Five white balance values map to their matching AWB modes, e.g. DAYLIGHT to
        // CONTROL_AWB_MODE_DAYLIGHT. Any other value sets no CONTROL_AWB_MODE option on the
        // request.
        if(settings.getWhiteBalance() == CameraCapabilities.WhiteBalance.AUTO){
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_AUTO);
        }
        else if(settings.getWhiteBalance() == CameraCapabilities.WhiteBalance.DAYLIGHT){
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
        }
        else if(settings.getWhiteBalance() == CameraCapabilities.WhiteBalance.CLOUDY_DAYLIGHT){
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
        }
        else if(settings.getWhiteBalance() == CameraCapabilities.WhiteBalance.FLUORESCENT){
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT);
        }
        else if(settings.getWhiteBalance() == CameraCapabilities.WhiteBalance.INCANDESCENT){
            extender.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT);
        }


        mPreview = previewBuilder.build();
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
    }


    @Override
    public void addListener(IPreviewPlugin.Listener listener) {
        mListeners.addUnique(listener);
    }

    @Override
    public void removeListener(IPreviewPlugin.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void lockFocus() {
        LogHelper.log(TAG, "lockFocus");
        try {
            // The callback always reports success to the focus manager. If starting focus throws,
            // the focus UI is cleared and the state goes back to STATE_PREVIEW.
            mCameraX.startFocusing(new Runnable() {
                @Override
                public void run() {
                    LogHelper.log(TAG, "startFocusing callback");
                    mFocusManager.onAutoFocus(true);
                }
            });

        }catch (Exception e){
            LogHelper.logx(e);
            mFocusUI.clearFocus();
            updateState(STATE_PREVIEW);
        }
    }

    @Override
    public void lockFocus(int x , int y) {
        LogHelper.log(TAG, "lockFocus" + x + " : " + y);

        // Unlike lockFocus(), this call has no try block, so an exception from startFocusing
        // reaches the caller and leaves the state unchanged.
        mCameraX.startFocusing(x, y, new Runnable() {
            @Override
            public void run() {
                mFocusManager.onAutoFocus(true);
            }
        });
    }

    @Override
    public void unlockFocus() {
        LogHelper.log(TAG, "unlockFocus");

        // Both unlockFocus and cancelFocus leave the state at STATE_PREVIEW.
        updateState(STATE_PREVIEW);
        // Neither method calls into mCameraX; only the plugin state changes.
        cancelFocus();
    }

    @Override
    public void cancelFocus() {
        LogHelper.log(TAG, "cancelFocus");

        updateState(STATE_PREVIEW);
    }

    @Override
    public void applyFocusSettings() {
        // Only logs; focus is applied per request through lockFocus.
        LogHelper.log(TAG, "applyFocusSettings ");
    }


    @Override
    public void applyFlashSettings() {
        try{
            // Only a non-null use case triggers a rebind, and the null preview argument means no
            // new Preview is passed. VideoPluginX returns null for FLASH, so with it this method
            // rebinds nothing.
            UseCase useCase = mCapturePlugin.getUseCaseAfterSettingUpdate(CameraSettings.TYPE.FLASH);
            LogHelper.log(TAG, "applyFlashSettings uc "+useCase);
            if(useCase != null)
                mCameraX.updateCamera((Activity)mAppController, null, useCase);
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
    }
}
