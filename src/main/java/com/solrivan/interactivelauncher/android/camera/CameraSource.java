/*
 * A CameraSourceBuilder writes the facing, size, rate, flash and focus into one CameraSource, and
 * start uses them to open and configure a camera and begin its preview. start chooses the camera,
 * the nearest supported preview size, the focus and flash modes the camera supports, and the
 * display turn. Each preview frame then goes through a rate check and is wrapped as an NV21 Frame
 * for the detector. The camera field is non-null only between start and stop. stop closes the
 * camera and allows a later start, while release also frees the detector.
 */
package com.solrivan.interactivelauncher.android.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens a camera through android.hardware.Camera, shows its preview on a surface and hands the
 * preview frames, at most the requested number a second, to the detector it was built with.
 */
public class CameraSource {
    private final Context context;
    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * These are the defaults when the builder leaves them unset; start overwrites width and height
     * with the size it actually picks, and the frames use that size.
     */
    private int width = 1024;
    private int height = 768;
    private float fps = 30.0f;
    /**
     * These stay null unless set, and each is applied only if the opened camera lists it as
     * supported.
     */
    private String flashMode;
    private String focusMode;
    private Camera camera;
    /**
     * This is the elapsedRealtime, in ms, of the last frame handed to the detector; 0 means none
     * has been handed on yet.
     */
    private long lastFrameTime;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Every setter writes straight into the one CameraSource made here, and build returns that
     * same object, so a setter called after build still changes it.
     */
    public static class CameraSourceBuilder {
        private final CameraSource cameraSource;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            cameraSource.width = width;
            cameraSource.height = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            cameraSource.fps = fps;
            return this;
        }

        public CameraSourceBuilder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        public CameraSourceBuilder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    public void start(SurfaceHolder holder) throws IOException {
        // A second start while a camera is open does nothing; stop must run first to open one
        // again.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first camera with the wanted facing. With no match, id ends at
        // getNumberOfCameras() and info holds the last camera checked, and that id is what
        // Camera.open gets.
        int id = 0;
        for (; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                break;
            }
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Could not open a camera facing " + facing, e);
        }

        Camera.Parameters parameters = camera.getParameters();
        // The supported preview size nearest the requested one
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            // Distance is the sum of the width and height gaps. Asking for 1024x768, 1280x720
            // scores 256+48=304 and 960x720 scores 64+48=112, so 960x720 wins; on a tie the
            // earlier size stays.
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        // If the camera lists no sizes, the requested width and height stay and still describe the
        // frames.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            width = best.width;
            height = best.height;
        }
        if (supports(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (supports(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);

        // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270 degrees.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        // A back camera with orientation 90 on an unturned display gives 90. A front camera with
        // orientation 270 and rotation 90 gives (720-270-90)%360=0; the 720 keeps the sum
        // positive.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (720 - info.orientation - rotation) % 360 : (info.orientation - rotation + 360) % 360);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                long now = SystemClock.elapsedRealtime();
                // At 30 fps the gap is about 33.3 ms, so a frame 20 ms after the last passed one
                // is dropped. The first frame always passes because lastFrameTime is still 0.
                if (lastFrameTime != 0 && now - lastFrameTime < 1000 / fps) {
                    return;
                }
                lastFrameTime = now;
                // NV21 is Camera's default preview format, and start never sets another one.
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21).build());
            }
        });
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            // The callback is cleared first so that no further frames reach the detector once the
            // camera is going away.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting camera to null lets a later start open a camera again.
            camera = null;
        }
    }

    public void release() {
        stop();
        // stop alone keeps the detector for a later start; after release the detector is released
        // too.
        detector.release();
    }

    public String getFlashMode() {
        return flashMode;
    }

    /** Takes effect at once on an open camera that supports the mode, else when the camera starts. */
    public boolean setFlashMode(String mode) {
        // With no camera open, the mode is only stored, and it is checked against the camera's
        // list at the next start.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (!supports(parameters.getSupportedFlashModes(), mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
        flashMode = mode;
        return true;
    }

    /**
     * Zooms by a pinch's scale factor: a factor of 2 moves the zoom up by its whole range, 0.5 down
     * by half of it. Returns the new zoom step.
     */
    public int zoom(float scale) {
        if (camera == null) {
            return 0;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return 0;
        }
        int max = parameters.getMaxZoom();
        // With max 30 and zoom 10, a scale of 1.5 gives 10+15=25. A scale of 0.5 gives 10-15=-5,
        // which clamps to 0.
        int zoom = Math.max(0, Math.min(max, Math.round(parameters.getZoom() + (scale - 1) * max)));
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        return zoom;
    }

    private static boolean supports(List<String> modes, String mode) {
        // A null list, as from a camera reporting no modes, counts as unsupported.
        return modes != null && modes.contains(mode);
    }
}
