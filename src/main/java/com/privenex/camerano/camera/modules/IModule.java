/*
 * Declares what callers need from a camera module: tap handling, menu icons, the capturing plugin,
 * show and hide calls for switches, settings and main menu, and the viewport.
 */
package com.privenex.camerano.camera.modules;

import android.view.MotionEvent;

import com.privenex.camerano.camera.plugins.IPlugin;
import com.privenex.camerano.camera.ui.IViewPort;

public interface IModule {
    boolean onSingleTapUp(MotionEvent e);
    int  getMenuIconRes();
    int  getSubMenuIconRes();
    IPlugin getCapturePlugin();

    void showCameraSwitch();
    void showSettingsButton();
    void hideCameraSwitch();
    void hideModuleSwitch();
    void hideSettingsButton();
    void showMainMenu();
    void hideMainMenu();
    void onViewInitialized();

    IViewPort getViewPort();

}
