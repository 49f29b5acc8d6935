/*
 * Wraps CameraX's ProcessCameraProvider so a camera chosen by id can be opened, bound to an
 * activity's lifecycle with a preview and a capture use case, and driven for torch, zoom and
 * focus. open() adds a listener to the provider future. When that future completes on the main
 * executor, fetchCameraProvider stores the provider, marks the wrapper open and notifies the
 * weakly held CameraXListener. startCamera needs that provider and records the camera, preview,
 * view and capture use case, which updateCamera, focusing, zoom and applySettings later depend on.
 * Most camera work is posted to the main executor, so these fields are mostly written on that
 * thread.
 */
package com.privenex.camerano.camerax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.CameraSettings;
import com.privenex.camerano.camera.ICameraWrapper;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class CameraXWrapper implements ICameraWrapper {
    public static String TAG = "CameraXWrapper";

    /**
     * Set to true once the provider is obtained; close() clears it only after unbindAll succeeds.
     */
    Context mContext;
    ProcessCameraProvider mCameraProvider;
    private Camera mCamera;
    private CameraSelector mCameraSelector;
    Preview mPreview;
    PreviewView mPreviewView;
    UseCase mCaptureUseCase;
    private ListenableFuture<ProcessCameraProvider> mCameraProviderFuture;

    Executor mExecutor;
    /**
     * Held weakly; applySettings dereferences it with get() to read the current CameraSettings.
     */
    protected WeakReference<AppController> mAppControllerPtr;
    private String mCamId;
    private boolean mIsPreviewRunning = false;
    private WeakReference<CameraXListener> mCameraXListenerPtr;

    boolean mCameraOpen = false;
    /**
     * Becomes true only after a successful bind in startCamera; applySettings does nothing until
     * then.
     */
    boolean mCameraStarted = false;

    Handler mHandler;
    /**
     * The provider future is requested here but completes asynchronously. The executor is the
     * main-thread executor, so every callback posted through it runs on the UI thread.
     */
    public CameraXWrapper(AppController appController) {

        mContext = appController.getContext();
        mAppControllerPtr = new WeakReference<>(appController);
        mHandler = new Handler(appController.getBackgroundThread().getLooper());
        mCameraProviderFuture = ProcessCameraProvider.getInstance(mContext);
        mExecutor = ContextCompat.getMainExecutor(mContext);

    }

    /**
     * Static entry point that only delegates to the private fetchCameraProvider.
     */
    public static void fetchCameraProviderFor(CameraXWrapper cameraXWrapper) {
        cameraXWrapper.fetchCameraProvider();
    }

    /**
     * When called from the listener added in open(), the future is already complete and get()
     * returns at once. If it fails, mCameraProvider stays null, the wrapper is never marked open
     * and the listener is told of the error.
     */
    private void fetchCameraProvider() {
        try {
            mCameraProvider = mCameraProviderFuture.get();
            onCameraProviderAvailable();
        } catch (ExecutionException | InterruptedException e) {
            LogHelper.logx(TAG, e);
            notifyOnCameraXError();
        }
    }

    @SuppressLint("RestrictedApi")
    public void applySettings() {
        LogHelper.log(TAG, "applySettings");
        if (!mCameraStarted) return;

        CameraSettings settings = mAppControllerPtr.get().getCameraController().getSettings();

        mCamera.getCameraControl().enableTorch(
                settings.getCurrentFlashMode()== CameraCapabilities.FlashMode.TORCH
        );

        ZoomState zoomState = mCamera.getCameraInfo().getZoomState().getValue();
        float ratio = zoomState.getMinZoomRatio() + (zoomState.getMaxZoomRatio() - zoomState.getMinZoomRatio()) * settings.getCurrentZoomRatio();

        mCamera.getCameraControl().setZoomRatio(ratio);



    }


    @Override
    public void close() {
        LogHelper.log(TAG, "close");

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mCameraProvider.unbindAll();
                    mCameraStarted =false;
                    mCameraOpen = false;
                } catch (Exception e) {
                    LogHelper.logx(TAG, e);
                }
            }
        });


    }

    public Executor getExecutor() {
        return mExecutor;
    }

    public Camera getRawCamera() {
        return mCamera;
    }

    @Override
    public boolean isOpen() {
        return mCameraOpen;
    }

    /**
     * Does nothing when no listener was registered or the listener has already been
     * garbage-collected.
     */
    void notifyOnCameraXError() {
        if (mCameraXListenerPtr!=null) {
            CameraXListener listener = mCameraXListenerPtr.get();
            if (listener != null) {
                listener.onCameraXError();
            }
        }
    }

    void notifyOnCameraXOpened() {
        if (mCameraXListenerPtr!=null) {
            CameraXListener listener = mCameraXListenerPtr.get();
            if (listener != null) {
                listener.onCameraXOpened();
            }
        }
    }

    /**
     * Reached only after the provider future returned successfully, so isOpen() implies
     * mCameraProvider is set.
     */
    void onCameraProviderAvailable() {
        LogHelper.log(TAG, "onCameraProviderAvailable");


        mCameraOpen = true;
        notifyOnCameraXOpened();


    }

    @Override
    public void open(String id, CameraWrapperListener listener) {

    }
    @Override
    public void open(String id) {

    }

    /**
     * The listener is held weakly, so the caller must keep its own reference or notifications are
     * dropped. The id is kept for building the camera selector in startCamera and updateCamera.
     * The future listener runs on the main executor once the provider future completes, or soon
     * after if it has already completed.
     */
    public void open(String id, CameraXListener listener) {
        mCameraXListenerPtr = new WeakReference<>(listener);
        mCamId = id;
        try {

            mCameraProviderFuture.addListener(
                    new Runnable() {
                        @Override
                        public void run() {
                            fetchCameraProvider();
                        }
                    },
                    mExecutor
            );

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * The activity state is checked here and again inside the posted task, because the activity
     * can finish in the meantime. unbindAll runs first so only the given preview and capture use
     * case stay bound. The fields are stored only after bindToLifecycle succeeds, and
     * applySettings then reapplies torch and zoom. Any exception, including a provider that is
     * still null, is logged and reported through onCameraXError.
     */
    public void startCamera(final Activity activity,
                            final Preview preview,
                            final PreviewView previewView,
                            final UseCase captureUseCase) {

        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }


            mExecutor.execute(new Runnable() {
                @Override
                public void  run() {
                    try {
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        mCameraProvider.unbindAll();

                        // Binding is skipped when the lifecycle has already reached DESTROYED.
                        if (activity != null && ((LifecycleOwner) activity).getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {

                            mCameraSelector = CamXUtil.getCameraSelectorForId(mCamId);
                            // The cast requires the activity to be a LifecycleOwner. A failure is
                            // caught below and reported to the listener.
                            mCamera = mCameraProvider.bindToLifecycle((LifecycleOwner) activity,
                                    mCameraSelector, preview, captureUseCase);


                            // Connects preview frames to the view's surface only after binding has
                            // produced the camera.
                            preview.setSurfaceProvider(previewView.getSurfaceProvider());

                            mCameraStarted = true;
                            mCaptureUseCase = captureUseCase;
                            mPreview = preview;
                            mPreviewView = previewView;


                            applySettings();

                        }

                    } catch (Exception e) {
                        LogHelper.logx(e);
                        notifyOnCameraXError();
                    }
                }
            });


    }

    /**
     * x and y are view coordinates in mPreviewView. Any running focus is cancelled first, and the
     * new one auto-cancels after 5 seconds. The callback runs on the main executor when the focus
     * future completes, whether it succeeds or fails. This needs startCamera to have set mCamera
     * and mPreviewView.
     */
    public void startFocusing(int x , int y, final Runnable callback){

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                mCamera.getCameraControl().cancelFocusAndMetering();

                final MeteringPoint point = mPreviewView.getMeteringPointFactory().createPoint(x, y);

                FocusMeteringAction action = new FocusMeteringAction.Builder(point).setAutoCancelDuration(5L, TimeUnit.SECONDS).build();

                ListenableFuture future = mCamera.getCameraControl().startFocusAndMetering(action);
                future.addListener(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                    }
                }, mExecutor);

            }
        });
    }

    /**
     * Focuses on the centre of the preview view. For example, a 1080x1920 view gives the point
     * (540, 960). Otherwise it behaves like the tap variant.
     */
    public void startFocusing(final Runnable callback){
        LogHelper.log(TAG, "startFocusing");


        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                mCamera.getCameraControl().cancelFocusAndMetering();

                final MeteringPoint point = mPreviewView.getMeteringPointFactory().createPoint(
                        mPreviewView.getWidth() / 2,
                        mPreviewView.getHeight() / 2
                );

                FocusMeteringAction action = new FocusMeteringAction.Builder(point).setAutoCancelDuration(5L, TimeUnit.SECONDS).build();

                ListenableFuture future = mCamera.getCameraControl().startFocusAndMetering(action);
                future.addListener(new Runnable() {
                    @Override
                    public void run() {
                        callback.run();
                    }
                }, mExecutor);

            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public void toggleTorch(final boolean toggle) {

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                mCamera.getCameraControl().enableTorch(toggle);
            }
        });

    }

    /**
     * Rebinds only the use cases that differ from the current ones, using equals. A null argument
     * keeps the current use case. Both new binds both, only one new binds that one, and neither
     * new binds nothing but still reapplies settings. The camera id and mPreviewView from
     * startCamera are reused, so startCamera must have run first.
     */
    public void updateCamera(final Activity activity,
                             final Preview preview,
                             final UseCase captureUseCase) {
        LogHelper.log(TAG, "updateCamera");
        if (activity.isDestroyed() || activity.isFinishing()) return;

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }

                    mCameraSelector = CamXUtil.getCameraSelectorForId(mCamId);
                    Preview newPreview = null ;
                    
                    // The old preview is unbound and the field is replaced before binding. If the
                    // bind below fails, mPreview already refers to the new one.
                    if (preview!=null && !preview.equals(mPreview)){
                        mCameraProvider.unbind(mPreview);
                        newPreview = preview;
                        mPreview = newPreview;
                    }
                    
                    UseCase newCaptureUseCase = null;
                    if (captureUseCase!=null && !captureUseCase.equals(mCaptureUseCase)){
                        mCameraProvider.unbind(mCaptureUseCase);
                        newCaptureUseCase = captureUseCase;
                        mCaptureUseCase = newCaptureUseCase;
                        LogHelper.log(TAG, "newCaptureUseCase "+newCaptureUseCase);
                    }


               try {
                    if(newPreview!=null){
                        if (newCaptureUseCase!=null){

                            mCamera = mCameraProvider.bindToLifecycle(
                                (LifecycleOwner) activity,
                                mCameraSelector,
                                    newPreview,
                                    newCaptureUseCase
                            );
                        }
                        else {

                            mCamera = mCameraProvider.bindToLifecycle(
                                (LifecycleOwner) activity,
                                    mCameraSelector,
                                    newPreview
                            );
                        }

                        // Only a newly bound preview needs to be connected to the existing view's
                        // surface.
                        newPreview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

                    }
                    else {
                        if (newCaptureUseCase!=null) {

                            mCamera = mCameraProvider.bindToLifecycle(
                                (LifecycleOwner) activity,
                                    mCameraSelector,
                                    newCaptureUseCase
                            );
                        }

                    }

                   applySettings();



                } catch (Exception e) {
                    LogHelper.logx(e);
                    // As in startCamera, a failed rebind here is reported to the listener.
                    notifyOnCameraXError();
                }
            }
        });


    }

    /**
     * Uses the same linear mapping as applySettings but has no mCameraStarted check. For example,
     * 0.25 on a 1.0–5.0 range gives 1.0 + 4.0 * 0.25 = 2.0.
     */
    public void updateZoom(final float ratio) {

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZoomState zoomState = mCamera.getCameraInfo().getZoomState().getValue();
                float newRatio = zoomState.getMinZoomRatio() + (zoomState.getMaxZoomRatio() - zoomState.getMinZoomRatio()) * ratio;

                mCamera.getCameraControl().setZoomRatio(newRatio);
            }
        });
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it needs.
     */
    static class CameraXListener {
        public void onCameraXClosed() {
        }
        public void onCameraXOpened() {
        }
        public void onCameraXError() {
        }
    }
}
