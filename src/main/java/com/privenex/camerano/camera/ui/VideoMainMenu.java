/*
 * The video variant of the main menu. Its content hook adds flash, white balance, countdown,
 * exposure, grid and about, in that order, all expanding in direction 2. Its flash submenu offers
 * only off and torch, and takes its selection from the separate video flash setting.
 */
package com.privenex.camerano.camera.ui;

import android.app.Activity;

import com.privenex.camerano.App;
import com.privenex.camerano.R;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.tafQuickMenu.Action;

import java.util.ArrayList;
import java.util.List;

public class VideoMainMenu extends MainMenu {
    public static String TAG = "VideoMainMenu";

    public VideoMainMenu(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreateMenuContent()
    {
        // The call order is the order in which the buttons appear. This no-argument setupFlash
        // replaces the inherited flash submenu for video.
        setupFlash();
        setupWhiteBalance(2);
        setupCountdownTimer(2);
        setupExposure(2);
        setupGridMode(2);
        setupAbout();
    }


    /**
     * This overloads, rather than overrides, the inherited setupFlash(int). Orientation 1 is
     * hard-coded, which is what getOrientation(2) would return.
     */
    protected void setupFlash() {

        if (mCamCapabilities.supportsFlash()) {
            Action action = buildAction(MainMenu.QMenu.ACTION_FLASH_MODE.val, R.drawable.ic_action_flash_off);
            action.setOrientation(1);
            action.setExpansionDirection(2);
            action.setMode(0);


            Action actionFlashOff = buildAction(MainMenu.QMenu.ACTION_FLASH_OFF.val, R.drawable.ic_action_flash_off);
            actionFlashOff.setValue(CameraCapabilities.FlashMode.OFF);

            // The torch child reuses the ACTION_FLASH_TORCH id but shows the flash-on icon, so
            // id-based handling matches the photo menu.
            Action actionFlashTorch = buildAction(MainMenu.QMenu.ACTION_FLASH_TORCH.val, R.drawable.ic_action_flash_on);
            actionFlashTorch.setValue(CameraCapabilities.FlashMode.TORCH);


            List<Action> actionsList = new ArrayList<Action>();
            actionsList.add(actionFlashOff);
            actionsList.add(actionFlashTorch);


            for (Action actionItem : actionsList) {
                CameraCapabilities.FlashMode val = (CameraCapabilities.FlashMode) actionItem.getValue();
                if (mCamCapabilities.supports(val)) {
                    action.addAction(actionItem);
                    // Selection reads getVideoFlashMode, not getFlashMode, so the video choice is
                    // tracked apart from the photo one.
                    if (App.getSettings().getVideoFlashMode(mCamId) == val)
                        action.setSelectedAction(actionItem);
                }
            }

            addAction(action);
        }

    }
}
