/*
 * Base camera screen as a Fragment: it binds the shared layout, runs shutter, timer, zoom, menus,
 * the settings dialog and an ad panel, and connects them to an ICameraController and a set of
 * plugins. onCreate calls init, which builds the handlers and view lists and runs the onInit and
 * onPostInit hooks; those hooks must supply the controller, the menus and the camera view plugin
 * before init registers the controller listener and sets up every plugin. onResume checks
 * permissions and calls startModule, and controller callbacks then drive setupCameraParams and
 * onPostSetupCamera, which shows the controls. onPause calls stopModule, and a camera switch stops
 * and restarts the module on the background thread. mState gates capture, mUiControls is hidden
 * and shown as one group, mRotatableViews follows device rotation, and mIsModuleStarted is read
 * from both the UI and background threads.
 */
package com.privenex.camerano.camera.modules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.Constants;
import com.privenex.camerano.R;
import com.privenex.camerano.ad.AdHelper;
import com.privenex.camerano.camera.CamUtil;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.CameraSettings;
import com.privenex.camerano.camera.CameraUi;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.camera.VideoUtil;
import com.privenex.camerano.camera.plugins.ICameraViewPlugin;
import com.privenex.camerano.camera.plugins.IPlugin;
import com.privenex.camerano.camera.plugins.IPreviewPlugin;
import com.privenex.camerano.camera.ui.CameraMenu;
import com.privenex.camerano.camera.ui.CameraOverlay;
import com.privenex.camerano.camera.ui.FocusOverlay;
import com.privenex.camerano.camera.ui.GraphicOverlay;
import com.privenex.camerano.camera.ui.GridLines;
import com.privenex.camerano.camera.ui.ICameraViewPort;
import com.privenex.camerano.camera.ui.IViewPort;
import com.privenex.camerano.camera.ui.MainMenu;
import com.privenex.camerano.camera.ui.ModuleMenu;
import com.privenex.camerano.events.GalleryChangedEvent;
import com.privenex.camerano.permission.EasyPermissions;
import com.privenex.camerano.permission.PermissionCallbacks;
import com.privenex.camerano.permission.PermissionUtil;
import com.privenex.camerano.prefs.GridModeValues;
import com.privenex.camerano.prefs.SettingsDialog;
import com.privenex.camerano.prefs.VolumeButtonsActivatorValues;
import com.privenex.camerano.tafQuickMenu.Action;
import com.privenex.camerano.tafQuickMenu.MenuManager;
import com.privenex.camerano.ui.AboutActivity;
import com.privenex.camerano.ui.AppUi;
import com.privenex.camerano.ui.CustomVerticalSeekBar;
import com.privenex.camerano.utils.FeatureUtil;
import com.privenex.camerano.utils.OnGestureTouchListener;
import com.privenex.camerano.utils.UiUtil;
import com.privenex.camerano.utils.Util;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsViewer;
import com.privenex.taflib.helpers.AnimHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as its own volume-key listener through onKey. Its scale callbacks decline every
 * pinch, because onScaleBegin returns false.
 */
public class Module extends Fragment implements IModule, View.OnKeyListener, CameraUi, ScaleGestureDetector.OnScaleGestureListener {
    public static String TAG = Module.class.getSimpleName();

    /**
     * Capture state codes read through checkState and written through updateState. capture is
     * allowed only from READY or PRECAPTURE. In the shown base class, READY is set only when a
     * throttled shot cancels a pending PRECAPTURE, so other code has to move the module to READY
     * before a first shot can be taken.
     */
    protected static int STATE_IDLE = 0;
    protected static int STATE_BUSY = 1;
    protected static int STATE_CAPTURE = 2;
    protected static int STATE_PRECAPTURE = 3;
    protected static int STATE_READY = 4;
    protected static int STATE_STOP_CAPTURE = 5;
    protected static int STATE_CAPTURING = 6;

    /**
     * Minimum gap in milliseconds between shots; checkCaptureThrottle needs strictly more than
     * this since mLastShotTimeMs.
     */
    protected static final long CAPTURE_THROTTLE = 1000;

    protected AppController mAppController;
    protected ViewGroup mRootView;
    protected ImageView mShutterBtn;
    protected ImageView mMenuBtn;
    protected ImageView mGalleryBtn;
    protected View mFreezeOverlay;
    protected ImageView mThumbnailView;
    protected CameraOverlay mCameraOverlay;
    protected GraphicOverlay mPreviewOverlay;
    protected TextView mZoomMinusView;
    protected ViewGroup mCameraViewPortRoot;
    protected CustomVerticalSeekBar mZoomSlider;
    protected FocusOverlay mFocusUi;
    protected ImageView mModuleMenuBtn;
    protected ViewGroup mModuleContent;
    protected View mModuleUi;
    protected GridLines mGridOverlay;
    protected RelativeLayout mBottomControlPanel;
    protected LinearLayout mZoomPanel;
    protected ViewGroup mTopControlPanel;
    /**
     * Latest value passed to onUiVisibilityChanged; setupMenu and onUiChanging use it to decide
     * whether menus and controls should be on screen.
     */
    protected boolean mIsUiVisible;
    protected ProgressBar mGallerySpinner;
    /**
     * Views that hideUiControls and showUiControls toggle together. initView rebuilds it, and
     * later code adds or removes the zoom panel, the camera toggle, the ad content and whichever
     * gallery view is active.
     */
    protected List<View> mUiControls;

    private RequestManager mGlide;

    /**
     * Volatile because the camera-toggle runnable reads and writes it on the background thread,
     * the ad listener reads it, and the lifecycle methods write it on the UI thread.
     */
    protected volatile boolean mIsModuleStarted;
    protected boolean mMainPermissionDenied;
    /**
     * Built in init and handed to EasyPermissions in onRequestPermissionsResult and to
     * requestMainPermissions in onResume.
     */
    protected PermissionCallbacks mMainPermissionCallbacks;

    protected ICameraController mCameraController;
    protected Point mSubModuleMenuPos;
    /**
     * Drawable id for the shutter icon; 0 means none, and setupShutterButtonBackground then leaves
     * the button as it is.
     */
    protected int mShutterImageRes;

    protected ImageView mSettingsBtn;
    protected ImageView mCameraToggleBtn;

    protected Handler mUiHandler;
    protected Handler mBackgroundHandler;
    protected ICameraViewPlugin mCameraViewPlugin;
    protected IPreviewPlugin mPreviewPlugin;
    protected ModuleMenu mModuleMenu;
    protected MainMenu mMainMenu;
    /**
     * One of the STATE_* codes; starts as IDLE after init.
     */
    protected int mState;
    protected Context mContext;
    protected OrientationListenerImpl mOrientationListener;
    /**
     * Views turned to follow device rotation: the UI controls, the thumbnail and, once setupMenu
     * finds more than one camera, the camera toggle.
     */
    protected List<View> mRotatableViews;
    protected PreviewTouchGestureListener mPreviewTouchGestureListener;

    /**
     * Time of the last shot used by the throttle. The base class sets it only in init, so any shot
     * in the first second after creation is throttled.
     */
    protected long mLastShotTimeMs;
    protected SettingsDialog mSettingsDialog;

    SettingsDialog.Listener mSettingsDialogListener = new SettingsDialog.Listener() {
        @Override
        public void onRequireRestart() {
        }
    };

    /**
     * All registered plugins; registerPlugin adds through addUnique, so registering the same
     * plugin twice keeps one entry.
     */
    protected WeakArrayList<IPlugin> mPlugins;

    protected FrameLayout mPreviewContainer;

    protected ImageView mAdsIcon;
    protected TextView mAdsText;
    protected View mAdsPanel;
    AdsViewer mAdViewer;
    private AdHelper mAdHelper;
    /**
     * Holds this fragment only through a WeakReference and drops ad events once the fragment is
     * gone.
     */
    AdClientListener mAdClientListener = new AdClientListener(this);
    protected View mActiveGalleryBtn;
    /**
     * Screen orientation angle read in startModule; the rotation helpers combine it with the
     * device rotation to turn views.
     */
    protected int mScreenOrientationAngle;
    protected int mCurrentViewsOrientation = INITIAL_VIEWS_ORIENTATION;
    protected static final int INITIAL_VIEWS_ORIENTATION = 0;

    public Module() {


    }

    public static Module newInstance() {
        return new Module();
    }


