/*
 * Main menu for the photo module; its content is flash, white balance, exposure, countdown timer,
 * grid mode and about entries, in that order.
 */
package com.privenex.camerano.ui;

import android.app.Activity;

import com.privenex.camerano.camera.ui.MainMenu;

public class PhotoMainMenu extends MainMenu {
    public static String TAG = "PhotoMainMenu";

    public PhotoMainMenu(Activity activity) {
        super(activity);

    }

    @Override
    protected void onCreateMenuContent(){
        setupFlash(2);
        setupWhiteBalance(2);
        setupExposure(2);
        setupCountdownTimer(2);
        setupGridMode(2);
        setupAbout();
    }

}
