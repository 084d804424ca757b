/*
 * Starts a CameraSource only when a start has been asked for and the preview surface exists.
 * Either start or surfaceCreated may come first, and whichever comes second triggers startIfReady
 * to open the camera. stop cancels a pending start and stops the source. release also frees the
 * source and forgets it. Measuring and layout give every child this view's full size, so overlays
 * line up with the preview.
 */
package com.solrivan.interactivelauncher.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a SurfaceView filling this view; children from the layout,
 * such as the GraphicOverlay, are laid over it at the same size.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    /**
     * start sets this flag, and it is cleared when the camera starts or stop runs, so a surface
     * created later does not start the camera again.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // The surface callback cannot throw, so a failure here is only logged; a
                    // caller of start gets the IOException itself.
                    Log.e("CameraSourcePreview", "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes here; an open camera keeps running until stop is called.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    /** Starts the camera now if the surface is ready, else as soon as it is. */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // The flag is cleared before starting, so a surface recreated later finds no pending
            // request.
            startRequested = false;
            cameraSource.start(surfaceView.getHolder());
        }
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured at exactly this view's size, so the surface and any overlay
        // match.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children are laid out in this view's own coordinates, at 0,0 with its full width and
            // height.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
