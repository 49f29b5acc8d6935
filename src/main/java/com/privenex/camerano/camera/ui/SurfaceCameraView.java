/*
 * A SurfaceView subclass that adds no behaviour. Its three constructors pass straight through,
 * including the two used when it is inflated from layout XML.
 */
package com.privenex.camerano.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceCameraView extends SurfaceView {
    public SurfaceCameraView(Context context) {
        super(context);
    }

    public SurfaceCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
