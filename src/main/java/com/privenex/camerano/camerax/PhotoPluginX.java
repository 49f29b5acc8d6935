/*
 * Captures still photos through CameraX's ImageCapture use case. onPostSetupCamera fetches the
 * CameraXWrapper from the controller. getUseCase lazily builds an ImageCapture from the current
 * settings, and getUseCaseAfterSettingUpdate discards it so the next build reflects the change.
 * captureStillPicture takes an in-memory image, plays the shutter sound, copies its bytes and
 * hands them to onPictureTaken on the background handler, which notifies listeners and unlocks
 * focus.
 */
package com.privenex.camerano.camerax;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;

import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.CameraSettings;
import com.privenex.camerano.camera.plugins.BasePhotoPlugin;
import com.privenex.camerano.camera.plugins.IPhotoPlugin;
import com.privenex.camerano.media.SoundClips;
import com.privenex.taflib.helpers.LogHelper;

public class PhotoPluginX extends BasePhotoPlugin implements CapturePlugin{
    public static String TAG = "PhotoPluginX";


    protected CameraXWrapper mCameraX;


    /**
     * A null value means getUseCase must rebuild it from the builder.
     */
    ImageCapture mImageCapture;
    ImageCapture.Builder mImageCaptureBuilder;

    @SuppressLint("RestrictedApi")
    protected void applyPictureSettings(){
        LogHelper.log(TAG, "applyPictureSettings");
        try {

            mImageCaptureBuilder = new ImageCapture.Builder();

            CameraSettings settings = mCameraController.getSettings();


            mImageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY);
            mImageCaptureBuilder.setTargetRotation(mCameraController.getTargetRotation());

            if (settings.getCurrentFlashMode()== CameraCapabilities.FlashMode.ON){
                mImageCaptureBuilder.setFlashMode(ImageCapture.FLASH_MODE_ON);
            }
            else{
                mImageCaptureBuilder.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            }

        } catch (Exception e) {
            LogHelper.logx(e);

        }


    }

    /**
     * Capture a still picture.
     */
    @Override
    protected void captureStillPicture() {
        LogHelper.log(TAG, "captureStillPicture");
        try {

            if (!mCameraController.isAvailable()) {
                LogHelper.log(TAG, "mCameraController not available !");

                return;
            }

            updateState(STATE_PICTURE_TAKEN);

            mImageCapture.setTargetRotation(mCameraController.getTargetRotation());


            // The capture callbacks run on the wrapper's main-thread executor.
            mImageCapture.takePicture(mCameraX.getExecutor(),
                    new ImageCapture.OnImageCapturedCallback(){
                        @SuppressLint("UnsafeExperimentalUsageError")
                        @Override
                        public void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
                            LogHelper.log(TAG,  "onCaptureSuccess");


                            // The shutter sound plays on a successful capture, not when the
                            // shutter is pressed.
                            onShutter();
                            // The bytes, rotation and size are read before close(), because the
                            // proxy's image can no longer be used once it is closed.
                            final byte[] data = CamXUtil.readImageData(imageProxy.getImage());

                            final int rotation =imageProxy.getImageInfo().getRotationDegrees();

                            final int width = imageProxy.getWidth();
                            final int height = imageProxy.getHeight();

                            LogHelper.log(TAG, "savePhoto rotation  "+rotation);
                            LogHelper.log(TAG, "savePhoto width  "+width);
                            LogHelper.log(TAG, "savePhoto height  "+height);
                            imageProxy.close();

                            // Further handling of the picture runs on the background handler, off
                            // the main thread.
                            mBackgroundHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onPictureTaken(data, rotation, width , height);
                                }
                            });

                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            LogHelper.log(TAG,  "onError");

                            // Error code 1 is emitted for both a capture error and an exception
                            // thrown while starting the capture.
                            mCameraController.emitError(1);
                        }
                    });

        } catch (Exception e) {
            LogHelper.logx(e);
            mCameraController.emitError(1);

        }
    }


    @Override
    public UseCase getUseCase() {
        if (mImageCapture==null){
            applyPictureSettings();
            mImageCapture = mImageCaptureBuilder.build();
        }

        return mImageCapture;
    }

    @Override
    public UseCase getUseCaseAfterSettingUpdate(CameraSettings.TYPE type) {
        mImageCapture = null;
        return getUseCase();
    }

    /**
     * The picture is dropped if the controller is no longer available. Otherwise capture is marked
     * complete before listeners run. Each listener gets the picture and then the
     * sequence-completed call, with the arguments reordered to width, height, rotation.
     */
    public void onPictureTaken(byte[] data, int rotation, int width , int height ) {

        LogHelper.log(TAG, "onPictureTaken");

        if (!mCameraController.isAvailable()) {
            LogHelper.log(TAG, "onPictureTaken", "camera is not open");
            return;
        }


        onCaptureCompleted(true);

        for (IPhotoPlugin.Listener listener : mListeners){
            listener.onPictureTaken(data, width, height, rotation);
            listener.onPictureCaptureSequenceCompleted();
        }
        // Focus is unlocked only after every listener has handled the picture.
        mPreviewPlugin.unlockFocus();

    }

    @Override
    public void onPostSetupCamera() {
        super.onPostSetupCamera();

        mCamera =  mCameraX =  (CameraXWrapper)mCameraController.getCameraWrapper();

        mImageCaptureBuilder = new ImageCapture.Builder();

    }

    @Override
    protected void onPreStartPreview() {
        super.onPreStartPreview();

    }

    /**
     * Plays the shutter sound only when it is enabled in the camera settings.
     */
    public void onShutter(){
        if (mCameraController.getSettings().getEnableShutterSound()) {
            mAppController.getSoundManager().play(SoundClips.SHUTTER_CLICK);
        }
    }
}
