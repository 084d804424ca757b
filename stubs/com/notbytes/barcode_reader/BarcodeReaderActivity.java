// Stands in for the Barcode-Reader library's BarcodeReaderActivity: shows the camera, and returns the first Barcode the barcode detector reads.
package com.notbytes.barcode_reader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.solrivan.interactivelauncher.android.camera.CameraSource;
import com.solrivan.interactivelauncher.android.camera.CameraSourcePreview;

import java.io.IOException;

public class BarcodeReaderActivity extends Activity {
    public static final String KEY_CAPTURED_BARCODE = "key_captured_barcode";

    private CameraSourcePreview preview;
    private CameraSource cameraSource;

    public static Intent getLaunchIntent(Context context, boolean autoFocus, boolean useFlash) {
        return new Intent(context, BarcodeReaderActivity.class)
                .putExtra("autoFocus", autoFocus)
                .putExtra("useFlash", useFlash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new CameraSourcePreview(this, null);
        setContentView(preview);

        BarcodeDetector detector = new BarcodeDetector();
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                if (detections.getDetectedItems().size() > 0 && !isFinishing()) {
                    setResult(RESULT_OK, new Intent().putExtra(KEY_CAPTURED_BARCODE, detections.getDetectedItems().valueAt(0)));
                    finish();
                }
            }
        });
        cameraSource = new CameraSource.CameraSourceBuilder(this, detector)
                .setFocusMode(getIntent().getBooleanExtra("autoFocus", false) ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(getIntent().getBooleanExtra("useFlash", false) ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts once the permission is granted; the grant dialog resumes this screen.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                preview.start(cameraSource, null);
            } catch (IOException e) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        preview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        preview.release();
    }
}
