/*
 * Drives home's scan commands through ScannerActivity, feeding each reader a result by hand and
 * handing the scanner's result back to home as an activity result. The barcode path checks that
 * home shows the scanned text unchanged. The text path runs OcrCaptureActivity on a faked camera
 * frame. A cancelled reader leaves home nothing.
 */
package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Job 29: "scan code" / "scan this" on home open the scanner, which opens the barcode or text reader and hands its text back to home. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void scannedCodeIsShownOnHome() {
        Home home = new Home();
        // Drains the boot launches so that the first intent after typing is the scanner.
        home.started();
        Intent scan = home.type("scan code").started().get(0);
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("START_SCANNER", scan.getAction());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        ShadowActivity shadow = shadowOf(scanner);
        // The scanner opens the barcode reader as soon as it is set up, with no input.
        Intent reader = shadow.getNextStartedActivity();
        assertEquals(BarcodeReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Answers the reader with RESULT_OK and a barcode carrying the text; the scanner then
        // finishes with a result of its own.
        shadow.receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE, new Barcode("visit http://launcher.example now")));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("scanner_result_action", result.getAction());

        // Delivered to home against the intent that started the scanner, as Android would route it
        // back; idling lets home show it.
        shadowOf(home.activity).receiveResult(scan, shadow.getResultCode(), result);
        Home.idle(1);
        assertEquals(View.VISIBLE, home.activity.findViewById(R.id.scanResultHolder).getVisibility());
        assertEquals("visit http://launcher.example now", ((TextView) home.activity.findViewById(R.id.scannedText)).getText().toString());
    }

    private static ScannerActivity scanner(String action) {
        // Builds the scanner without home, from an intent carrying only the action.
        Intent intent = new Intent(Home.device(), ScannerActivity.class).setAction(action);
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
    }

    /** "scan this": the text reader reads a camera frame and answers with result code 0 (its "cancelled"), yet its text still goes home as a scan. */
    @Test
    public void scannedTextIsShownOnHome() {
        Home home = new Home();
        home.started();
        Intent scan = home.type("scan this").started().get(0);
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(ScannerActivity.class, scan).setup().get());
        Intent reader = scanner.getNextStartedActivity();
        assertEquals(OcrCaptureActivity.class.getName(), reader.getComponent().getClassName());
        // Adds camera 0 so that OcrCaptureActivity finds a camera when it is set up.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        OcrCaptureActivity ocr = Robolectric.buildActivity(OcrCaptureActivity.class, reader).setup().get();
        Home.idle(1);
        SurfaceView surface = (SurfaceView) ((ViewGroup) ocr.findViewById(R.id.preview)).getChildAt(0);
        // Robolectric's fake surface does not notify anyone by itself, so each registered callback
        // is told that the surface now exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The Camera sits in private fields, cameraSource and then camera, so it is read by
        // reflection to push a preview frame into it.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(ocr, "cameraSource"), "camera");
        shadowOf(camera).invokePreviewCallback("Meet at 5".getBytes());
        ocr.findViewById(R.id.clickPhoto).performClick();
        // The OCR screen's result code and intent are passed to the scanner unchanged.
        scanner.receiveResult(reader, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        assertEquals(Activity.RESULT_OK, scanner.getResultCode());

        shadowOf(home.activity).receiveResult(scan, scanner.getResultCode(), scanner.getResultIntent());
        Home.idle(1);
        // Trimmed, since the text shown may carry surrounding whitespace.
        assertEquals("Meet at 5", ((TextView) home.activity.findViewById(R.id.scannedText)).getText().toString().trim());
    }

    /** Backing out of the barcode reader closes the scanner with nothing for home. */
    @Test
    public void closedReaderReturnsNothing() {
        ScannerActivity activity = scanner("START_SCANNER");
        ShadowActivity scanner = shadowOf(activity);
        // Backing out of the reader yields RESULT_CANCELED with no data.
        scanner.receiveResult(scanner.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, scanner.getResultCode());
        assertNull(scanner.getResultIntent());
    }
}
