package com.solrivan.interactivelauncher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.snackbar.Snackbar;
import com.solrivan.interactivelauncher.android.CrashHandler;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.android.camera.CameraSource;
import com.solrivan.interactivelauncher.android.camera.CameraSourcePreview;
import com.solrivan.interactivelauncher.android.camera.GraphicOverlay;

import java.io.IOException;

public final class OcrCaptureActivity extends AppCompatActivity {

    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<Object> graphicOverlay;
    public StringBuilder recognizedText;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ocr_capture);

        // Installs a handler that closes this screen only when CrashHandler is not already the
        // default. Note that it replaces the default for the whole process, not just this
        // activity, and hands each error on to the handler it replaced.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            // Close this screen on uncaught exceptions
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    try {
                        finish();
                    } catch (Exception ignored) {
                    }
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, e);
                    }
                }
            });
        }

        cameraPreview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        Snackbar.make(graphicOverlay, "Pinch/Stretch to zoom", Snackbar.LENGTH_LONG).show();

        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // Detector creation is delayed 400 ms, likely so the preview has a measured size,
            // since startCamera reads its width and height.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createTextDetector(false, false);
                }
            }, 400);
        } else {
            requestCameraPermission();
        }

        gestureDetector = new GestureDetector(this, new OcrCaptureActivity.TapListener());
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        View clickPhoto = findViewById(R.id.clickPhoto);
        clickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned until some text has been recognized.
                if (recognizedText == null || recognizedText.toString().length() == 0) {
                    return;
                }

                Intent returnedVal = new Intent();
                returnedVal.putExtra("String", recognizedText.toString());
                // The result code is RESULT_CANCELED, so callers must read the "String" extra
                // rather than test for RESULT_OK.
                setResult(RESULT_CANCELED, returnedVal);
                finish();
            }
        });

        View flash = findViewById(R.id.flash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraSource != null) {
                    // Toggles between "off" and "torch". Any mode other than "off" switches to
                    // "off".
                    cameraSource.setFlashMode("off".equals(cameraSource.getFlashMode()) ?
                            "torch" : "off");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    private void requestCameraPermission() {
        Log.w(OcrCaptureActivity.class.getSimpleName(), "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // With no rationale needed, the permission is requested at once. Otherwise it is requested
        // only after the user taps the snackbar action. Request code 2 is used in both cases.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        2);
            }
        };
        Snackbar.make(graphicOverlay, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, listener)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length != 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The following onResume starts the preview once the source exists.
            createTextDetector(false, false);
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps the scale accumulating, so zoom is applied once, at the end,
            // with the whole gesture's factor.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // cameraSource is null until the detector is created or after a failed start, so zoom
            // is skipped then.
            if (cameraSource != null) {
                cameraSource.zoom(detector.getScaleFactor());
            }
        }
    }

    private void startCameraPreview() {
        // A nonzero code reports a Play services availability problem and shows a resolution
        // dialog with request code 9001. The preview is still attempted afterwards.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != 0) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException exception) {
                Log.e("OcrCaptureActivity", "Unable to start camera source.", exception);
                // On failure the source is released and cleared, so later starts skip it until it
                // is rebuilt.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start is delayed 500 ms, after the 400 ms creation delay in onCreate, so a first resume
        // usually finds cameraSource set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCameraPreview();
            }
        }, 500);
    }

    @SuppressLint("InlinedApi")
    private void createTextDetector(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();
        textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                SparseArray<TextBlock> items = detections.getDetectedItems();
                // Keeps the previous text when a frame has no detections, so brief misses do not
                // clear the result.
                if (items.size() != 0) {
                    recognizedText = new StringBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        TextBlock item = items.valueAt(i);
                        recognizedText.append(item.getValue()).append(" ");
                        // A line break is added after any block containing a period.
                        if (item.getValue().contains(".")) {
                            recognizedText.append("\n");
                        }
                    }
                }
            }
        });

        // When the detector is not yet operational, storage is checked, since low storage can keep
        // its dependencies from downloading. The camera is started either way.
        if (!textRecognizer.isOperational()) {
            Log.w("OcrCaptureActivity", "Detector dependencies are not yet available.");

            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w("OcrCaptureActivity", LauncherUtils.getStringWithLanguage(R.string.low_storage_error));
            }
        }
        startCamera(textRecognizer);
    }

    private void startCamera(TextRecognizer textRecognizer) {
        int width = findViewById(R.id.preview).getWidth();
        int height = findViewById(R.id.preview).getHeight();

        int camId = 0;

        // Uses camera id 0 at the preview's current size, 2 fps, flash off and continuous focus.
        cameraSource = new CameraSource.CameraSourceBuilder(getApplicationContext(), textRecognizer)
                .setFacing(camId)
                .setRequestedPreviewSize(width, height)
                .setRequestedFps(2.0f)
                .setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF)
                .setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean r = scaleDetector.onTouchEvent(e);
        boolean c = gestureDetector.onTouchEvent(e);
        return r || c || super.onTouchEvent(e);
    }

    private boolean handleTap(float x, float y) {
        boolean hit = false;
        return hit;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key is consumed by returning true. Home and Back both close the screen.
        super.onKeyDown(keyCode, event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                finish();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }

        return true;
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return handleTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }
}
