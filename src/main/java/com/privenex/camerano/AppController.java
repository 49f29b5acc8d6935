/*
 * Contract through which camera, gallery and UI code reach the hosting activity: finishing with a
 * result, the shared controllers, background thread and sound player, the top cutout inset, and
 * UI-thread posting. MainActivity implements it.
 */
package com.privenex.camerano;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.gallery.GalleryController;
import com.privenex.camerano.media.SoundClips;
import com.privenex.camerano.ui.AppUi;

public interface AppController {
        /**
         * The finish methods set RESULT_OK or RESULT_CANCELED before finishing; the no-argument
         * forms send an empty Intent.
         */
        public void finishWithIntentResultCompleted();
        public void finishWithIntentResultCanceled();
        public void finishWithIntentResultCompleted(Intent retIntent);
        public AppUi getAppUi();
        public HandlerThread getBackgroundThread();
        public ICameraController getCameraController();
        public Context getContext();
        public int getTopCutout();
        public GalleryController getGalleryController();
        public SoundClips.Player getSoundManager();
        public Intent getIntent() ;
        public boolean isCaptureIntent();
        public void reloadUi();
        public void runOnUiThread(Runnable r);
}