    /**
     * Must run after mContext is set, which onCreate does. mAppController is read before
     * startBackgroundThread because the background handler uses its thread.
     */
    protected void init() {
        mGlide = Glide.with(this.mContext);

        mIsModuleStarted = false;
        mMainPermissionDenied = false;
        mAppController = (AppController) getActivity();
        startBackgroundThread();

        mPlugins = new WeakArrayList<>();
        mUiHandler = new Handler();
        mModuleMenu = new ModuleMenu(getActivity());
        mOrientationListener = new OrientationListenerImpl();
        mRotatableViews = new ArrayList<>();
        mUiControls = new ArrayList<>();

        // Starting the throttle clock here means capture refuses shots until more than
        // CAPTURE_THROTTLE ms after creation.
        mLastShotTimeMs = System.currentTimeMillis();
        mSettingsDialog = new SettingsDialog();
        mPreviewTouchGestureListener = new PreviewTouchGestureListener(mContext);

        // Rationale text shown when the main permissions are requested; the callbacks tie it to
        // MAIN_PERMISSIONS and their request code.
        String rationale = mContext.getResources().getString(R.string.permission_main_request);
        mMainPermissionCallbacks = new PermissionCallbacks(this, PermissionUtil.MAIN_PERMISSIONS,
                Constants.RequestCodes.MAIN_PERMISSIONS, rationale);

        // The subclass hooks run here; mCameraController must be non-null once they return,
        // because the next lines call it.
        onInit();
        onPostInit();
        mCameraController.addListener(mCameraControllerListener);

        // The controller is set up before plugins are registered with it. Each plugin is
        // registered first, and only afterwards does any plugin's setup run, so every setup sees
        // all plugins already registered.
        mCameraController.setup(this.mAppController);
        for (IPlugin plugin : mPlugins) {
            mCameraController.registerPlugin(plugin);
        }

        for (IPlugin plugin : mPlugins) {
            plugin.setup(mAppController, this);
        }

        // Zoom is reset to 0 for each new instance; setupCameraSettings later copies this stored
        // zoom into the camera settings.
        App.getSettings().setZoom(0);

        // IDLE until startModule moves the module to BUSY.
        updateState(STATE_IDLE);

    }

    protected void onInit() {
    }

    protected void onPostInit() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext has to be set before init, because init builds Glide, the gesture listener and
        // the permission rationale from it.
        mContext = getActivity();

