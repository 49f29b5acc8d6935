// Stand-in for CameraX 1.0 androidx.camera.core.ExtendableBuilder: a use case builder that interop extenders add
// options to. Here its config is a plain map of option key to value.
package androidx.camera.core;

import java.util.Map;

public interface ExtendableBuilder<T> {
    Map<Object, Object> getMutableConfig();
}
