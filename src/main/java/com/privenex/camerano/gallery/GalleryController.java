/*
 * Gives the camera app one entry point to its gallery. Media work is handed to GalleryManager,
 * either on the caller's thread (MediaStore inserts and queries) or queued on a Handler bound to
 * the AppController's background looper (saving, deleting, sharing, opening and showing media).
 * setup() creates that Handler and must run before any queued call. release() stops the file
 * observer and drops pending work. A GalleryFileObserver feeds GalleryObserverListener, which
 * turns file or Uri changes into sticky GalleryChangedEvent posts on the default EventBus.
 */
package com.privenex.camerano.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;

import com.privenex.camerano.AppController;
import com.privenex.camerano.events.GalleryChangedEvent;
import com.privenex.camerano.permission.PermissionUtil;
import com.privenex.camerano.utils.GalleryFileObserver;
import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GalleryController {
    private static final String TAG = "GalleryController";
    private Context mContext;
    private AppController mAppController;
    /**
     * True from setup() until release(). It makes both idempotent and lets saveImage and the show
     * methods return silently when the controller is not set up.
     */
    private boolean mIsSetup;
    private GalleryManager mGalleryManager;
    private GalleryFileObserver mGalleryObserver;
    private GalleryObserverListener mGalleryObserverListener;


    /**
     * Null until the first setup(). After release() it stays non-null; only its queued callbacks
     * are cleared.
     */
    private Handler mBackgroundHandler;

    /**
     * Builds the manager, observer and listener but no handler, so setup() is still needed before
     * any method that posts work.
     */
    public GalleryController(Context context, AppController controller) {
        mContext = context;
        mAppController = controller;

        init();
    }

    private void init() {
        mIsSetup = false;
        mGalleryManager = new GalleryManager(mContext);
        mGalleryObserver = new GalleryFileObserver(mContext);
        mGalleryObserverListener = new GalleryObserverListener();
    }

    /**
     * This method is blocking
     * It is not recommended to use it on the main thread
     * For performance concerns
     */
    public Uri addImageFileToMediaStore(File imageFile, int width, int height,
                                               int orientation, Location location) {
        // Runs synchronously and returns the Uri that GalleryManager produces for the inserted
        // file.
        return mGalleryManager.addPhotoFileToMediaStore(imageFile, width, height, orientation);
    }

    /**
     * This method is blocking
     * It is not recommended to use it on the main thread
     * For performance concerns
     */
    public Uri addVideoFileToMediaStore(File recordedMovie, int width, int height, long duration) {
        return mGalleryManager.addVideoFileToMediaStore(recordedMovie, width, height, duration);
    }

    public String createVideoFilename() {
        return mGalleryManager.createVideoFilename();
    }
    public String createVideoPath() {
        return mGalleryManager.createVideoPath();
    }
    /**
     * Queued on the background handler, so the call returns before the delete happens; the handler
     * must already exist from setup().
     */
    public void deleteImage(final GalleryManager.GalleryEntry entry) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryManager.deleteImage(entry);
            }
        });
    }
    public void editUri(final GalleryManager.GalleryEntry entry) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryManager.editUri(entry);
            }
        });
    }
    public String getAlbumName() {
        return mGalleryManager.getAlbumName();
    }

    /**
     * Resolves the app that handles ACTION_VIEW for the image type and loads its icon. It returns
     * null when no default app is found or when any lookup throws; those exceptions are logged.
     */
    public Drawable getDefaultGalleryIcon() {
        Drawable drawable = null;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(GalleryManager.INTENT_TYPE_IMAGE);

            String app = IntentHelper.getIntentDefaultApp(mContext,intent);
            if( app != null){
                try {
                    drawable = mContext.getPackageManager().getApplicationIcon(app);
                } catch (Exception e) {
                    LogHelper.logx(e);
                }
            }
        } catch (Exception e) {
            LogHelper.logx(  e);
        }
        return drawable;
    }

    public File getGalleryDir() {
        return mGalleryManager.getMediaDirectory();
    }
    public List<GalleryManager.GalleryEntry> getGalleryImages() {
        return mGalleryManager.getGalleryEntries();
    }
    public GalleryFileObserver getGalleryObserver() {
        return mGalleryObserver;
    }
    public int getImageDateModified(Uri uri) {
        return mGalleryManager.getImageDateModified(uri);
    }
    public String getImageMimeType(Uri uri) {
        return mGalleryManager.getImageMimeType(uri);
    }
    public int getImageOrientation(Uri uri) {
        return mGalleryManager.getImageOrientation(uri);
    }

    public String getUriMimeType(Uri uri) {
        return mGalleryManager.getUriMimeType(uri);
    }
    public String getUriPath(Uri uri) {
        return mGalleryManager.getUriPath(uri);
    }

    /**
     * Loads the full entry list on every call, so the cost grows with gallery size;
     * startObservingGallery relies on it too.
     */
    public boolean isGalleryEmpty() {
        return mGalleryManager.getGalleryEntries().isEmpty();
    }

    public boolean isGalleryObserverStarted() {
        return mGalleryObserver.isWatching();
    }
    public void openDefaultGallery(final Activity activity) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                IntentHelper.openGallery(activity);
            }
        });
    }
    /**
     * A null entry falls back to the generic gallery. Otherwise Image entries open through
     * IntentHelper, and every other type goes to GalleryManager.openVideoUri with a null third
     * argument, on the background handler.
     */
    public void openDefaultGallery(final Activity activity, final GalleryManager.GalleryEntry entry) {

        if(entry == null){
            openDefaultGallery(activity);
            return;
        }

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (entry.type == GalleryManager.MediaType.Image) {
                    IntentHelper.openImageUri(activity,entry.uri);
                } else {
                    mGalleryManager.openVideoUri(activity,entry.uri, null);
                }
            }
        });
    }
    /**
     * Does nothing unless set up. It detaches the observer first, then clears queued work, so no
     * new gallery event follows the release.
     */
    public void release() {
        if(!mIsSetup ) return;

        stopObservingGallery();
        stopBackgroundThread();
        mIsSetup = false;
    }
    /**
     * Silently drops the task when not set up. On the background looper it calls onSetup, then
     * savePhoto with the task's fields, then onImageSaved with the resulting Uri, so both hooks
     * run off the main thread.
     */
    public void saveImage(final SaveImageTask task) {
        if(!mIsSetup) return;

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onSetup();
                Uri uri = mGalleryManager.savePhoto(task.data, task.width, task.height, task.orientation, task.hflip, task.vflip);
                task.onImageSaved(uri);
            }
        });
    }
    /**
     * Repeated calls do nothing until release() resets the flag, so only one handler is created
     * per setup cycle.
     */
    public void setup( ) {

        if(mIsSetup) return;

        startBackgroundThread();
        mIsSetup = true;
    }
    public void shareUri(final GalleryManager.GalleryEntry entry) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryManager.shareUri(entry);
            }
        });
    }
    /**
     * Returns without doing anything if storage permissions are missing, besides the setup check.
     */
    public void showImageGallery(final Activity activity) {
        if(!mIsSetup) return;

        if( !PermissionUtil.hasPermissionsGranted( mContext, PermissionUtil.STORAGE_PERMISSIONS)) return;

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryManager.showImageGallery(activity);
            }
        });
    }
    public void showLatestImage(final Activity activity) {
        if(!mIsSetup) return;

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryManager.showLatestImage(activity);
            }
        });
    }

    public void showLatestVideo(final Activity activity) {
        if(!mIsSetup) return;

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryManager.showLatestVideo(activity);
            }
        });
    }

    public void showVideoGallery(final Activity activity) {
        if(!mIsSetup) return;

        if( !PermissionUtil.hasPermissionsGranted( mContext, PermissionUtil.STORAGE_PERMISSIONS)) return;

        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryManager.showVideoGallery(activity);
            }
        });
    }

    /**
     * No thread is started here. The Handler wraps the AppController's existing background looper,
     * so work queued here shares that thread with other users of it.
     */
    protected void startBackgroundThread() {
        mBackgroundHandler =  new Handler(mAppController.getBackgroundThread().getLooper());
    }
    /**
     * Returns early when the gallery has no entries, so nothing is watched until this is called
     * again once media exists. On Android 9 or lower it watches the media directory path for
     * CLOSE_WRITE and DELETE; on newer versions it passes the album name instead. The listener is
     * attached before watching starts.
     */
    public void startObservingGallery() {
        if(isGalleryEmpty()) return;

        if( ApiHelper.isAndroid9OrLower()) {
            mGalleryObserver.setup(mGalleryManager.getMediaDirectory().getAbsolutePath(),
                    FileObserver.CLOSE_WRITE | FileObserver.DELETE);
        } else {
            mGalleryObserver.setup(mGalleryManager.getAlbumName());
        }

        mGalleryObserver.addListener(mGalleryObserverListener);
        mGalleryObserver.startWatching();
    }

    /**
     * The null token makes removeCallbacksAndMessages clear every pending runnable and message.
     * The looper itself is left running because AppController owns it.
     */
    protected void stopBackgroundThread() {
        if(mBackgroundHandler == null) return;
        mBackgroundHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Has no setup check, so it can be called whether or not observing was started.
     */
    public void stopObservingGallery() {

        mGalleryObserver.removeListener(mGalleryObserverListener);
        mGalleryObserver.stopWatching();
    }


    public interface  GalleryChangeListener {
        void onGalleryChanged();
    }

    /**
     * Inner class. Events are posted sticky, so a subscriber that registers after a change still
     * receives the latest GalleryChangedEvent.
     */
    class GalleryObserverListener implements GalleryFileObserver.Listener {
        @Override
        public void onEvent(int event, String path) {
            // Only CLOSE_WRITE, MODIFY and DELETE post an event; other values are ignored.
            switch (event) {
                case FileObserver.CLOSE_WRITE:
                case FileObserver.MODIFY:
                case FileObserver.DELETE:
                    EventBus.getDefault().postSticky(new GalleryChangedEvent());
                    break;
            }
        }

        @Override
        public void onEvent(Uri uri) {
            // Every Uri notification posts an event, with no filtering by change type.
            EventBus.getDefault().postSticky(new GalleryChangedEvent());
        }

    }

    /**
     * Callers subclass it to override the two hooks. The defaults save with orientation 0 and no
     * horizontal or vertical flip.
     */
    public static class SaveImageTask {
        public byte[] data;
        public int width;
        public int height;

        public int orientation = 0;
        public boolean hflip = false;
        public boolean vflip = false;

        public SaveImageTask(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        /**
         * Runs on the background looper just before savePhoto.
         */
        public void onSetup() {

        }
        /**
         * Runs on the background looper with the Uri that savePhoto returned; UI work here needs a
         * switch to the main thread.
         */
        public void onImageSaved(Uri resultUri) {

        }
    }
}
