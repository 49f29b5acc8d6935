/*
 * Takes photos with three plugins: camera view, preview and photo. After onPostInit registers and
 * links them, startModule attaches the two listeners that move the module's state. A tap runs
 * captureImpl, which asks the photo plugin for a shot on the background handler. The plugin hands
 * the JPEG to onPictureTaken, which either returns it to the requesting app or saves it to the
 * album. After the save, onPhotoSaved refreshes the gallery and posts a new thumbnail to the UI
 * thread.
 */
package com.privenex.camerano.camera.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.privenex.camerano.App;
import com.privenex.camerano.R;
import com.privenex.camerano.camera.plugins.IPhotoPlugin;
import com.privenex.camerano.camera.plugins.IPlugin;
import com.privenex.camerano.camera.plugins.IPreviewPlugin;
import com.privenex.camerano.events.GalleryChangedEvent;
import com.privenex.camerano.gallery.GalleryController;
import com.privenex.camerano.ui.PhotoMainMenu;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LogHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.OutputStream;

/**
 * Photo capture module. Wires the camera view, preview and photo plugins together; a picture goes
 * to the album, or back to the app that asked for it with a capture intent.
 */
public class BasePhotoModule extends Module {
    public static String TAG = BasePhotoModule.class.getSimpleName();

    /**
     * Not assigned in this class, yet onPostInit, startModule and captureImpl all dereference it,
     * so it must be set before them.
     */
    protected IPhotoPlugin mPhotoPlugin;

    /**
     * The module becomes ready to shoot once the preview runs.
     */
    protected IPreviewPlugin.Listener mPreviewPluginListener = new IPreviewPlugin.Listener(){
        @Override
        public void onPreviewStarted() {
            updateState(STATE_READY);
        }
    };

    /**
     * Ready returns only when the whole capture sequence ends, not when the first picture arrives.
     */
    protected IPhotoPlugin.Listener mPhotoPluginListener = new IPhotoPlugin.Listener(){
        @Override
        public void onPictureTaken(byte[] data, int width, int height, int jpegRotation) {
            // The plugin reports (width, height, rotation), but the module's method takes
            // (rotation, width, height), so the arguments are reordered here.
            BasePhotoModule.this.onPictureTaken(data, jpegRotation, width, height);
        }

        @Override
        public void onPictureCaptureSequenceCompleted() {
            updateState(STATE_READY);
        }
    };

    @Override
    protected void onInit() {
        super.onInit();
        mMainMenu = new PhotoMainMenu(getActivity());
    }

    /**
     * The plugins must already exist, because their views are set up here.
     */
    @Override
    protected void initView(View ui) {
        super.initView(ui);
        setShutterImage(R.drawable.ic_action_take_photo);
        // The preview container hosts the camera view, while the preview plugin draws focus
        // feedback into mFocusUi.
        mCameraViewPlugin.initView(mPreviewContainer);
        mPreviewPlugin.initView(mFocusUi);
    }

    @Override
    protected void onPostInit(){
        super.onPostInit();
        // The same order as the video module: camera view, then preview, then photo.
        registerPlugin(mCameraViewPlugin);
        // The preview plugin gets its camera view before registering, and the photo plugin gets
        // both before it registers.
        mPreviewPlugin.setCameraViewPlugin(mCameraViewPlugin);
        registerPlugin(mPreviewPlugin);

        mPhotoPlugin.setCameraViewPlugin(mCameraViewPlugin);
        mPhotoPlugin.setPreviewPlugin(mPreviewPlugin);
        registerPlugin(mPhotoPlugin);
    }

    @Override
    protected void startModule(String camId){
        super.startModule(camId);
        // Listeners attach only after the base start, so state updates begin with a started
        // module.
        mPhotoPlugin.addListener(mPhotoPluginListener);
        mPreviewPlugin.addListener(mPreviewPluginListener);
    }

