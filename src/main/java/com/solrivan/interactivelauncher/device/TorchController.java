package com.solrivan.interactivelauncher.device;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

/**
 * Turns the torch on or off, using the camera2 torch API on Marshmallow and later
 * and the legacy Camera API on older devices.
 */
public class TorchController {

    private static final String TAG = "b";
    private Context context;
    private CameraManager cameraManager;
    private Camera camera;
    private Camera.Parameters cameraParameters;

    public TorchController(Context context) {
        super();
        this.context = context;
    }

    public void turnOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager != null) {

                    // Uses the first camera id the system lists, assuming it has a flash; an empty
                    // list throws an unchecked index exception that the catch does not handle.
                    String startCameraId = cameraManager.getCameraIdList()[0];
                    cameraManager.setTorchMode(startCameraId, true);
                }
            } catch (CameraAccessException e) {
                Log.e(TAG,e.toString());
            }
        } else {
            // Legacy path: the torch only stays lit while this Camera is open with preview
            // running, and it is released by turnOff.
            if (camera == null) {
                camera = Camera.open();
            }

            cameraParameters = camera.getParameters();

            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            camera.setParameters(cameraParameters);

            camera.startPreview();
        }
    }

    public void turnOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager != null) {

                    String startCameraId = cameraManager.getCameraIdList()[0];
                    cameraManager.setTorchMode(startCameraId, false);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            // Reuses the Camera opened by turnOn when there is one, and releases it afterwards.
            if (camera == null) {
                camera = Camera.open();
            }

            cameraParameters = camera.getParameters();

            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            camera.setParameters(cameraParameters);

            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}
