// Stand-in for CameraX 1.0 androidx.camera.lifecycle.ProcessCameraProvider: the process's camera provider. The
// cameras are those of android.hardware.camera2.CameraManager of the given context; binding attaches the use cases
// to the camera the selector picks and returns it; use cases are unbound on request or when their owner's
// lifecycle is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.HostCamera;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider sInstance;

    private final Context mContext;
    private final Map<String, HostCamera> mCameras = new HashMap<>();
    private final Map<UseCase, LifecycleOwner> mBound = new LinkedHashMap<>();
    private final Set<LifecycleOwner> mObservedOwners = new HashSet<>();

    private ProcessCameraProvider(Context context) {
        mContext = context;
    }

    /** The provider of the context's application (a new one when the application changed, as between tests). */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ProcessCameraProvider(appContext);
        }
        return Futures.immediateFuture(sInstance);
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCase... useCases) {
        // No main-thread check is made here, whereas CameraX throws when bindToLifecycle or unbind
        // is called off the main thread.
        List<CameraInfo> cameras = cameraSelector.filter(getCameras());
        if (cameras.isEmpty()) {
            throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given"
                    + " use case");
        }
        HostCamera camera = (HostCamera) cameras.get(0);
        if (mObservedOwners.add(lifecycleOwner)) {
            lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        unbindOwner(source);
                    }
                }
            });
        }
        // A use case already bound to another owner is simply rebound to this one, whereas CameraX
        // throws IllegalStateException in that case.
        for (UseCase useCase : useCases) {
            useCase.onAttach(camera);
            mBound.put(useCase, lifecycleOwner);
        }
        return camera;
    }

    public void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (mBound.remove(useCase) != null) {
                useCase.onDetach();
            }
        }
    }

    public void unbindAll() {
        List<UseCase> bound = new ArrayList<>(mBound.keySet());
        mBound.clear();
        for (UseCase useCase : bound) {
            useCase.onDetach();
        }
    }

    private void unbindOwner(LifecycleOwner owner) {
        mObservedOwners.remove(owner);
        Iterator<Map.Entry<UseCase, LifecycleOwner>> it = mBound.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UseCase, LifecycleOwner> entry = it.next();
            if (entry.getValue() == owner) {
                it.remove();
                entry.getKey().onDetach();
            }
        }
    }

    /** Every camera of the host, in CameraManager's order. */
    private List<CameraInfo> getCameras() {
        CameraManager manager = mContext.getSystemService(CameraManager.class);
        List<CameraInfo> cameras = new ArrayList<>();
        try {
            for (String id : manager.getCameraIdList()) {
                HostCamera camera = mCameras.get(id);
                if (camera == null) {
                    camera = new HostCamera(id, manager.getCameraCharacteristics(id));
                    mCameras.put(id, camera);
                }
                cameras.add(camera);
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException("Unable to read the cameras", e);
        }
        return cameras;
    }
}