        init();
    }

    /**
     * Binds the shared layout from a root view. It needs the lists created in init, so it only
     * works after onCreate; mMainMenu is used inside click handlers rather than here.
     */
    protected void initView(View rootView) {


        mRootView = rootView.findViewById(R.id.root);
        this.mShutterBtn = rootView.findViewById(R.id.shutter_btn);
        mMenuBtn = rootView.findViewById(R.id.iv_menu);
        mGalleryBtn = rootView.findViewById(R.id.iv_gallery);
        mCameraOverlay = rootView.findViewById(R.id.camera_overlay);
        mThumbnailView = rootView.findViewById(R.id.iv_thumbnail);
        mPreviewContainer = rootView.findViewById(R.id.preview_container);
        mZoomMinusView = rootView.findViewById(R.id.zoom_minus);
        mFocusUi = rootView.findViewById(R.id.focus_overlay);
        mSettingsBtn = rootView.findViewById(R.id.iv_settings);
        mCameraToggleBtn = rootView.findViewById(R.id.iv_cameraToggle);
        mModuleMenuBtn = rootView.findViewById(R.id.module_menu);
        mPreviewOverlay = rootView.findViewById(R.id.preview_overlay);
        mModuleContent = rootView.findViewById(R.id.module_content);
        mGridOverlay = rootView.findViewById(R.id.grid_overlay);
        mBottomControlPanel = rootView.findViewById(R.id.bottom_control_panel);
        mCameraViewPortRoot =  rootView.findViewById(R.id.camera_viewport);
        mGallerySpinner =  rootView.findViewById(R.id.gallery_spinner);


        // Both lists are cleared first so a second call with a new view does not keep views from
        // the old layout. The rotatable list is the control list plus the thumbnail.
        mUiControls.clear();
        mUiControls.add(mShutterBtn);
        mUiControls.add(mMenuBtn);
        mUiControls.add(mModuleMenuBtn);
        mUiControls.add(mGalleryBtn);
        mUiControls.add(mZoomMinusView);
        mUiControls.add(mSettingsBtn);

        mRotatableViews.clear();
        mRotatableViews.addAll(mUiControls);
        mRotatableViews.add(mThumbnailView);
        
        mCurrentViewsOrientation = INITIAL_VIEWS_ORIENTATION;

        ViewHelper.enableSoftwareLayer(mGalleryBtn);

        setupExpandingMenus();

        // Both gallery entry points open the latest image; the thumbnail additionally switches the
        // active gallery view back to the plain gallery button.
        mGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppController.getGalleryController().showLatestImage(getActivity());
            }
        });

        mThumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppController.getGalleryController().showLatestImage(getActivity());
                switchGalleryBtn(mGalleryBtn);
            }
        });

        mSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh dismiss listener is set on every click. On dismiss it restores the
                // controls, pushes the changed settings to the controller and, if the ad client is
                // ready with ads and none is showing, shows one.
                mSettingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isServiceAvailable()) return;

                        showUiControls();
                        onSettingsChanged();
                        if (mAdHelper != null && mAdHelper.client().isReady() && mAdHelper.client().areAdsAvailable() && !mAdViewer.isShowing()) {
                            showAds();
                        }
                    }
                });
                // Controls are hidden before the checks below. A click that returns early
                // therefore leaves them hidden until the open dialog dismisses and restores them.
                hideUiControls();

                boolean isSettingsShowing = (mSettingsDialog.getDialog() != null && mSettingsDialog.getDialog().isShowing());

                if (!isUiAvailable() || isSettingsShowing || mSettingsDialog.isVisible() || mSettingsDialog.isAdded())
                    return;

                // Any leftover fragment with the dialog's tag is removed, and pending transactions
                // are executed so that removal finishes before show. Executing again after show
                // attaches the dialog at once; any exception is only logged.
                try {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    FragmentManager fm = activity.getSupportFragmentManager();
                    final Fragment prev = fm.findFragmentByTag(SettingsDialog.TAG);
                    if (prev != null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(prev).commit();
                    }
                    fm.executePendingTransactions();
                    mSettingsDialog.show(fm, SettingsDialog.TAG);
                    fm.executePendingTransactions();
                } catch (Exception e) {
                    LogHelper.logx(e);
                }

            }
        });

        mCameraToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The module goes to BUSY and both menus are released on the UI thread. The next
                // camera id is read here, and the stop and restart run later on the background
                // thread.
                prepareUiForCameraSwitch();

                final String newId = mCameraController.getNextCamId();

                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A pause before this ran has stopped the module; it starts again on resume.
                        if (!mIsModuleStarted) return;
                        stopModule();
                        startModule(newId);
                    }
                });
            }
        });

        // Each top button gets its icon with a shadow added and the shared camera button selector
        // as background.
        Drawable drawable = UiUtil.addShadow(mContext, R.drawable.ic_action_menu);
        ViewHelper.setBackground(mContext,mMenuBtn,R.drawable.camera_btn_selector);
        mMenuBtn.setImageDrawable(drawable);
        updateModuleMenuBtn();


        drawable = UiUtil.addShadow(mContext, R.drawable.ic_action_image);
        ViewHelper.setBackground(mContext,mGalleryBtn,R.drawable.camera_btn_selector);
        mGalleryBtn.setImageDrawable(drawable);

        drawable = UiUtil.addShadow(mContext, R.drawable.ic_action_app_settings);
        ViewHelper.setBackground(mContext,mSettingsBtn,R.drawable.camera_btn_selector);
        mSettingsBtn.setImageDrawable(drawable);

        drawable = UiUtil.addShadow(mContext, R.drawable.ic_action_switch_camera);
        ViewHelper.setBackground(mContext,mCameraToggleBtn,R.drawable.camera_btn_selector);
        mCameraToggleBtn.setImageDrawable(drawable);

        // Shutter, zoom and grid are set up before onViewInitialized, so plugins are notified only
        // after every shared view is bound.
        setupShutterButton();
        setupZoomUi(rootView);
        setupGrid();
        onViewInitialized();
    }

    /**
     * The main menu keeps the first position computed for it, while the module menu recomputes its
     * position from its button on every open. A second tap on either button closes its menu.
     */
    protected void setupExpandingMenus() {
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mMainMenu.isOpen()) {
                    if (!mMainMenu.hasDisplayPos()) {
                        mMainMenu.setPosForView(mMenuBtn);
                    }
                    mMainMenu.showAtPos();
                }
                else{
                    mMainMenu.close();
                }

            }
        });

        mModuleMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.log(TAG,"mModuleMenuBtn onClick");
                LogHelper.log(TAG,"mModuleMenuBtn isOpen()" + mModuleMenu.isOpen());
                if(!mModuleMenu.isOpen()) {
                    mModuleMenu.setPosForView(mModuleMenuBtn);
                    mModuleMenu.showAtPos();
                }
                else{
                    mModuleMenu.close();
                }

            }
        });
    }


    /**
     * The handler runs on the app controller's background thread looper, so every
     * mBackgroundHandler post from this module shares that one thread.
     */
    private void startBackgroundThread() {
        mBackgroundHandler = new Handler(mAppController.getBackgroundThread().getLooper());
    }

    /**
     * Needs mAdHelper, which onStart creates just before calling this. The ad content joins
     * mUiControls, so it hides and shows with the other controls.
     */
    protected void setupAds(View view) {
        LogHelper.log(TAG,"setupAds");

        mAdViewer = new AdsViewer(mContext, mAdHelper.client());
        ViewGroup adContainer = view.findViewById(R.id.ad_container);
        ViewGroup adContent = view.findViewById(R.id.ad_content);
        mAdViewer.setAdContainer(adContainer);
        mAdViewer.setAdContent(adContent);
        mAdViewer.hide();
        mUiControls.add(mAdViewer.getAdContent());
    }


    /**
     * Called by the controller listener once per CameraSettings. Preferences, camera settings and
     * menus are filled in on the calling thread, and the view work is posted to the UI thread. An
     * exception is logged and swallowed, so the steps after the failing one are skipped for that
     * settings object.
     */
    protected void setupCameraParams(CameraSettings settings) {
        LogHelper.log(TAG,"setupCameraParams");

        try {

            setupPreferences();
            setupCameraSettings(settings);
            setupMenu();

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isUiAvailable()) return;

                    // The zoom panel becomes visible and joins the controls only when the camera
                    // reports the ZOOM feature; resizing waits for this post so the container has
                    // its laid-out size.
                    if (mCameraController.getCamCapabilities().supports(CameraCapabilities.Feature.ZOOM)) {
                        mZoomPanel.setVisibility(View.VISIBLE);
                        if (!mUiControls.contains(mZoomPanel)) mUiControls.add(mZoomPanel);
                    }
                    resizeCameraPreview();
                }
            });
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Repairs the stored per-camera preferences. A size that was never set, or is no longer in the
     * supported list, is replaced by the default. Modes are filled in only while UNSET and only
     * when the camera reports support for that kind. For example, a camera with AUTO and
     * CONTINUOUS_VIDEO but an unset video focus mode gets AUTO, because AUTO is tried first for
     * video.
     */
    protected void setupPreferences() {

        String camId = mCameraController.getCamId();
        final CameraCapabilities capabilities = mCameraController.getCamCapabilities();

        if (!App.getSettings().isPictureSizeSet(camId)
                || !capabilities.getSupportedPhotoSizes().contains(App.getSettings().getPictureSize(camId))) {
            App.getSettings().setPictureSize(camId, CamUtil.getDefaultPictureSize(capabilities));
        }

        if (!App.getSettings().isPreviewSizeSet(camId)
                || !capabilities.getSupportedPreviewSizes().contains(App.getSettings().getPreviewSize(camId))) {
            // The default preview size is picked with the camera view's current width and height
            // as the target.
            Size previewSize = new Size(mCameraViewPlugin.getCameraView().getWidth(), mCameraViewPlugin.getCameraView().getHeight());
            App.getSettings().setPreviewSize(camId, CamUtil.getDefaultPreviewSize(capabilities, previewSize));
        }

        if (!App.getSettings().isVideoSizeSet(camId)
                || !capabilities.getSupportedVideoSizes().contains(App.getSettings().getVideoSize(camId))) {
            App.getSettings().setVideoSize(camId, VideoUtil.getDefaultVideoSize(capabilities));
        }

        // Photo focus preference order: CONTINUOUS_PICTURE, then AUTO, then MACRO, then the first
        // supported mode.
        if (capabilities.supportsFocus() && App.getSettings().getFocusMode(camId) == CameraCapabilities.FocusMode.UNSET) {
            if (capabilities.supports(CameraCapabilities.FocusMode.CONTINUOUS_PICTURE)) {
                App.getSettings().setFocusMode(camId, CameraCapabilities.FocusMode.CONTINUOUS_PICTURE);
            } else if (capabilities.supports(CameraCapabilities.FocusMode.AUTO)) {
                App.getSettings().setFocusMode(camId, CameraCapabilities.FocusMode.AUTO);
            } else if (capabilities.supports(CameraCapabilities.FocusMode.MACRO)) {
                App.getSettings().setFocusMode(camId, CameraCapabilities.FocusMode.MACRO);
            } else {
                App.getSettings().setFocusMode(camId, capabilities.getSupportedFocusModes().iterator().next());
            }
        }

        // Video focus tries AUTO before CONTINUOUS_VIDEO, which is the reverse of the photo order
        // for those two modes.
        if (capabilities.supportsFocus() && App.getSettings().getVideoFocusMode(camId) == CameraCapabilities.FocusMode.UNSET) {
            if (capabilities.supports(CameraCapabilities.FocusMode.AUTO)) {
                App.getSettings().setVideoFocusMode(camId, CameraCapabilities.FocusMode.AUTO);
            } else if (capabilities.supports(CameraCapabilities.FocusMode.CONTINUOUS_VIDEO)) {
                App.getSettings().setVideoFocusMode(camId, CameraCapabilities.FocusMode.CONTINUOUS_VIDEO);
            } else if (capabilities.supports(CameraCapabilities.FocusMode.MACRO)) {
                App.getSettings().setVideoFocusMode(camId, CameraCapabilities.FocusMode.MACRO);
            } else {
                App.getSettings().setVideoFocusMode(camId, capabilities.getSupportedFocusModes().iterator().next());
            }
        }

        // Flash defaults to OFF when supported, otherwise to the first supported mode; scene mode
        // below prefers HDR the same way.
        if (capabilities.supportsFlash() && App.getSettings().getFlashMode(camId) == CameraCapabilities.FlashMode.UNSET) {
            if (capabilities.supports(CameraCapabilities.FlashMode.OFF)) {
                App.getSettings().setFlashMode(camId, CameraCapabilities.FlashMode.OFF);
            } else {
                App.getSettings().setFlashMode(camId, capabilities.getSupportedFlashModes().iterator().next());
            }
        }

        if (capabilities.supportsSceneMode() && App.getSettings().getSceneMode(camId) == CameraCapabilities.SceneMode.UNSET) {
            if (capabilities.supports(CameraCapabilities.SceneMode.HDR)) {
                App.getSettings().setSceneMode(camId, CameraCapabilities.SceneMode.HDR);
            } else {
                App.getSettings().setSceneMode(camId, capabilities.getSupportedSceneModes().iterator().next());
            }
        }
    }

    /**
     * Each getter reads its field at call time, so callers get views that were bound after this
     * object was created.
     */
    ICameraViewPort mCameraViewPort = new ICameraViewPort() {
        @Override
        public View getCameraView() {
            return mCameraViewPlugin.getCameraView();
        }

        @Override
        public GraphicOverlay getPreviewOverlay() {
            return mPreviewOverlay;
        }

        @Override
        public ViewGroup getRootView() {
            return mCameraViewPortRoot;
        }
    };

    IViewPort.Controls mViewPortControls = new IViewPort.Controls() {
        @Override
        public View getSettingsControl() {
            return mSettingsBtn;
        }

        @Override
        public View getSwitchCameraControl() {
            return mCameraToggleBtn;
        }
    };

    /**
     * Exposes the shared panels of the layout to plugins and subclasses; values are null until
     * initView or setupZoomUi has bound them.
     */
    IViewPort mViewPort = new IViewPort() {
        @Override
        public ViewGroup getBottomControlPanel() {
            return mBottomControlPanel;
        }

        @Override
        public ICameraViewPort getCameraViewPort() {
            return mCameraViewPort;
        }

        @Override
        public Controls getControls() {
            return mViewPortControls;
        }

        @Override
        public ViewGroup getModuleView() {
            return mModuleContent;
        }

        @Override
        public ViewGroup getRootView() {
            return mRootView;
        }

        @Override
        public ViewGroup getTopControlPanel() {
            return mTopControlPanel;
        }

        @Override
        public ViewGroup getZoomControlPanel() {
            return mZoomPanel;
        }
    };

    @Override
    public IViewPort getViewPort() {
        return mViewPort;
    }

    /**
     * Copies preferences into the camera settings. Preview frames and the recording hint are off,
     * JPEG quality is 100, and zoom and sizes come from the stored values. Flash, focus, scene and
     * white balance are applied only when the camera supports the stored value, so an UNSET value
     * leaves the settings' own value in place. JPEG is chosen only when it is a supported photo
     * format.
     */
    protected void setupCameraSettings(CameraSettings settings) {
        String camId = mCameraController.getCamId();
        final CameraCapabilities capabilities = mCameraController.getCamCapabilities();


        settings.setEnablePreviewFrames(false);
        settings.setRecordingHintEnabled(false);
        settings.setPhotoJpegCompressionQuality(100);
        settings.setZoomRatio(App.getSettings().getZoom());
        settings.setPhotoSize(App.getSettings().getPictureSize(camId));
        settings.setPreviewSize(App.getSettings().getPreviewSize(camId));
        if (capabilities.supportsExposureCompensation()) {
            settings.setExposureCompensationFactor(App.getSettings().getAECompensation(camId),
                    capabilities.getMinExposureCompensation(),
                    capabilities.getMaxExposureCompensation(),
                    capabilities.getExposureCompensationStep());
        }

        if (capabilities.supports(App.getSettings().getFlashMode(camId))) {
            settings.setFlashMode(App.getSettings().getFlashMode(camId));
        }

        if (capabilities.supports(App.getSettings().getFocusMode(camId))) {
            settings.setFocusMode(App.getSettings().getFocusMode(camId));
        }

        if (capabilities.supports(App.getSettings().getSceneMode(camId))) {
            settings.setSceneMode(App.getSettings().getSceneMode(camId));
        }

        if (capabilities.supports(App.getSettings().getWhiteBalance(camId))) {
            settings.setWhiteBalance(App.getSettings().getWhiteBalance(camId));
        }

        settings.enableShutterSound(App.getSettings().getEnableShutterSound());

        if (capabilities.getSupportedPhotoFormats().contains(ImageFormat.JPEG)) {
            settings.setPhotoFormat(ImageFormat.JPEG);
        }
    }

    /**
     * Gives the camera view, focus overlay and camera overlay the preview container's size. It
     * must run on the UI thread after layout, which is why setupCameraParams posts it.
     */
    protected void resizeCameraPreview() {
        LogHelper.log(TAG,"resizeCameraPreview");
        Size previewSize = new Size(mPreviewContainer.getWidth(), mPreviewContainer.getHeight());

        ViewHelper.resizeView(mCameraViewPlugin.getCameraView(), previewSize.getWidth(), previewSize.getHeight());
        ViewHelper.resizeView(mFocusUi, previewSize.getWidth(), previewSize.getHeight());
        ViewHelper.resizeView(mCameraOverlay, previewSize.getWidth(), previewSize.getHeight());
    }

    /**
     * Slider progress is the stored zoom times 100 (0.35 gives 35). It is posted to the slider so
     * it runs on the UI thread after the slider is attached; the camera view then fills the
     * container's width.
     */
    protected void setupCameraView() {
        final int progress = (int) (App.getSettings().getZoom() * 100);
        mZoomSlider.post(new Runnable() {
            @Override
            public void run() {
                mZoomSlider.setProgressAndMoveThumb(progress);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPreviewContainer.addView(mCameraViewPlugin.getCameraView(), params);
    }

    /**
     * Besides gesture detection, tracks whether a finger is currently on the preview; onUiChanging
     * reads this to keep controls hidden during a touch.
     */
    class PreviewTouchGestureListener extends OnGestureTouchListener {

        protected boolean mIsTouchDown = false;

        public PreviewTouchGestureListener(Context ctx) {
            super(ctx);
        }

        public boolean isTouchDown(){
            return  mIsTouchDown;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            LogHelper.log(TAG, "onSingleTapUp");
            // With no available service the tap is not consumed and the module's onSingleTapUp is
            // not called.
            if (!isServiceAvailable()) return false;

            Module.this.onSingleTapUp(event);
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning early also skips the superclass, so gesture detection sees no events while
            // the service is unavailable.
            if (!isServiceAvailable()) return false;

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mIsTouchDown = true;
            }
            else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                mIsTouchDown = false;
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                mIsTouchDown = false;
            }
            return super.onTouch(view,event);
        }
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    /**
     * Returning false declines the scale gesture, so onScale and onScaleEnd are never reached for
     * it.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Default tap handling does nothing; the preview gesture listener forwards taps here, and a
     * subclass can override this.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    /**
     * Inflated with no parent; the overload below supplies MATCH_PARENT layout params when it adds
     * the view.
     */
    protected void setModuleUi(int layoutId) {
        setModuleUi(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null));
    }

    /**
     * Before initView has bound mModuleContent, the view is only stored; calling again after
     * binding replaces any earlier module view.
     */
    protected void setModuleUi(View moduleUi) {
        mModuleUi = moduleUi;

        if (mModuleContent != null) {
            mModuleContent.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mModuleContent.addView(moduleUi, params);
        }
    }

    /**
     * Receives the state change callbacks of the camera controller.
     */
    protected ICameraController.Listener mCameraControllerListener = new ICameraController.Listener() {
        @Override
        public void onCameraOpened(String camId) {
            Module.this.onCameraOpened(camId);
        }

        @Override
        public void onCameraError(int errorCode) {
            Module.this.onCameraError(errorCode);
        }

        // A controller can pass several settings objects, and each one gets the full preference
        // and menu setup in turn.
        @Override
        public void onSetupCameraParams(CameraSettings[] settings) {
            LogHelper.log("mCameraControllerListener onSetupCameraParams");
            for (CameraSettings setting : settings) {
                setupCameraParams(setting);
            }
        }

        @Override
        public void onPostSetupCamera() {
            Module.this.onPostSetupCamera();
        }
    };

    protected void onCameraOpened(String camId) {
        LogHelper.log(TAG, "onCameraOpened");
    }

    protected void onCameraError(int errorCode) {
        LogHelper.log(TAG, "onCameraError");
    }

    /**
     * Controls appear only if the app UI is currently showing the camera UI, and only once the
     * posted runnable finds the fragment still attached.
     */
    protected void onPostSetupCamera() {
        LogHelper.log(TAG, "onPostSetupCamera");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUiAvailable()) return;


                if (mAppController.getAppUi()!= null &&mAppController.getAppUi().getCurrentUi() == mAppController.getAppUi().getCameraUi()) {
                    showUiControls();
                }
            }
        });

    }

    /**
     * The settings button's visibility stands for all controls, so while hideSettingsButton is in
     * effect this reports false.
     */
    protected boolean areUiControlsShown() {
        return mSettingsBtn != null && mSettingsBtn.getVisibility() == View.VISIBLE;
    }

    /**
     * Capture a still picture.
     */
    protected void capture() {
        capture(null);
    }


    /**
     * Only a capture in progress (CAPTURING) can be stopped; the state moves to STOP_CAPTURE
     * before the subclass's stopCaptureImpl runs.
     */
    protected void stopCapture() {
        LogHelper.log(TAG, "stopCapture " + this.mState);

        if (!checkState(STATE_CAPTURING)) {
            return;
        }

        updateState(STATE_STOP_CAPTURE);

        stopCaptureImpl();

    }

    protected void stopCaptureImpl() {

    }

    /**
     * The order is service check, throttle, state check, then state CAPTURE before captureImpl. A
     * second press during captureImpl therefore fails isCaptureAllowed. A throttled shot drops a
     * pending PRECAPTURE to READY; any other state (BUSY, a capture under way) is kept.
     */
    protected void capture(Point captureLocation) {

        if (!isServiceAvailable())
            return;


        if (!this.checkCaptureThrottle()) {
            LogHelper.log(TAG, "shot throttled");
            if (checkState(STATE_PRECAPTURE))
                updateState(Module.STATE_READY);
            return;
        }

        if (!this.isCaptureAllowed()) {
            return;
        }

        updateState(STATE_CAPTURE);

        captureImpl(captureLocation);
    }

    /**
     * Example: with the last shot at 10,000 ms, a press at 10,900 is throttled (900 is not greater
     * than 1000), while a press at 11,001 passes.
     */
    boolean checkCaptureThrottle() {
        return System.currentTimeMillis() - mLastShotTimeMs > CAPTURE_THROTTLE;
    }

    protected boolean isCaptureAllowed() {

        // PRECAPTURE counts as allowed so the capture that fires at the end of a timer can pass
        // this check.
        boolean isAllowed = checkState(STATE_READY) || checkState(STATE_PRECAPTURE);

        if (!isAllowed) {
            LogHelper.log(TAG, "Capture not allowed");
        }
        return isAllowed;
    }

    /**
     * Subclasses perform the actual shot here; the base does nothing.
     */
    protected void captureImpl(Point captureLocation) {

    }

    protected void captureImpl() {

    }

    protected boolean checkState(int state) {
        return this.mState == state;
    }

    /**
     * Timer entry point. It checks the throttle and state and then moves to PRECAPTURE, so a
     * second press during the countdown fails isCaptureAllowed. The delayed capture repeats the
     * service, throttle and state checks. For example, a 3-second countdown runs the overlay
     * countdown and then capture(); with second = 0 the shot is posted after timerDelay ms
     * instead.
     */
    protected void capture(final int timerDelay, final int second) {
        LogHelper.log(TAG, "capture " + mState);

        if (!this.checkCaptureThrottle()) {
            LogHelper.log(TAG, "shot throttled");
            return;
        }

        if (!this.isCaptureAllowed()) return;

        updateState(STATE_PRECAPTURE);
        if (second > 0) {
            this.mCameraOverlay.startShotCountdown(this.mAppController, second, new Runnable() {
                @Override
                public void run() {

                    capture();

                }
            });
        } else {
            this.mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    capture();
                }
            }, timerDelay);
        }
    }

    /**
     * Closing both menus here keeps them from staying on screen while the buttons that open them
     * are gone.
     */
    protected void hideUiControls() {

        for (View view : this.mUiControls) {
            view.setVisibility(View.GONE);
        }
        if(mMainMenu.isOpen()){
            this.mMainMenu.close();
        }

        if(mModuleMenu.isOpen()){
            this.mModuleMenu.close();
        }

    }

    /**
     * These helpers do not check for duplicates; a view added twice is simply toggled twice.
     */
    protected void addUiControl(View view) {
        mUiControls.add(view);
    }

    protected void addUiControls(List<View> views) {
        mUiControls.addAll(views);
    }

    protected void removeUiControl(View view) {
        mUiControls.remove(view);
    }

    protected void addRotatableView(View view) {
        mRotatableViews.add(view);
    }

    protected void addRotatableViews(List<View> views) {
        mRotatableViews.addAll(views);
    }

    /**
     * After showing the controls, the main menu is placed under its button and opened if that
     * button is visible. The views are then turned to the current device rotation (0 without a
     * controller), because rotateViews skips hidden views and these may have missed earlier
     * rotations.
     */
    protected void showUiControls() {
        for (View view : this.mUiControls) {
            view.setVisibility(View.VISIBLE);
        }

        if(!mMainMenu.hasDisplayPos()){
            mMainMenu.setPosForView(mMenuBtn);
        }
        if(!mMainMenu.isOpen() && this.mMenuBtn.getVisibility() == View.VISIBLE) {
            this.mMainMenu.showAtPos();
        }

        rotateViews(mAppController.getCameraController() != null ? mAppController.getCameraController().getDeviceRotation() : 0);
    }

    /**
     * Lets callers off the UI thread trigger the shutter; the action is dropped if the fragment is
     * no longer available by the time it runs.
     */
    protected void shutterActionOnUi(final int timerDelay, final int currentCount) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUiAvailable()) return;

                onShutterAction(timerDelay, currentCount);
            }
        });
    }

    /**
     * The shutter toggles: while CAPTURING it stops the capture, otherwise it starts a capture
     * with the given delay and countdown.
     */
    protected void onShutterAction(int delay, int currentCount) {
        if (checkState(STATE_CAPTURING)) {
            stopCapture();

        } else {
            capture(delay, currentCount);
        }
    }

    /**
     * The new settings are forwarded only while the controller is available; otherwise they are
     * left for later setup to read.
     */
    protected void onSettingsChanged() {
        if (mCameraController.isAvailable()) {
            mCameraController.onSettingsChanged();
        }
    }

    protected boolean isShutterActionAllowed() {
        return true;
    }

    /**
     * The countdown comes from the shot-countdown setting, so a value of 3 makes capture run a
     * 3-second overlay countdown before the shot.
     */
    protected void onShutterButtonClick() {
        LogHelper.log(TAG, "onShutterButtonClick state " + this.mState);
        if (!isShutterActionAllowed()) {
            return;
        }
        int currentTimerSeconds = App.getSettings().getShotCountdown();
        onShutterAction(0, currentTimerSeconds);

    }

    /**
     * In shutter mode only ACTION_UP fires, so one press takes one shot with no countdown. In zoom
     * mode the step is the repeat count for ACTION_MULTIPLE and 3 otherwise, negated for volume
     * down, and every event is applied, so a press with both down and up events moves the slider
     * by 6. The result is clamped to 1..100; from 2, a volume-down event gives -1, which is
     * clamped to 1.
     */
    public void onVolumeButtonActivatorEvent(int keyCode, KeyEvent event) {

        String activator = App.getSettings().getVolumeButtonsActivator();

        if (activator.equals(VolumeButtonsActivatorValues.SHUTTER)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!isShutterActionAllowed()) {
                    return;
                }

                onShutterAction(0, 0);
            }
        } else if (activator.equals(VolumeButtonsActivatorValues.ZOOM)) {

            int diff = event.getAction() == KeyEvent.ACTION_MULTIPLE ? event.getRepeatCount() : 3;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                diff *= -1;
            }

            int newProgress = LangHelper.clamp(mZoomSlider.getProgress() + diff, 1, 100);
            mZoomSlider.setProgressAndMoveThumb(newProgress);

        }


    }

    /**
     * Volume keys are consumed unless the activator setting is DISABLED; every other key is left
     * to the default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogHelper.log(TAG, "onKey");
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            String activatorPref = App.getSettings().getVolumeButtonsActivator();
            LogHelper.log("activatorPref : " + activatorPref);
            if (activatorPref.equals(VolumeButtonsActivatorValues.DISABLED)) {
                return false;
            }

            onVolumeButtonActivatorEvent(keyCode, event);
            return true;
        }

        return false;

    }

    /**
     * BUSY makes isCaptureAllowed refuse shots while the camera changes.
     */
    protected void prepareUiForCameraSwitch() {
        updateState(STATE_BUSY);
        mMainMenu.release();
        mModuleMenu.release();
    }

    protected void setupShutterButton() {
        setupShutterButtonBackground();
        mShutterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onShutterButtonClick();

            }
        });

    }

    /**
     * Applies only when a shutter image id has been set, so a module without one keeps the
     * layout's shutter image.
     */
    protected  void setupShutterButtonBackground(){
        if(mShutterImageRes > 0) {
            Drawable drawable = UiUtil.addShadow(mContext, mShutterImageRes);
            ViewHelper.setBackground(mContext, mShutterBtn, R.drawable.camera_btn_selector);
            mShutterBtn.setImageDrawable(drawable);
        }
    }

    /**
     * The zoom panel starts hidden and is shown only when setupCameraParams confirms zoom support;
     * it is still added to the controls here, and setupMenu removes it for cameras without zoom.
     * The slider range 0..100 maps to a ratio by dividing by 100 (35 gives 0.35).
     */
    protected void setupZoomUi(View rootView) {
        mZoomSlider = rootView.findViewById(R.id.zoom_slider);
        mZoomPanel = rootView.findViewById(R.id.zoom_panel);
        mZoomPanel.setVisibility(View.GONE);

        mZoomSlider.setMax(100);
        mZoomSlider.setThumbOffset((int) getResources().getDimension(R.dimen.camera_zoom_thumbOffset));
        mZoomPanel.setClickable(true);
        mUiControls.add(mZoomPanel);

        ViewHelper.addOnGlobalLayoutTask(rootView, new Runnable() {
            @Override
            public void run() {
                // After layout, the slider height becomes a third of the camera viewport's
                // measured height, so 1800 px gives 600 px.
                ViewHelper.resizeViewHeight(mZoomSlider, getViewPort().getCameraViewPort().getRootView().getMeasuredHeight() / 3);
            }
        });

        mZoomSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // fromUser is not checked, so progress set from code also reaches the controller
                // as a zoom ratio.
                if (!isServiceAvailable()) return;

               
                final float finalRatio = progress / (float) 100;

                // The controller zoom call runs on the background thread, and the value is
                // captured as a final local for that thread.
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isUiAvailable()) return;

                        mCameraController.setZoom(finalRatio);

                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

    }

    /**
     * Each of these show and hide calls posts to the UI thread. A hidden view is also removed from
     * mUiControls, so showUiControls does not bring it back.
     */
    @Override
    public void hideCameraSwitch() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraToggleBtn.setVisibility(View.GONE);
                mUiControls.remove(mCameraToggleBtn);
            }
        });
    }

    @Override
    public void showCameraSwitch() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraToggleBtn.setVisibility(View.VISIBLE);
                if (!mUiControls.contains(mCameraToggleBtn)) mUiControls.add(mCameraToggleBtn);
            }
        });
    }

    @Override
    public void hideModuleSwitch() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.log(TAG,"hideModuleSwitch");
                mModuleMenu.close();
                mModuleMenuBtn.setVisibility(View.GONE);
                mUiControls.remove(mModuleMenuBtn);
            }
        });
    }


    @Override
    public void hideSettingsButton() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mSettingsBtn.setVisibility(View.GONE);
                mUiControls.remove(mSettingsBtn);
            }
        });

    }

    @Override
    public void showSettingsButton() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mSettingsBtn.setVisibility(View.VISIBLE);
                mUiControls.add(mSettingsBtn);
            }
        });

    }

    @Override
    public void hideMainMenu() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.log(TAG,"hideMainMenu");
                mMainMenu.close();
                mMenuBtn.setVisibility(View.GONE);
                mUiControls.remove(mMenuBtn);
            }
        });
    }

    @Override
    public void showMainMenu() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mMainMenu.showAtPos();
                mMenuBtn.setVisibility(View.VISIBLE);
                mUiControls.add(mMenuBtn);
            }
        });
    }

    /**
     * Can run on the UI thread from onResume or on the background thread after a camera switch, so
     * its view work is posted to the UI thread. The started flag is set first, which lets the ad
     * listener and later stopModule see a running module. A null camId falls back to the first
     * camera, and mCamId records the choice so the next onResume reopens the same camera. Plugins
     * start before the preview view is rebuilt, and onModuleStarted follows.
     */
    protected void startModule(String camId) {
        this.mIsModuleStarted = true;

        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Util.boostBrightness(getActivity());
            }
        });

        if(FeatureUtil.hasAds() && !App.isPro()) {
            if (mAdHelper.client().isReady() && mAdHelper.client().areAdsAvailable()) {
                showAds();
            }
        }

        mScreenOrientationAngle = DisplayHelper.getRelativeScreenOrientationAngle(mContext);
        updateState(Module.STATE_BUSY);

        LogHelper.log(TAG, "startModule");

        if (camId == null) {
            camId = mCameraController.getFirstCamId();
        }

        mCamId = camId;
        mCameraController.setCamId(camId);


        onStartModule();


        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the container first keeps a restarted module from stacking a second
                // camera view; the slider is reset to 0 to match the zoom stored in init.
                mPreviewContainer.removeAllViews();
                setupCameraView();

                mCameraOverlay.setOnTouchListener(mPreviewTouchGestureListener);

                mZoomSlider.setProgress(0);
            }
        });

        onModuleStarted();
        // A gallery change event is posted on every start.
        EventBus.getDefault().post(new GalleryChangedEvent());
    }

    protected void onModuleStarted() {
        for (IPlugin plugin : mPlugins) {
            plugin.onStarted();
        }
    }

    protected void onStartModule() {
        for (IPlugin plugin : mPlugins) {
            plugin.start();
        }
    }


    /**
     * Newly created menu item views are turned to the current device rotation so they match the
     * rest of the UI.
     */
    protected void onMenuActionViewCreated(Action action, View view) {
        int deviceRotation = mAppController.getCameraController().getDeviceRotation();
        UiUtil.rotateView(view, mScreenOrientationAngle, deviceRotation);
    }

    protected void onPostMenuSetup() {
    }

    /**
     * Both menus are set up and made non-auto-closeable on the calling thread, and their listeners
     * are added. The view changes are then posted: the camera toggle appears only with more than
     * one camera, the zoom panel is removed when zoom is unsupported, and the main menu is
     * reopened under its button while the UI is visible.
     */
    protected void setupMenu() {
        mMainMenu.setup(mAppController);

        mModuleMenu.setup(mAppController);
        mMainMenu.setAutoCloseable(false);
        mModuleMenu.setAutoCloseable(false);

        mMainMenu.addActionListener(mMainMenuListener);
        mModuleMenu.addActionListener(mModuleMenuListener);


        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUiAvailable()) return;

                if (mCameraController.getCameraCount() > 1) {
                    mCameraToggleBtn.setVisibility(View.VISIBLE);
                    if (!mUiControls.contains(mCameraToggleBtn)) mUiControls.add(mCameraToggleBtn);
                    if (!mRotatableViews.contains(mCameraToggleBtn)) mRotatableViews.add(mCameraToggleBtn);
                }

                if (!mCameraController.getCamCapabilities().supportsZoom()) {
                    mZoomPanel.setVisibility(View.GONE);
                    mUiControls.remove(mZoomPanel);
                }

                if(mIsUiVisible) {
                    mMainMenu.setPosForView(mMenuBtn);
                    if(!mMainMenu.isOpen()) {
                        mMainMenu.showAtPos();
                    }
                }
            }
        });

        onPostMenuSetup();

    }

    /**
     * Forwards all five main menu callbacks to overridable methods; the module menu listener below
     * handles only clicks and answers false for everything else.
     */
    MenuManager.ActionListener mMainMenuListener = new MenuManager.ActionListener() {

        @Override
        public boolean onActionClick(Action action, View view) {
            return onMainMenuActionClick(action, view);
        }

        @Override
        public boolean onActionSelected(Action action, Action parent) {
            return onMainMenuActionSelected(action, parent);
        }

        @Override
        public boolean onActionClosed(Action action, MenuManager.ActionInfo actionInfo) {
            return onMainMenuActionClosed(action,actionInfo);
        }

        @Override
        public boolean onActionOpened(Action action, MenuManager.ActionInfo actionInfo) {
            return onMainMenuActionOpened(action,actionInfo);
        }

        @Override
        public void onActionViewCreated(Action action, View actionView) {
            onMenuActionViewCreated(action,actionView);
        }
    };

    MenuManager.ActionListener mModuleMenuListener = new MenuManager.ActionListener() {

        @Override
        public boolean onActionClick(Action action, View view) {
            return onModuleMenuActionClick(action, view);
        }

        @Override
        public boolean onActionSelected(Action action, Action parent) {
            return false;
        }

        @Override
        public boolean onActionClosed(Action action, MenuManager.ActionInfo actionInfo) {
            return false;
        }

        @Override
        public boolean onActionOpened(Action action, MenuManager.ActionInfo actionInfo) {
            return false;
        }

        @Override
        public void onActionViewCreated(Action action, View actionView) {
            onMenuActionViewCreated(action,actionView);
        }


    };

    /**
     * Sub-module menu clicks go to onSubModuleSelected, which returns false in the base class.
     */
    protected MenuManager.ActionListener mSubModuleMenuListener = new MenuManager.ActionListener() {

        @Override
        public boolean onActionClick(Action action, View view) {
            return onSubModuleSelected(action);
        }

        @Override
        public boolean onActionSelected(Action action, Action parent) {
            return false;
        }

        @Override
        public boolean onActionClosed(Action action, MenuManager.ActionInfo actionInfo) {
            return false;
        }

        @Override
        public boolean onActionOpened(Action action, MenuManager.ActionInfo actionInfo) {
            return false;
        }

        @Override
        public void onActionViewCreated(Action action, View actionView) {
            onMenuActionViewCreated(action,actionView);
        }
    };

    /**
     * An ad is shown only with the main permissions granted, no settings dialog on screen and the
     * camera UI current.
     */
    private void showAds(){
        if(!PermissionUtil.hasPermissionsGranted(mContext,PermissionUtil.MAIN_PERMISSIONS)) return;
        if(mSettingsDialog.getDialog() != null && mSettingsDialog.getDialog().isShowing()) return;

        if (mAppController.getAppUi() != null && mAppController.getAppUi().getCurrentUi() == mAppController.getAppUi().getCameraUi()) {
            updateAdsSelection();
        }
    }

    /**
     * When the ads action opens, its title becomes "ads" and every sub-action's value is reported
     * as an ad id impression, so each opening reports every listed ad again.
     */
    protected boolean onMainMenuActionOpened(Action action,MenuManager.ActionInfo actionInfo){

        if (action.getId() == MainMenu.QMenu.ACTION_ADS.val) {
            if (actionInfo != null && actionInfo.titleView != null) {
                actionInfo.titleView.setText("ads");
            }

            if(mAdHelper != null && mAdHelper.isInitialized()) {
                for (Action subAction : action.getSubActions()) {
                    String adId = (String) subAction.getValue();
                    mAdHelper.client().notifyAdImpression(adId);
                }
            }

        }
        return true;
    }

    /**
     * The ads title goes back to "Apps" when that action closes.
     */
    protected boolean onMainMenuActionClosed(Action action,MenuManager.ActionInfo actionInfo){

        if (action.getId() == MainMenu.QMenu.ACTION_ADS.val) {
            actionInfo.titleView.setText("Apps");
        }


        return true;
    }

    /**
     * With the service unavailable the click is consumed but does nothing; only the About action
     * is handled here, and other ids return false.
     */
    protected boolean onMainMenuActionClick(Action action, View view) {
        if (!isServiceAvailable()) return true;

        LogHelper.log(TAG, "onMainMenuActionClick ");

        if (action.getId() == MainMenu.QMenu.ACTION_ABOUT.val) {
            LogHelper.log(TAG, "ACTION_ABOUT ");

            startActivity(new Intent(getActivity(), AboutActivity.class));

            return true;
        }

        return false;
    }

    /**
     * The id comes from action and the chosen value from actionParent. Flash triggers a flash
     * refresh, white balance and exposure trigger a full settings refresh, countdown and grid are
     * only stored (the grid overlay is redrawn at once), and any other id returns false.
     */
    protected boolean onMainMenuActionSelected(Action action, Action actionParent) {
        if (!isServiceAvailable()) return true;

        if (action.getId() == MainMenu.QMenu.ACTION_FLASH_MODE.val) {

            CameraCapabilities.FlashMode flashMode = (CameraCapabilities.FlashMode) actionParent.getValue();
            App.getSettings().setFlashMode(mCameraController.getCamId(), flashMode);
            mCameraController.onFlashSettingsChanged();
        } else if (action.getId() == MainMenu.QMenu.ACTION_SHOT_COUNTDOWN.val) {

            int seconds = (int) actionParent.getValue();
            App.getSettings().setShotCountdown(seconds);
        } else if (action.getId() == MainMenu.QMenu.ACTION_GRID_MODE.val) {
            String gridMode = (String) actionParent.getValue();
            App.getSettings().setGridMode(gridMode);
            setupGrid();
        } else if (action.getId() == MainMenu.QMenu.ACTION_WHITE_BALANCE.val) {

            CameraCapabilities.WhiteBalance balance = (CameraCapabilities.WhiteBalance) actionParent.getValue();
            App.getSettings().setWhiteBalance(mCameraController.getCamId(), balance);
            mCameraController.onSettingsChanged();
        } else if (action.getId() == MainMenu.QMenu.ACTION_EXPOSURE_COMPENSATION.val) {
            float  compensationFactor = (float) actionParent.getValue();

            App.getSettings().setAECompensation(mCameraController.getCamId(), compensationFactor);
            mCameraController.onSettingsChanged();
        } else {
            return false;
        }

        return true;

    }


    protected void setupGrid() {
        if (App.getSettings().getGridMode().equals(GridModeValues.ON)) {
            mGridOverlay.setVisibility(View.VISIBLE);
        } else {
            mGridOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Touch focus needs a focus mode that calls for an autofocus trigger, plus metering or focus
     * area support; any exception while asking the controller yields false.
     */
    public boolean supportsTouchToFocus() {

        try {

            if (!CamUtil.needAutoFocusCall(mCameraController.getPreviewSettings().getCurrentFocusMode())) {
                return false;
            }

            if (!mCameraController.getCamCapabilities().supportsMeteringAreas()
                    && !mCameraController.getCamCapabilities().supportsFocusAreas()) {

                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean isUiAvailable() {
        return isAdded() && !getActivity().isFinishing();
    }

    /**
     * Like isUiAvailable, but also requires an available camera controller.
     */
    public boolean isServiceAvailable() {
        // The controller must be non-null here, because it is dereferenced whenever the fragment
        // is added and its activity is not finishing.
        boolean isAvailable = isAdded() && !getActivity().isFinishing() && mCameraController.isAvailable();
        if(!isAvailable){
            LogHelper.log(TAG,"service is not available");
        }

        return isAvailable;
    }







    /**
     * IPreviewPlugin is tested first, so a plugin implementing both interfaces becomes only the
     * preview plugin. While the controller is still null, the plugin is registered with it later
     * by init's loop.
     */
    protected void registerPlugin(IPlugin plugin) {

        mPlugins.addUnique(plugin);

        if (plugin instanceof IPreviewPlugin) {
            mPreviewPlugin = (IPreviewPlugin) plugin;
        } else if (plugin instanceof ICameraViewPlugin) {
            mCameraViewPlugin = (ICameraViewPlugin) plugin;
        }

        if (mCameraController != null) {
            mCameraController.registerPlugin(plugin);
        }
    }

    /**
     * The ad helper is created only once; the viewer is built from getView, so the view must
     * already exist. Only a newly created helper records the request time and starts loading on
     * the background thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(FeatureUtil.hasAds() && !App.isPro()) {
            boolean isNewInstance = false;

            if(mAdHelper == null) {
                mAdHelper = new AdHelper(getActivity());
                mAdHelper.client().addListener(mAdClientListener);
                isNewInstance = true;
            }

            if(mAdViewer == null) {
                setupAds(getView());
            }

            if(isNewInstance){
                lastTimeAdRequest = System.currentTimeMillis();
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdHelper.load();
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(FeatureUtil.hasAds() && !App.isPro()) {
            // toDays truncates, so the ad objects are released only once a full day has passed
            // since the last request; at 23 h 59 min they are kept. Released objects are rebuilt
            // by the next onStart.
            if(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastTimeAdRequest) > 0) {
                if(mAdViewer != null && mAdViewer.isShowing()) {
                    mAdViewer.hide();
                }

                if(mAdViewer != null) {
                    mAdViewer.release();
                }
                mAdViewer = null;

                if(mAdHelper != null) {
                    mAdHelper.release();
                    mAdHelper = null;
                }
            }
        }


    }

    /**
     * Module menu clicks go straight to onModuleSelected.
     */
    protected boolean onModuleMenuActionClick(Action action, View view) {
        return onModuleSelected(action);
    }

    protected boolean onModuleMenuActionSelected(Action action, Action actionParent) {
        return false;
    }

    /**
     * The switch happens only when the module type differs, but
     * the action is consumed either way.
     */
    protected boolean onModuleSelected(Action action) {
        LogHelper.log(TAG, "onModuleSelected");
        LogHelper.log(TAG, "getCurrentModuleType " + mAppController.getAppUi().getCurrentModuleType());

        if (mAppController.getAppUi() != null) {
            if (action.getId() == ModuleMenu.QMenu.ACTION_MODULE_PHOTO.val) {
                LogHelper.log(TAG, "ACTION_MODULE_PHOTO");
                if (mAppController.getAppUi().getCurrentModuleType() != AppUi.MODULE_PHOTO)
                    mAppController.getAppUi().selectModule(AppUi.MODULE_PHOTO);
                return true;
            } else if (action.getId() == ModuleMenu.QMenu.ACTION_MODULE_VIDEO.val) {
                LogHelper.log(TAG, "ACTION_MODULE_VIDEO");

                if (mAppController.getAppUi().getCurrentModuleType() != AppUi.MODULE_VIDEO)
                    mAppController.getAppUi().selectModule(AppUi.MODULE_VIDEO);
                return true;
            }

        }
        return false;
    }


    protected boolean onSubModuleMenuActionClick(Action action, View view) {
        return onSubModuleSelected(action);
    }

    protected boolean onSubModuleMenuActionSelected(Action action, Action actionParent) {
        return false;
    }

    /**
     * Hook for sub-module selection; false leaves the action unhandled.
     */
    protected boolean onSubModuleSelected(Action action) {
        return false;
    }

    protected void stopModule() {

        // The flag makes repeated calls, such as a pause followed by a pending camera switch, stop
        // the module only once.
        if(!this.mIsModuleStarted) return;
        this.mIsModuleStarted = false;


        LogHelper.log(TAG, "stopModule");
        // After the camera closes, every other plugin stops before the preview plugin, which stops
        // last; view cleanup is posted because this can run on the background thread.
        mCameraController.closeCamera();
        for (IPlugin plugin : mPlugins) {
            if(!plugin.equals(mPreviewPlugin)) {
                plugin.stop();
            }
        }
        mPreviewPlugin.stop();

        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraOverlay.release();
                mMainMenu.release();
                mModuleMenu.release();
                mPreviewContainer.removeView(mCameraViewPlugin.getCameraView());
            }
        });



    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
        stopModule();
    }


    /**
     * Without the main permissions the module is not started, and a request goes through
     * mMainPermissionCallbacks instead. Otherwise the module restarts on the camera recorded in
     * mCamId.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

        if (!PermissionUtil.hasPermissionsGranted(mContext, PermissionUtil.MAIN_PERMISSIONS)) {
            PermissionUtil.requestMainPermissions(mContext, mMainPermissionCallbacks);
            return;
        }

        LogHelper.log(TAG, "getActivity() " + getActivity());
        startModule(mCamId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        mCameraController.release();

        // Any exception while dismissing the settings dialog is logged so the ad cleanup after it
        // still runs.
        try {
            if(mSettingsDialog.isVisible() && mSettingsDialog.isAdded()){
                mSettingsDialog.dismissAllowingStateLoss();
            }
        }
        catch (Exception e){
            LogHelper.logx(e);
        }

        mCameraController.release();
        if(mAdViewer != null) {
            mAdViewer.release();
        }
        if(mAdHelper != null) {
            mAdHelper.release();
            mAdHelper = null;
        }
    }

    /**
     * Any int is accepted; callers are expected to pass one of the STATE_* codes.
     */
    protected void updateState(int state) {
        LogHelper.log(TAG, "updateState " + state);
        this.mState = state;
    }

    @Override
    public ICameraController getCameraController() {
        return this.mCameraController;
    }

    @Override
    public Context getContext() {
        return this.mContext;
    }


    /**
     * Module defaults: no capture plugin and no menu icons (0).
     */
    @Override
    public IPlugin getCapturePlugin() {
        return null;
    }

    @Override
    public int getSubMenuIconRes() {
        return 0;
    }

    @Override
    public int getMenuIconRes() {
        return 0;
    }

    protected Handler getUiHandler() {
        return mUiHandler;
    }

    protected Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    /**
     * Every permission result is routed to the main permission callbacks, whatever the request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mMainPermissionCallbacks);
    }


    /**
     * Can be called before initView; the id is stored and applied when setupShutterButton runs, or
     * at once if the button already exists.
     */
    protected void setShutterImage(int id) {
        mShutterImageRes = id;
        if(mShutterBtn != null){
            this.setupShutterButtonBackground();
        }
    }

    static class MenuButtonOnClickListener implements View.OnClickListener {
        CameraMenu menu;

        public MenuButtonOnClickListener(CameraMenu menu) {
            this.menu = menu;
        }
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Orientation callbacks are moved onto the UI thread and dropped once the fragment is no
     * longer available.
     */
    class OrientationListenerImpl implements ICameraController.DeviceOrientationListener{
        @Override
        public void onOrientationChanged(final int orientation) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isUiAvailable()) return;
                    Module.this.onOrientationChanged(orientation);
                }
            });
        }
    }

    protected void onOrientationChanged(int orientation) {
        rotateViews(orientation);
    }

    /**
     * The overlay takes the new device orientation. Displayed menu views and visible rotatable
     * views animate from the screen angle to that orientation; hidden views are skipped, and
     * showUiControls makes up for that when it shows them.
     */
    void rotateViews(int orientation) {

        mCameraOverlay.setDeviceOrientation(mAppController, orientation);
        if (mMainMenu.isSetup()) {
            List<View> menuViews = this.mMainMenu.getDisplayedViews();


            if (menuViews != null) {
                for (View view : menuViews) {
                    UiUtil.animateViewRotation(view, mScreenOrientationAngle, orientation);
                }
            }
        }
        if(mModuleMenu.isSetup()) {
            List<View> menuViews = mModuleMenu.getDisplayedViews();
            if (menuViews != null) {
                for (View view : menuViews) {
                    UiUtil.animateViewRotation(view, mScreenOrientationAngle, orientation);
                }
            }
        }

        for (View view :this.mRotatableViews) {
            if(view != null && view.getVisibility() == View.VISIBLE) {
                UiUtil.animateViewRotation(view, mScreenOrientationAngle, orientation);
            }
        }

    }

    @Override
    public void onViewInitialized() {
        for (IPlugin plugin : this.mPlugins) {
            plugin.onViewInitialized();
        }
    }

    /**
     * Registers for device orientation and turns the views at once without animation. On a fresh
     * instance mScreenOrientationAngle is still 0 here, because startModule sets it later in
     * onResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAppController.getCameraController().addDeviceOrientation(mOrientationListener);
        final int orientation = mAppController.getCameraController().getDeviceRotation();

        for (View view : mRotatableViews) {
            UiUtil.rotateView(view, mScreenOrientationAngle, orientation);
        }
    }

    /**
     * Both gallery views are turned to the current rotation, then the new view replaces the active
     * one in mUiControls. Switching to the thumbnail uses a fade, while the button or spinner
     * switches instantly; on the first call the plain gallery button counts as active.
     */
    protected void switchGalleryBtn(View newView) {
        LogHelper.log("switchGalleryBtn " + newView);
        final int orientation = mAppController.getCameraController().getDeviceRotation();
        UiUtil.rotateView(mGalleryBtn, mScreenOrientationAngle, orientation);
        UiUtil.rotateView(mThumbnailView, mScreenOrientationAngle, orientation);

        if (mActiveGalleryBtn == null) {
            mActiveGalleryBtn = mGalleryBtn;
        }

        if (this.mUiControls.contains(mActiveGalleryBtn)) {
            this.mUiControls.remove(mActiveGalleryBtn);
        }

        if (!this.mUiControls.contains(newView)) {
            this.mUiControls.add(newView);
        }

        if (newView.equals(mThumbnailView)) {
            AnimHelper.switchViewsVisibilityByFade(mActiveGalleryBtn, newView);
        } else {
            mActiveGalleryBtn.setVisibility(View.GONE);
            newView.setVisibility(View.VISIBLE);

        }
        mActiveGalleryBtn = newView;

    }

    /**
     * MODULE_VIDEO shows the video icon; any other type shows the photo icon.
     */
    protected void updateModuleMenuBtn() {
        int resId = R.drawable.ic_action_module_photo;
        int moduleType = mAppController.getAppUi().getCurrentModuleType();

        if(moduleType == AppUi.MODULE_VIDEO){
            resId = R.drawable.ic_action_module_video;
        }


        Drawable drawable = UiUtil.addShadow(mContext, resId);

        ViewHelper.setBackground(mContext,mModuleMenuBtn,R.drawable.camera_btn_selector);
        mModuleMenuBtn.setImageDrawable(drawable);

    }

    /**
     * Posted at the front of the UI queue so the spinner appears before other pending UI work.
     */
    protected void showGallerySpinner() {
        mUiHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                switchGalleryBtn(mGallerySpinner);
            }
        });

    }

    /**
     * Any exception while building the header ad is logged and ignored.
     */
    protected void updateAdsSelection() {
        LogHelper.log(TAG, "updateAdsSelection  " );

        try {
            showHeaderAd();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    String mCamId = null;


    static class AdClientListener implements AdsClient.Listener {

        WeakReference<Module> outerPtr;
        public AdClientListener(Module module ){
            this.outerPtr = new WeakReference<>(module);
        }

        @Override
        public void onClientReady() {


        }

        /**
         * Ads are shown only for a non-empty list, while the UI is available and the module is
         * started.
         */
        @Override
        public void onAdsReady(List<AdResource> ads) {
            Module module = outerPtr.get();
            if(module == null) return;

            LogHelper.log(TAG,"onAdsReady " + ads.size());

            if(ads.size() > 0) {
                if (!module.isUiAvailable()) return;

                if (module.mIsModuleStarted) {
                    module.showAds();
                }
            }

        }
    }

    boolean mHeaderAdClicked = false;

    /**
     * The ad is requested on the calling thread; when none is returned nothing changes. The UI
     * post checks mAdHelper again because onStop or onDestroy can clear it in the meantime. Each
     * show recycles the viewer and inflates a fresh ad layout before binding its title, icon and
     * action button.
     */
    protected void showHeaderAd(){

        if(mAdHelper == null) return;

        final AdResource adResource = mAdHelper.client().requestAd();

        if(adResource == null){
            return;
        }

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUiAvailable()) return;
                if (mAdHelper == null) return;


                mAdViewer.recycle();
                View adView = getLayoutInflater().inflate(R.layout.ads_layout, null);
                TextView titleView = adView.findViewById(R.id.ad_headline);
                ImageView adIcon = adView.findViewById(R.id.ad_icon);

                ImageButton actionButton =  adView.findViewById(R.id.ad_action);


                Drawable drawable = UiUtil.addShadow(mContext, R.drawable.ic_ad_download);
                ViewHelper.setBackground(mContext, actionButton, R.drawable.camera_btn_selector);
                actionButton.setImageDrawable(drawable);


                mAdViewer.setAdView(adView);
                mAdViewer.setTitleView(titleView);
                mAdViewer.setIconView(adIcon);
                mAdViewer.setActionButton(actionButton);

                mAdViewer.showAd(adResource);
                mAdViewer.show();

            }
        });
    }

    /**
     * Set when onStart creates a new ad helper; onStop compares against it in whole days.
     */
    long lastTimeAdRequest = 0;

    /**
     * The flag is stored before the service check, so setupMenu and onUiChanging see the latest
     * visibility even while the camera is unavailable.
     */
    @Override
    public void onUiVisibilityChanged(boolean isVisible) {
        mIsUiVisible = isVisible;
        LogHelper.log(TAG,"onUiVisibilityChanged " + isVisible);
        if(!isServiceAvailable())return;

        onUiChanging();


       if(isVisible){
            if(FeatureUtil.hasAds() && !App.isPro() && mAdHelper.client().areAdsAvailable()) {
                updateAdsSelection();
            }
        }

    }

    /**
     * Hidden UI hides the controls, as does visible UI with a finger on the preview. Visible UI
     * without a touch shows them after a 10 ms delay, and only when the settings button shows they
     * are not already up.
     */
    @Override
    public void onUiChanging() {
        LogHelper.log(TAG, "onUiChanging mIsUiVisible " + mIsUiVisible);
        if(!isServiceAvailable())return;

        if (!mIsUiVisible) {
            if (areUiControlsShown()) {
                hideUiControls();
            }

        } else {
            if(mPreviewTouchGestureListener.isTouchDown()){
                if (areUiControlsShown()) {
                    hideUiControls();
                }
            }
            else {
                if (!areUiControlsShown()) {
                    this.mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showUiControls();
                        }
                    }, 10);
                }
            }
        }
    }

}