    @Override
    protected void captureImpl(Point clickPoint){
        LogHelper.log(TAG, "captureImpl");
        if(!isServiceAvailable()) return;

        // The shot time is recorded before the request is queued, not when the picture arrives.
        mLastShotTimeMs = System.currentTimeMillis();
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // takePicture runs off the UI thread. A false result means no picture will come,
                // so the state goes back to ready here instead of waiting for the
                // sequence-completed callback.
                if( !mPhotoPlugin.takePicture() )
                    updateState(STATE_READY);
            }
        });
    }

    /**
     * A failed shot leaves the camera ready for the next one.
     */
    @Override
    protected void onCameraError(int errorCode) {
        super.onCameraError(errorCode);
        // Photo plugin state is rolled back before the module reports ready again.
        mPhotoPlugin.rollback();
        updateState(STATE_READY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning false leaves the tap unconsumed whenever the module is idle, the service is
        // unavailable or touch focus is unsupported.
        if (checkState(STATE_IDLE) || !isServiceAvailable() || !supportsTouchToFocus())
            return false;

        // Raw touch coordinates are passed on, truncated to whole pixels.
        mPreviewPlugin.focus((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public IPlugin getCapturePlugin(){
        return mPhotoPlugin;
    }

    @Override
    public int getMenuIconRes() {
        return R.drawable.ic_action_module_photo;
    }

    @Override
    public int getSubMenuIconRes() {
        return R.drawable.ic_action_default_module;
    }

    /**
     * Called on the background thread.
     */
    protected void onPictureTaken(byte[] data, int rotationDegrees, int width, int height) {
        // With a capture intent the picture is never saved to the album.
        if( mAppController.isCaptureIntent() ){
            returnPicture(data, rotationDegrees);
            return;
        }

        String camId = mCameraController.getCamId();
        // Orientation and the per-camera mirror and flip settings travel with the task, and the
        // gallery controller applies them when saving.
        GalleryController.SaveImageTask task = new GalleryController.SaveImageTask(data, width, height){
            @Override
            public void onImageSaved(Uri resultUri) {
                // A null Uri means the save failed, so no thumbnail or gallery update follows.
                if( resultUri != null )
                    onPhotoSaved(this.data, this.orientation);
            }
        };
        task.orientation = rotationDegrees;
        task.hflip = App.getSettings().getFlipH(camId);
        task.vflip = App.getSettings().getFlipV(camId);
        mAppController.getGalleryController().saveImage(task);
    }

    /**
     * The capture intent's caller gets the picture in its EXTRA_OUTPUT, else a small bitmap as
     * "data".
     */
    protected void returnPicture(byte[] data, int rotationDegrees) {
        Uri output = getActivity().getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            if( output != null ){
                // The JPEG bytes are written as captured, with no flip applied, and the stream is
                // closed before the result is sent.
                try (OutputStream out = mContext.getContentResolver().openOutputStream(output)) {
                    out.write(data);
                }
                mAppController.finishWithIntentResultCompleted();
            } else {
                // Without an output Uri, a 256-pixel upright thumbnail goes back under "data".
                Intent result = new Intent("inline-data");
                result.putExtra("data", thumbnail(data, rotationDegrees, 256));
                mAppController.finishWithIntentResultCompleted(result);
            }
        } catch (Exception e) {
            // Any failure in opening, writing or decoding finishes the request as canceled.
            LogHelper.logx(e);
            mAppController.finishWithIntentResultCanceled();
        }
    }

    /**
     * Called on the background thread: the gallery follows the album and the thumbnail shows the
     * new picture.
     */
    protected void onPhotoSaved(byte[] data, int rotationDegrees) {
        if(!isServiceAvailable()) return;

        // The observer starts lazily, on the first saved photo, if nothing has started it yet.
        if( !mAppController.getGalleryController().isGalleryObserverStarted() )
            mAppController.getGalleryController().startObservingGallery();
        EventBus.getDefault().post(new GalleryChangedEvent());

        int size = (int) getResources().getDimension(R.dimen.viewport_thumbnail_size);
        final Bitmap thumb = GraphicsHelper.addShadow(thumbnail(data, rotationDegrees, size), 12, 0, 0, Color.WHITE);
        // The bitmap is built on the background thread and only handed to the view on the UI
        // thread, which checks that the UI still exists.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!isUiAvailable()) return;
                mThumbnailView.setImageBitmap(thumb);
                switchGalleryBtn(mThumbnailView);
            }
        });
    }

    /**
     * The picture upright, at most size pixels on its longer side.
     */
    private static Bitmap thumbnail(byte[] data, int rotationDegrees, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The sample is the longer side divided by size, at least 1. For 4000x3000 and 256 that
        // gives 15; the decoder may round it down to 8, giving about 500x375.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Continuing the example, scale = 256/500 = 0.512, so the longer side becomes exactly
        // size: 256x192.
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Scaling comes before rotating, so the longer side is still size afterwards, and
        // createBitmap filters the result.
        matrix.postRotate(rotationDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
