/*
 * Records video with CameraX as the module's capture plugin. It hands out a VideoCapture use case,
 * rebuilt on each request, to the preview plugin for binding. It then starts and stops recording
 * on whichever instance was built last. On Android 9 or lower a recording goes to a file path from
 * the gallery controller, otherwise to a MediaStore entry in a DCIM album folder. The save
 * callback reports the final URI and duration to listeners, while the plugin state keeps
 * overlapping starts and stops out.
 */
package com.privenex.camerano.camerax;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.UseCase;
import androidx.camera.core.VideoCapture;

import com.privenex.camerano.camera.CamUtil;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.CameraSettings;
import com.privenex.camerano.camera.modules.BaseVideoModule;
import com.privenex.camerano.camera.plugins.BaseVideoPlugin;
import com.privenex.camerano.camera.plugins.IVideoPlugin;
import com.privenex.camerano.media.SoundClips;
import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.StorageHelper;

import java.io.File;

/**
 * State transitions: startRecording requires STATE_READY, passes through STATE_PRE_RECORDING and
 * ends at STATE_RECORDING. stopRecording requires STATE_RECORDING and returns to STATE_READY.
 */
public class VideoPluginX extends BaseVideoPlugin implements CapturePlugin {
    public static String TAG = "VideoPluginX";

    /**
     * Set in onPostSetupCamera; startRecording uses its executor for the save callbacks.
     */
    protected CameraXWrapper mCameraX;

    /**
     * Replaced by every getUseCase call and every non-flash getUseCaseAfterSettingUpdate call, so
     * recording acts on the instance built last.
     */
    VideoCapture mVideoCapture;
    /**
     * Recreated by applyVideoSettings; if the constructor throws, build() is later called on the
     * previous builder, or on null.
     */
    VideoCapture.Builder mVideoCaptureBuilder;





    protected void onPreStartPreview() {
    }

