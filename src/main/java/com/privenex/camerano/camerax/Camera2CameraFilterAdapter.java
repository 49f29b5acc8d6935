/*
 * Adapts a Camera2CameraFilter.Camera2Filter to CameraX's CameraFilter interface. filter passes
 * the wrapped filter and the incoming camera list to Camera2CameraFilter.a and returns that
 * result. getIdentifier passes this adapter to e.a.
 */
package com.privenex.camerano.camerax;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.e;
import androidx.camera.core.impl.Identifier;

import java.util.List;

/**
 * Adapter which wraps around a {@link Camera2CameraFilter.Camera2Filter}.
 */
public final class Camera2CameraFilterAdapter implements CameraFilter {

    /**
     * Set once by the constructor; every filter call hands this same instance on.
     */
    public final Camera2CameraFilter.Camera2Filter camera2Filter;

    public Camera2CameraFilterAdapter(@NonNull Camera2CameraFilter.Camera2Filter camera2Filter) {
        this.camera2Filter = camera2Filter;
    }

    @NonNull
    @Override
    public List<CameraInfo> filter(@NonNull List<CameraInfo> cameraInfos) {
        return Camera2CameraFilter.a(camera2Filter, cameraInfos);
    }

    @NonNull
    @Override
    public Identifier getIdentifier() {
        return e.a(this);
    }
}
