/*
 * A TextureView subclass that adds no behaviour. Its three constructors pass straight through,
 * including the two used when it is inflated from layout XML.
 */
package com.privenex.camerano.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureCameraView extends TextureView {
    public TextureCameraView(Context context) {
        super(context);
    }

    public TextureCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