    public void onPostSetupCamera() {
        // The same wrapper goes into the base mCamera and into mCameraX before the base setup
        // runs, so both are set while super.onPostSetupCamera executes.
        mCamera = mCameraX = ((CameraXWrapper) mCameraController.getCameraWrapper());

        super.onPostSetupCamera();
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void stopRecording() {
        // Does nothing unless the state is STATE_RECORDING.
        if ( !checkState(STATE_RECORDING) )
            return;

        try {
            if( mCameraController.getSettings().getEnableShutterSound()) {
                mAppController.getSoundManager().play(SoundClips.STOP_VIDEO_RECORDING);
            }

            // The stop time is recorded here so onVideoSaved can compute the duration. For
            // example, a start at 10000 ms and a stop at 13500 ms give 3500 ms. The 500 ms sleep
            // blocks the calling thread.
            mVideoCapture.stopRecording();
            mRecordingStopTime = System.currentTimeMillis();

            LangHelper.sleep(500L);
        } catch (Exception ex) {
            LogHelper.logx(ex);
            // Passes mVideoUri, the file URI set in startRecording or the URI a previous save
            // reported, to deleteVideoFile.
            deleteVideoFile(mVideoUri);
        }
        finally {
            // Whether or not stopping succeeded, the flag, the menus and STATE_READY are always
            // restored.
            mIsRecording = false;

            // Reverses the menu changes startRecording made.
            mModule.showMainMenu();
            mModule.showSettingsButton();

            ((BaseVideoModule)mModule).hideFlashMenu();

            updateState(STATE_READY);


        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean startRecording() {
        try {
            if ( !checkState(STATE_READY) ) {
                LogHelper.log(TAG, "Video plugin not ready "+mState);
                return false;
            }

            // STATE_PRE_RECORDING is taken before setup, so a second call made meanwhile fails
            // checkState(STATE_READY).
            updateState(STATE_PRE_RECORDING);

            // Rotation is applied at every start, so a device turned between recordings records
            // with the current rotation.
            mVideoCapture.setTargetRotation(mCameraController.getTargetRotation());

            VideoCapture.OutputFileOptions options = null;
            // Android 9 or lower writes to a plain file and sets mVideoUri at once. Newer versions
            // insert a MediaStore entry under a relative DCIM path named after the album, and
            // there mVideoUri is updated only from getSavedUri in onVideoSaved.
            if ( ApiHelper.isAndroid9OrLower() ) {
                mVideoUri = Uri.fromFile(new File(mAppController.getGalleryController().createVideoPath()) );
                options = new VideoCapture.OutputFileOptions.Builder(new File(mVideoUri.getPath())).build();
            }
            else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, mAppController.getGalleryController().getAlbumName());
                values.put(MediaStore.Video.Media.RELATIVE_PATH, StorageHelper.ScopedStorage.createDCIMPath(mAppController.getGalleryController().getAlbumName()));
                values.put(MediaStore.Video.Media.DISPLAY_NAME, mAppController.getGalleryController().createVideoFilename());
                values.put(MediaStore.Video.Media.MIME_TYPE, StorageHelper.MIME_VIDEO);

                 options = new VideoCapture.OutputFileOptions.Builder(mContext.getContentResolver(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values).build();
            }

            // Both callbacks run on the wrapper's executor, not necessarily on the thread that
            // started recording.
            mVideoCapture.startRecording(options,
                    mCameraX.getExecutor(),
                    new VideoCapture.OnVideoSavedCallback() {
                        @Override
                        public void onVideoSaved(@NonNull VideoCapture.OutputFileResults outputFileResults) {


                            // Uses the timestamps set by startRecording and stopRecording; it
                            // reads mRecordingStopTime as it stands when the save is reported.
                            long duration = mRecordingStopTime - mRecordingStartTime;
                            // With no saved URI, the file URI assigned before recording is
                            // reported instead.
                            if ( outputFileResults.getSavedUri() != null )
                                mVideoUri = outputFileResults.getSavedUri();

                            for (IVideoPlugin.Listener listener : mListeners) {
                                listener.onRecordStopped(mVideoUri, mVideoSize, duration);
                            }

                        }

                        @Override
                        public void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause) {
                            // Any recording error emits code 1 through the controller; the plugin
                            // state and the flag are not changed here.
                            mCameraController.emitError(1);
                        }
                    });






            // The start time is taken after startRecording returns, so setup time before this
            // point is not counted in the duration.
            mRecordingStartTime = System.currentTimeMillis();


            if ( mCameraController.getSettings().getEnableShutterSound() ) {
                mAppController.getSoundManager().play(SoundClips.START_VIDEO_RECORDING);
            }

            mModule.hideMainMenu();
            mModule.hideSettingsButton();

            ((BaseVideoModule)mModule).showFlashMenu();

            // STATE_RECORDING and mIsRecording are set only after every step succeeded. An exception
            // restores STATE_READY instead.
            updateState(STATE_RECORDING);
            mIsRecording = true;
            for (IVideoPlugin.Listener listener : mListeners) {

                listener.onRecordStarted();
            }
            return true;
        } catch (Exception ex) {
            LogHelper.logx(ex);
            updateState(STATE_READY);
        }
        return false;
    }



    @SuppressLint("RestrictedApi")
    protected void applyVideoSettings() {
        LogHelper.log(TAG, "applyVideoSettings");

        try {
            mVideoCaptureBuilder = new VideoCapture.Builder();



                mVideoCaptureBuilder.setTargetRotation(mCameraController.getTargetRotation());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public int getDisplayRotationDegrees() {
        return CamUtil.getDisplayRotation();
    }

    /**
     * FLASH yields null, so no new use case is bound; flash during video is handled as a torch in
     * onFlashSettingsChanged.
     */
    @Override
    public UseCase getUseCaseAfterSettingUpdate(CameraSettings.TYPE type) {
        if(type != CameraSettings.TYPE.FLASH) {
            applyVideoSettings();
            mVideoCapture = mVideoCaptureBuilder.build();
            return mVideoCapture;
        }

        return null;
    }

    @Override
    public UseCase getUseCase() {
        applyVideoSettings();
        mVideoCapture = mVideoCaptureBuilder.build();
        return mVideoCapture;
    }

    @Override
    protected void onPreviewStarted() {
        LogHelper.log(TAG, "onPreviewStarted "+mState);
        // A preview restart does not reset the state while it is STATE_RECORDING or STATE_PRE_RECORDING.
        if( !checkState(STATE_RECORDING) && !checkState(STATE_PRE_RECORDING) )
            updateState(STATE_READY);
    }


    /**
     * Forces STATE_READY and clears the flag without touching mVideoCapture, the menus or any
     * file.
     */
    public void rollback(){
        try{

            mIsRecording = false;
            updateState(STATE_READY);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    public void onFlashSettingsChanged() {
        LogHelper.log(TAG, "onFlashSettingsChanged ");

        // Any flash mode other than OFF turns the torch on.
        boolean torchOn = mCameraController.getSettings().getCurrentFlashMode() != CameraCapabilities.FlashMode.OFF;
        LogHelper.log(TAG, "state "+torchOn);
        mCamera.toggleTorch(torchOn);


    }

}
