package com.privenex.camerano.camera.ui;

import android.app.Activity;
import android.content.Context;

import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.tafQuickMenu.MenuManager;

/**
 * Quick menu of the camera screen, built for the open camera.
 */
public class CameraMenu extends MenuManager {
    protected Context mContext;
    protected CameraCapabilities mCamCapabilities;
    protected String mCamId;

    public CameraMenu(Activity activity) {
        super(activity);
        mContext = activity;
    }

    /**
     * Reads the open camera's capabilities and id. A new setup replaces the earlier actions, so
     * subclasses add theirs after calling this.
     */
    public void setup(AppController controller) {
        ICameraController cameraController = controller.getCameraController();
        mCamCapabilities = cameraController.getCamCapabilities();
        mCamId = cameraController.getCamId();
        clearActions();
    }
}
