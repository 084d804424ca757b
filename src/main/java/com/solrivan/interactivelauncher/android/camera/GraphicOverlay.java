package com.solrivan.interactivelauncher.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view laid over the camera preview (CameraSourcePreview lays it at the preview's size); the
 * scanner anchors its hints on it. T is the kind of detected item it is meant for.
 */
public class GraphicOverlay<T> extends View {

    /**
     * Layout inflation calls this two-argument constructor; it is the only constructor.
     */
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
