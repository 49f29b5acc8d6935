/*
 * Lifecycle shared by camera plugins: setup with the app controller and module, view and camera
 * callbacks, start and stop, rollback, settings notifications and a readiness check.
 */
package com.privenex.camerano.camera.plugins;

import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.modules.IModule;

public interface IPlugin {
    public void setup(AppController appController, IModule module);
    public boolean isReady();

    public void onViewInitialized();
    public void onViewSizeChanged(int w ,int h);


    public void onCameraOpened();
    public void onPostSetupCamera();
    public void onCloseCamera();

    public void start();
    public void stop();

    public void rollback();

    public void onSettingsChanged();
    public void onFlashSettingsChanged();

    public void onStarted();
}
