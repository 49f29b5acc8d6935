/*
 * Drives video recording for a camera module: the shutter starts or stops the video plugin, a
 * chronometer panel shows elapsed time, and the finished recording is registered with the gallery
 * and shown as a thumbnail. Plugin listeners move the module between READY and CAPTURING. Work
 * alternates between the background handler (plugin calls, media store, thumbnail decoding) and
 * the UI handler (view changes). onPostInit wires the view, preview and video plugins together,
 * and startModule attaches the listeners. A flash button switches between OFF and TORCH and saves
 * the choice per camera id in app settings.
 */
package com.privenex.camerano.camera.modules;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.privenex.camerano.App;
import com.privenex.camerano.R;
import com.privenex.camerano.camera.CamUtil;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.CameraCapabilities.FlashMode;
import com.privenex.camerano.camera.CameraSettings;
import com.privenex.camerano.camera.plugins.IPlugin;
import com.privenex.camerano.camera.plugins.IPreviewPlugin;
import com.privenex.camerano.camera.plugins.IVideoPlugin;
import com.privenex.camerano.camera.ui.MainMenu;
import com.privenex.camerano.camera.ui.VideoMainMenu;
import com.privenex.camerano.events.GalleryChangedEvent;
import com.privenex.camerano.gallery.GalleryManager;
import com.privenex.camerano.tafQuickMenu.Action;
import com.privenex.camerano.utils.UiUtil;
import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseVideoModule  extends Module {
    public static String TAG = BaseVideoModule.class.getSimpleName();

    protected View mChronoPanel;
    protected Chronometer mChrono;
    protected ImageView mFlashMenuBtn;


    protected IVideoPlugin mVideoPlugin;

    protected IPreviewPlugin.Listener mPreviewPluginListener = new IPreviewPlugin.Listener(){
        @Override
        public void onPreviewStopped() {

        }

        @Override
        public void onPreviewStarted() {
            // A preview that restarts during a recording leaves the module in CAPTURING; in any
            // other state, a started preview makes the module READY to record.
            if(!checkState(STATE_CAPTURING))
                updateState(STATE_READY);
        }

        @Override
        public void onPreStartPreview() {

        }

        @Override
        public void onError(int what) {

        }
    };

    IVideoPlugin.Listener mVideoPluginListener = new IVideoPlugin.Listener(){


        @Override
        public void onRecordStarted() {
            LogHelper.log(TAG,"onRecordStarted");

            // CAPTURING keeps isShutterActionAllowed true but makes isCaptureAllowed false,
            // because only READY, PRECAPTURE and CAPTURE pass that check.
            updateState(STATE_CAPTURING);

        }

        @Override
        public void onRecordStopped(Uri videoUri, Size videoSize, long videoDurationMs) {
            LogHelper.log(TAG,"onRecordStopped");

            // Media store and thumbnail work runs on the background handler, so the listener
            // returns at once. The state below is set to READY without waiting for that work.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {

                    // On Android 9 and lower the recording is a plain file. It is scanned and
                    // inserted into the media store by path, and the resulting uri plus the file
                    // go to onVideoSaved. On newer versions the plugin's uri is passed through
                    // with no file.
                    if(ApiHelper.isAndroid9OrLower()) {
                        MediaScannerConnection.scanFile(mContext, new String[]{videoUri.getPath()}, null, null);
                        Uri finalUri = addToMediaStore(new File(videoUri.getPath()), videoSize, videoDurationMs);

                        onVideoSaved(finalUri, new File(videoUri.getPath()));
                    }
                    else {
                        onVideoSaved(videoUri, null);
                    }
                }
            });

            updateState(STATE_READY);


        }

        @Override
        public void onError(int what){
            super.onError(what);
        }
    };

    /**
     * Inflates the video layout and binds the chronometer and flash button. The camera view plugin
     * hosts the preview inside mPreviewContainer, and the preview plugin draws into mFocusUi. The
     * flash button stays hidden until showFlashMenu finds flash support.
     */
    protected void initView(View ui) {
        super.initView(ui);

        setModuleUi(R.layout.module_video_ui);

        setShutterImage(R.drawable.ic_action_start_recording);

        mChronoPanel = ui.findViewById(R.id.chronometer_panel);
        mChrono = ui.findViewById(R.id.chronometer);

        mCameraViewPlugin.initView(mPreviewContainer);
        mPreviewPlugin.initView(mFocusUi);

        mFlashMenuBtn = ui.findViewById(R.id.flash_menu);

        mFlashMenuBtn.setVisibility(View.GONE);
        // toggleFlash updates the controller settings before updateFlashMenuIcon reads the current
        // flash mode from them, so this order keeps the icon in step with the torch.
        mFlashMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
                updateFlashMenuIcon();
            }
        });

    }

    /**
     * Runs posted to the UI thread. On a camera without flash the button stays hidden and is not
     * added to mUiControls.
     */
    public void showFlashMenu(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                if(!mCameraController.getCamCapabilities().supportsFlash()){
                    return;
                }

                mFlashMenuBtn.setVisibility(View.VISIBLE);
                mUiControls.add(mFlashMenuBtn);
            }
        });
    }

    public void hideFlashMenu(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mFlashMenuBtn.setVisibility(View.GONE);
                mUiControls.remove(mFlashMenuBtn);
            }
        });
    }

    /**
     * Recording may start only from READY, PRECAPTURE or CAPTURE. Any other state, including
     * CAPTURING, returns false and logs the state.
     */
    @Override
    protected boolean isCaptureAllowed() {
        if ( !checkState(STATE_READY)
                && !checkState(STATE_PRECAPTURE)
                && !checkState(STATE_CAPTURE)
                ) {
            LogHelper.log(TAG, "Capture not allowed (state " + mState + ")");
            return false;
        }

        return true;
    }
    /**
     * Unlike isCaptureAllowed, this also accepts CAPTURING, so the shutter stays usable while a
     * recording runs.
     */
    @Override
    protected  boolean isShutterActionAllowed(){
        if (!checkState(STATE_READY) && !checkState(STATE_CAPTURING)) {
            LogHelper.log(TAG, "Shutter action not allowed (state " + mState + ")");
            return false;
        }

        return true;
    }
    /**
     * Service availability is checked here and again inside the posted runnable, because the
     * service can go away between posting and running on the UI thread.
     */
    @Override
    protected  void captureImpl(Point clickPoint){
        LogHelper.log(TAG,"captureImpl");

        if(!isServiceAvailable()) return ;

        getUiHandler().post(
                new Runnable() {
                    @Override
                    public void run() {

                        if(!isServiceAvailable()) return;

                        startRecording();
                    }
                }
        );
    }


    @Override
    public IPlugin getCapturePlugin(){
        return mVideoPlugin;
    }


    @Override
    protected void onInit() {
        super.onInit();
        mMainMenu = new VideoMainMenu(getActivity());
    }

    @Override
    protected boolean onMainMenuActionSelected(Action action, Action actionParent) {

        if(action.getId() == MainMenu.QMenu.ACTION_FLASH_MODE.val){

            // The actionParent value must be a FlashMode or this cast throws. The mode is saved per
            // camera id before the controller is told to apply it.
            CameraCapabilities.FlashMode flashMode = (CameraCapabilities.FlashMode) actionParent.getValue();

            LogHelper.log(TAG,"onMainMenuActionSelected"  + " setVideoFlashMode " + flashMode) ;
            App.getSettings().setVideoFlashMode(mCameraController.getCamId(), flashMode);
            mCameraController.onFlashSettingsChanged();

            return true;
        }

        return super.onMainMenuActionSelected(action, actionParent);
    }



    /**
     * The preview and video plugins get the camera view plugin, and the video plugin also gets the
     * preview plugin, before each is registered. The view plugin is registered first.
     */
    @Override
    protected void onPostInit(){
        super.onPostInit();

        registerPlugin(mCameraViewPlugin);
        mPreviewPlugin.setCameraViewPlugin(mCameraViewPlugin);
        registerPlugin(mPreviewPlugin);

        mVideoPlugin.setCameraViewPlugin(mCameraViewPlugin);
        mVideoPlugin.setPreviewPlugin(mPreviewPlugin);
        registerPlugin(mVideoPlugin);
    }


    @Override
    public int getMenuIconRes() {
        return R.drawable.ic_action_module_video;
    }

    @Override
    public int  getSubMenuIconRes() {
        return R.drawable.ic_action_default_module;
    }



    /**
     * Listeners are attached on each start. The preview listener's READY transition and the video
     * listener's state changes only take effect after this point.
     */
    protected void startModule(String camId){

        super.startModule(camId);

        mVideoPlugin.addListener(mVideoPluginListener);
        mPreviewPlugin.addListener(mPreviewPluginListener);
    }

    /**
     * The UI reset is posted to the UI thread and mirrors the end of stopRecording: the
     * chronometer is stopped and hidden, and the shutter returns to the start-recording icon.
     */
    protected void stopModule( ){

        super.stopModule();

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                removeUiControl(mChronoPanel);
                mChrono.stop();
                setShutterImage(R.drawable.ic_action_start_recording);
                setupShutterButtonBackground();
                mChronoPanel.setVisibility(View.GONE);
            }
        });
     }

    @Override
    protected void onPostSetupCamera(){
        super.onPostSetupCamera();
    }

    /**
     * Touch-to-focus is refused in IDLE, without service, or when unsupported. Otherwise the touch
     * coordinates are truncated to int and sent to the preview plugin; for example, a tap at
     * (120.7, 340.2) focuses at (120, 340).
     */
    @Override
    public boolean onSingleTapUp( MotionEvent e) {
        if (checkState(STATE_IDLE)) {
            LogHelper.log(TAG,"state prevents touch to focus");
            return false;
        }

        if (!isServiceAvailable()) {
            return false;
        }

        if(!supportsTouchToFocus())
            return false;

        int x = (int) e.getX();
        int y = (int) e.getY();
        mPreviewPlugin.focus(x, y);

        return true;
    }


    @Override
    public void onViewInitialized(){
        super.onViewInitialized();
        // Both buttons open the gallery UI when the app UI exists. Tapping the thumbnail also
        // switches back to the plain gallery button.
        mGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAppController.getAppUi() != null) {
                    mAppController.getAppUi().showGalleryUi();
                }
            }
        });
        mThumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAppController.getAppUi() != null) {
                    mAppController.getAppUi().showGalleryUi();
                }
                switchGalleryBtn(mGalleryBtn);
            }
        });

    }

    /**
     * The recording hint and stabilization are always turned on. Saved flash and focus modes are
     * applied only when the capabilities support them, while the saved video size is applied
     * unconditionally.
     */
    protected void setupCameraSettings(CameraSettings cameraSettings){

        super.setupCameraSettings(cameraSettings);

        String camId = mCameraController.getCamId();
        CameraCapabilities capabilities = mCameraController.getCamCapabilities();

        cameraSettings.setRecordingHintEnabled(true);
        cameraSettings.setVideoStabilization(true);

         if(capabilities.supports(App.getSettings().getVideoFlashMode(camId)))
            cameraSettings.setFlashMode(App.getSettings().getVideoFlashMode(camId));



        cameraSettings.setVideoSize(App.getSettings().getVideoSize(camId));

        if(capabilities.supports(App.getSettings().getVideoFocusMode(camId)))
            cameraSettings.setFocusMode(App.getSettings().getVideoFocusMode(camId));

        // Refreshes the flash icon from the settings that were just configured.
        updateFlashMenuIcon();

    }

    @Override
    protected void setupPreferences(){
        super.setupPreferences();

        String camId = mCameraController.getCamId();
        CameraCapabilities capabilities = mCameraController.getCamCapabilities();




        // Gives an UNSET video flash mode on a flash-capable camera a default: OFF when supported,
        // otherwise the first mode from the supported-mode collection.
        if(capabilities.supportsFlash() && App.getSettings().getVideoFlashMode(camId) == FlashMode.UNSET){
            if(capabilities.supports(FlashMode.OFF))
                App.getSettings().setVideoFlashMode(camId, FlashMode.OFF);
            else
                App.getSettings().setVideoFlashMode(camId, capabilities.getSupportedFlashModes().iterator().next());
        }

    }

    /**
     * Called from the background handler. Starts gallery observation if it is not running, then
     * builds a thumbnail: from the file path on Android 9 and lower, from the content uri
     * otherwise. A null bitmap deletes the entry from the gallery. Any exception is logged and
     * swallowed.
     */
    @SuppressLint("NewApi")
    public void onVideoSaved(Uri uri, File file){
        if(!isServiceAvailable()) return;

        if(mAppController != null
                && mAppController.getGalleryController() != null
        ){

            if(!mAppController.getGalleryController().isGalleryObserverStarted()){
                mAppController.getGalleryController().startObservingGallery();
                // Ask to refresh just in case
                EventBus.getDefault().post(new GalleryChangedEvent());
            }
        }

        try{
            // Requires the file on Android 9 and lower and the uri on newer versions, matching
            // what onRecordStopped supplies.
            if(file == null && ApiHelper.isAndroid9OrLower() ) return;
            if(uri == null && !ApiHelper.isAndroid9OrLower() ) return;


            Bitmap bitmap = null;
            // Both sides come from the same dimension, so the thumbnail is square;
            // createScaledBitmap does not keep the aspect ratio, so a 16:9 frame is squeezed to
            // fit.
            int width = (int )getResources().getDimension(R.dimen.viewport_thumbnail_size);
            int height = (int)getResources().getDimension(R.dimen.viewport_thumbnail_size);

            if(ApiHelper.isAndroid9OrLower()) {
                bitmap = ThumbnailUtils.createVideoThumbnail(
                        file.getPath(),
                        MediaStore.Images.Thumbnails.MICRO_KIND
                );
            }
            else{
                bitmap = mContext.getContentResolver().loadThumbnail(uri, new Size(width, height), new CancellationSignal());

            }

            if(bitmap == null){
                mAppController.getGalleryController().deleteImage(
                        new GalleryManager.GalleryEntry(uri, file.getPath(), GalleryManager.MediaType.Video)
                );
                return;
            }

            Bitmap scaledBitmap = Bitmap.createScaledBitmap( bitmap,  width, height, false);
            // createScaledBitmap may return the source bitmap itself
            if(scaledBitmap != bitmap) bitmap.recycle();
            if(scaledBitmap != null){
                // scaledBitmap is recycled right after addShadow, so only decoratedThumb is handed
                // to the UI thread.
                final Bitmap decoratedThumb = GraphicsHelper.addShadow(scaledBitmap, 12, 0, 0, Color.WHITE);
                scaledBitmap.recycle();

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the UI was torn down while the thumbnail was being
                        // built.
                        if(!isUiAvailable()) return;
                        mThumbnailView.setImageBitmap(decoratedThumb);
                        switchGalleryBtn(mThumbnailView);
                    }
                });
            }

        }
        catch (Exception e){
            LogHelper.logx(e);
        }

    }

    /**
     * The plugin start runs on the background handler. On success, the UI thread shows the
     * chronometer panel and switches the shutter to the stop icon. If startRecording returns
     * false, the module goes back to READY.
     */
    protected void startRecording() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {

                if(mVideoPlugin.startRecording()){


                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!isUiAvailable()) return;

                            // state should be capturing
                            addUiControl(mChronoPanel);
                            setShutterImage(R.drawable.ic_action_stop_recording);
                            setupShutterButtonBackground();
                            mChronoPanel.setVisibility(View.VISIBLE);
                            // Setting the base to the current elapsed realtime makes the
                            // chronometer count from 00:00.
                            mChrono.setBase(SystemClock.elapsedRealtime());
                            mChrono.start();
                        }
                    });
                }
                else{
                    updateState(STATE_READY);
                }

            }
        });
    }

    /**
     * The recorder reports a failed start (or a failure while recording) here: the recording is
     * stopped, so the module returns to READY. Posted to the background handler, behind a start
     * still running there.
     */
    @Override
    protected void onCameraError(int errorCode) {
        super.onCameraError(errorCode);
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                stopCapture();
            }
        });
    }

    /**
     * Uses the same guard as captureImpl: with no service, nothing is stopped.
     */
    protected void stopCaptureImpl(){
        LogHelper.log(TAG,"stopCaptureImpl");

        if(!isServiceAvailable()) return ;

        stopRecording();
    }

    /**
     * The plugin stops on the background handler. The UI thread then restores the idle controls,
     * shows the gallery spinner and sets READY, and skips all of this if the UI is gone.
     */
    protected void stopRecording() {

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoPlugin.stopRecording();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isUiAvailable()) return;

                        removeUiControl(mChronoPanel);
                        mChrono.stop();
                        setShutterImage(R.drawable.ic_action_start_recording);
                        setupShutterButtonBackground();
                        mChronoPanel.setVisibility(View.GONE);

                        showGallerySpinner();
                        updateState(STATE_READY);
                    }
                });

             }
        });



    }

    /**
     * Treats every mode other than OFF as on: OFF becomes TORCH, and any other mode becomes OFF.
     * The saved setting, the controller settings and the torch are updated together.
     */
    void toggleFlash() {
        FlashMode flashMode = App.getSettings().getVideoFlashMode(mCamId);
        if(flashMode == FlashMode.OFF){
            App.getSettings().setVideoFlashMode(mCamId, FlashMode.TORCH);
            mCameraController.getSettings().setFlashMode(FlashMode.TORCH);
            mCameraController.getCamera().toggleTorch(true);

        }
        else{
            App.getSettings().setVideoFlashMode(mCamId, FlashMode.OFF);
            mCameraController.getSettings().setFlashMode(FlashMode.OFF);
            mCameraController.getCamera().toggleTorch(false);
        }
    }


    /**
     * The icon reflects the controller's current flash mode, not the saved setting; any mode other
     * than OFF shows the flash-on icon.
     */
    void updateFlashMenuIcon(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Drawable icon = null;
                if (mCameraController.getSettings().getCurrentFlashMode() == FlashMode.OFF)
                    icon = UiUtil.addShadow(mContext, R.drawable.ic_action_flash_off);
                else
                    icon = UiUtil.addShadow(mContext, R.drawable.ic_action_flash_on);

                ViewHelper.setBackground(mContext, mFlashMenuBtn, R.drawable.camera_btn_selector);
                mFlashMenuBtn.setImageDrawable(icon);
            }
        });
    }

    /**
     * When CamUtil reports that dimensions need swapping, width and height are exchanged before
     * insertion; for example, 1920x1080 is stored as 1080x1920.
     */
    private Uri addToMediaStore(File videoFile, Size videoSize, long durationMs) {
        LogHelper.log("addToMediaStore");

        CameraCapabilities capabilities = mCameraController.getCamCapabilities();

        if(CamUtil.needSwapDimensions(capabilities)){
            videoSize = new Size(videoSize.getHeight(), videoSize.getWidth());
        }
        return mAppController.getGalleryController().addVideoFileToMediaStore(videoFile, videoSize.getWidth(), videoSize.getHeight(), durationMs);

    }

    private Size choosePreviewSizeForRecord(Size cameraVideoSize) {
        CameraCapabilities capabilities =  mCameraController.getCamCapabilities();
        List<Size> sizes = capabilities.getSupportedPreviewSizes();

        List<Size> candidateList = new ArrayList<Size>();

        double ratio =  (double )(cameraVideoSize.getHeight())/ (double )( cameraVideoSize.getWidth());

        int sizeToCompareWidth = cameraVideoSize.getWidth();
        int sizeToCompareHeight = cameraVideoSize.getHeight();
        if(CamUtil.needSwapDimensions(capabilities)  ){
            ratio = (double  )(cameraVideoSize.getWidth()) / ( double )(cameraVideoSize.getHeight());
            sizeToCompareWidth = cameraVideoSize.getHeight();
            sizeToCompareHeight = cameraVideoSize.getWidth();
        }

        for(Size size :  sizes){
            if(size.getHeight() == (size.getWidth() * ratio)){
             if(size.getWidth() >= sizeToCompareWidth && size.getHeight() >= sizeToCompareHeight )
                    candidateList.add(size);
            }
        }

        Size ret = null;
        if(candidateList.size() > 0){
            ret = Collections.min(candidateList, new CamUtil.CompareSizesByArea());

        }
        else {
            LogHelper.log(TAG, "Couldn't find any suitable preview size");
        }

        return ret;
    }


}
