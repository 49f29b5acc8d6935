/*
 * Contract for plugins that supply a CameraX use case, and a rebuilt one after settings change.
 */
package com.privenex.camerano.camerax;

import androidx.camera.core.UseCase;

import com.privenex.camerano.camera.CameraSettings;

public interface  CapturePlugin {


    UseCase getUseCase();
    UseCase getUseCaseAfterSettingUpdate(CameraSettings.TYPE type);
}
