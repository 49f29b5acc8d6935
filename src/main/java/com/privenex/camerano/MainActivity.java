/*
 * Single camera activity that hosts the MainUi fragment and owns the shared services the
 * AppController interface hands out: a background HandlerThread, gallery controller, sound player,
 * upgrader and review manager. onCreate sets a fullscreen portrait window and runs
 * App.initializeApp; init then builds these services in order before installing the fragment, and
 * onDestroy releases them. Intents, both at creation and through onNewIntent, go to processIntent;
 * image-capture actions mark a capture session, and the secure variants show the activity over the
 * lock screen and close it on screen-off or unlock. EventBus registration follows onResume and
 * onPause, and a sticky RestartAppEvent makes the next resume recreate the activity.
 */
package com.privenex.camerano;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.camerano.camera.CameraUi;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.events.RestartAppEvent;
import com.privenex.camerano.gallery.GalleryController;
import com.privenex.camerano.media.SoundClips;
import com.privenex.camerano.permission.PermissionUtil;
import com.privenex.camerano.pro.ProHelper;
import com.privenex.camerano.pro.Upgrader;
import com.privenex.camerano.ui.AppUi;
import com.privenex.camerano.ui.MainUi;
import com.privenex.camerano.utils.Util;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.ui.TafReviewManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity
        extends AppCompatActivity
        implements AppController {

    public static String TAG = MainActivity.class.getSimpleName();

    /**
     * Bound to mThread's looper; created and cleared together with the thread.
     */
    private Handler mAsyncHandler;

    /**
     * Set to the activity itself in onCreate before init, so the gallery controller and sound
     * player get the activity, while getContext returns the application context.
     */
    private Context mContext;
    private GalleryController mGalleryController;
    /**
     * Set only by processCaptureIntent and never reset in this class; isCaptureIntent exposes it.
     */
    boolean mHasImageCaptureIntent = false;
    private Handler mUiHandler;
    Upgrader mUpgrader;
    /**
     * Top safe inset in pixels from the display cutout, left at 0 below API 28 or when there is no
     * cutout.
     */
    private int mTopCutout = 0;

    private HandlerThread mThread;
    TafReviewManager mReviewManager;





    private SoundClips.Player mSoundManager;
    /**
     * Read in onResume; a recreated instance starts with it false again.
     */
    boolean mNeedsRestart = false;
    /**
     * Set by processIntent just before processCaptureIntent reads it to choose lock-screen
     * handling.
     */
    boolean mSecureCamera = false;
    /**
     * Set only after both registrations in processCaptureIntent, so onDestroy unregisters only a
     * receiver that was registered.
     */
    boolean mShutdownReceiverRegistered = false;

    /**
     * Kept in a field so the same listener added in init can be removed in onDestroy.
     */
    private BasePrefsHelper.PrefsListener mPrefsListener = new BasePrefsHelper.PrefsListener(){
        @Override
        public void onPrefChanged(String key){
            MainActivity.this.onPrefChanged(key);
        }
    };

    private void onPrefChanged(String key){
        LogHelper.log(TAG, "onPrefChanged " + key);
    }

    private void initActionbar() {
    }


    /**
     * Finishes the activity on either broadcast registered in processCaptureIntent.
     */
    private final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {

        // Runs before onCreate, so the configured language is applied to the base context before
        // any resources load.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.getSettings().getLanguage()));
    }

    @Override
    public void finishWithIntentResultCanceled() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void finishWithIntentResultCompleted() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void finishWithIntentResultCompleted(Intent intent) {

        setResult(RESULT_OK, intent);
        finish();
    }

    public AppUi getAppUi(){
        // Looked up by tag, so it is null while no MainUi is attached, for example before the
        // commit in init has executed.
        return (AppUi) getSupportFragmentManager().findFragmentByTag(MainUi.TAG);
    }

    public HandlerThread getBackgroundThread(){
        return mThread;
    }

    /**
     * Walks from AppUi to CameraUi to its controller and returns null if either link is missing.
     */
    public ICameraController getCameraController(){
        if( getAppUi() != null ){
            CameraUi cameraUi = getAppUi().getCameraUi();
            if( cameraUi != null )
                return cameraUi.getCameraController();
        }

        return null;
    }

    public Context getContext(){
        return  getApplicationContext();
    }

    public GalleryController getGalleryController(){
        return mGalleryController;
    }

    public SoundClips.Player getSoundManager(){
        return mSoundManager;
    }

    public int getTopCutout() {
        synchronized (this){
            return mTopCutout;
        }

    }

    public Upgrader getUpgrader(){
        return mUpgrader;
    }

    @SuppressLint("NewApi")
    void init(Bundle savedInstanceState){
        setContentView(R.layout.activity_camera);

        mUiHandler = new Handler(Looper.getMainLooper());

        initActionbar();

        startBackgroundThread();

        ProHelper.applyProState(App.prefHelper().getIsAppUpgraded());

        mUpgrader = new Upgrader( this );

        App.getSettings().addPrefsListener(mPrefsListener);

        mGalleryController = new GalleryController(mContext , this);
        mGalleryController.setup();
        // Gallery observation starts here only if storage permissions are already granted.
        if( PermissionUtil.hasPermissionsGranted(mContext, PermissionUtil.STORAGE_PERMISSIONS) )
            mGalleryController.startObservingGallery();

        mSoundManager = SoundClips.getPlayer(mContext);

        processIntent(getIntent());

        Fragment ui = getSupportFragmentManager().findFragmentByTag(MainUi.TAG);
        if( ui != null ){
            getSupportFragmentManager().beginTransaction().remove(ui);
        }

        // Added under MainUi.TAG so getAppUi and reloadUi can find it again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MainUi.newInstance(), MainUi.TAG)
                .commit();


        // Brightness is boosted once at startup and again on every user interaction.
        Util.boostBrightness(this);
    }

    @Override
    public boolean isCaptureIntent() {
        return mHasImageCaptureIntent;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // getDisplayCutout needs API 28, and root window insets exist only once the view is
        // attached, hence this callback.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();

            if( insets != null ){
                DisplayCutout cutout = insets.getDisplayCutout();
                if( cutout != null ){
                    mTopCutout = cutout.getSafeInsetTop();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back from the gallery returns to the camera instead of leaving the activity.
        if( getAppUi() != null && getAppUi().getCurrentUi() == getAppUi().getGalleryUi()){
            getAppUi().showCameraUi();
        }else {
            try{
                // When a review can be requested, the rate dialog is posted and its callback
                // finishes; any exception is logged and the activity finishes, so back still
                // exits.
                if( mReviewManager.canRequestReview() ){
                    mUiHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            showRateDialog();
                        }
                    });
                }else{
                    super.onBackPressed();
                }
            }catch(Exception e){
                LogHelper.logx(e);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogHelper.log(TAG, "onCreate ");
        // The window feature and fullscreen flags are set before any content view exists, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs before init, so defaults are loaded on a first run before init reads preferences
        // and settings.
        App.initializeApp();

        // Set before super.onCreate so the theme applies to the decor.
        setTheme(R.style.AppTheme_Light_CameraPreview);
        mContext = this;
        // Passing null means no saved fragments are restored; init installs a fresh MainUi each
        // time.
        super.onCreate(null);



        init(savedInstanceState);


        // Created after init; onBackPressed and showRateDialog use it.
        mReviewManager = new TafReviewManager(this);
        mReviewManager.preload();


    }

    @Override
    protected void onDestroy() {

        LogHelper.log(TAG, "onDestroy");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();

        LogHelper.log(TAG, "onDestroy");

        LogHelper.log(TAG, "onDestroy task start");

        App.getSettings().removePrefsListener(mPrefsListener);
        // Unregistered only when processCaptureIntent registered it, even if a later ordinary
        // capture intent left secure mode; errors are logged so the rest of the teardown still runs.
        try {
            if( mShutdownReceiverRegistered ) {
                unregisterReceiver(mShutdownReceiver);
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }

        // Services are released before stopBackgroundThread, which comes last.
        getGalleryController().release();
        mSoundManager.release();

        if( mUpgrader != null ){
            mUpgrader.release();
        }


        stopBackgroundThread();

        LogHelper.log(TAG, "onDestroy task end");

    }


    /**
     * As a sticky subscriber it also gets an event posted while paused, on the next register;
     * removing the sticky copy stops later registrations from seeing it again.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(RestartAppEvent event) {
        LogHelper.log(TAG, "onEvent RestartAppEvent");
        EventBus.getDefault().removeStickyEvent(RestartAppEvent.class);
        mNeedsRestart = true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running activity can switch into capture mode when a capture intent arrives here.
        processIntent(intent);
    }

    @Override
    protected void onPause() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();

        LogHelper.log(TAG, "onPause");

        // Cleared here as well as in onResume, so the first-time UI tasks run at most once.
        App.prefHelper().setUiFirstTime(false);

        try {
            // Paired with the register in onResume; failures are only logged.
            EventBus.getDefault().unregister(this);

        }catch(Exception e){
            LogHelper.logx(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if( App.prefHelper().getUiFirstTime() ){
            runUiFirstTimeTasks();
            App.prefHelper().setUiFirstTime(false);
        }


        try {
            // Registering before the mNeedsRestart check lets a pending sticky RestartAppEvent be
            // delivered first on the main thread, so this same resume can act on it.
            EventBus.getDefault().register(this);
        }catch (Exception e){
            LogHelper.logx(e);
        }

        if( mNeedsRestart){
            // Posted rather than called directly, so recreate runs after onResume returns.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });

        }


    }

    private void runUiFirstTimeTasks(){

    }

    private boolean showRateDialog(){


        // Returns the result of requestReview and passes finish as the callback.
        return mReviewManager.requestReview(this, new Runnable(){
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void startBackgroundThread() {
        try{
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }
        catch(Exception e){
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try{
            if(mThread!=null){
                // quitSafely lets messages already queued run before the looper stops.
                mThread.quitSafely();

                mThread = null;
            }
            if(mAsyncHandler!=null)
                mAsyncHandler = null;
        }
        catch(Exception e){
            LogHelper.logx(e);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Util.boostBrightness(this);
    }

    void processCaptureIntent(Intent intent){
        // An ordinary capture only sets the flag; the secure variant also changes the window and
        // registers the shutdown receiver.
        mHasImageCaptureIntent = true;
        if( mSecureCamera ) {
            // Show the camera above the lock screen
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            );

            // Registered separately for screen-off and user-present, so a lock-screen session ends
            // when the screen turns off or the device is unlocked.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mShutdownReceiver, filter);

            filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            registerReceiver(mShutdownReceiver, filter);
            mShutdownReceiverRegistered = true;
        }
    }

    void processIntent(Intent intent){
        LogHelper.log(TAG, "processIntent");
        // A null intent or action, or any other action such as ACTION_MAIN, returns without
        // touching the capture and secure flags.
        if( intent == null ) return;

        String action = intent.getAction();
        LogHelper.log(TAG, "action " + action);
        if( action == null ) return;

        // These two actions are the non-secure capture requests; the next branch handles their
        // secure counterparts.
        if( action.equals(MediaStore.ACTION_IMAGE_CAPTURE)
                || action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)){
            mSecureCamera = false;
            processCaptureIntent(intent);
        }else if( action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
                || action.equals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE)){
            mSecureCamera = true;
            processCaptureIntent(intent);
        }
    }

    /**
     * Repeats the tagged replace from init, so a new MainUi instance replaces the current one.
     */
    public void reloadUi(){
        Fragment ui = getSupportFragmentManager().findFragmentByTag(MainUi.TAG);
        if( ui != null ){
            getSupportFragmentManager().beginTransaction().remove(ui);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MainUi.newInstance(), MainUi.TAG)
                .commit();


    }
}
