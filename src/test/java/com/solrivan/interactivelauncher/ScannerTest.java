package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 29: "scan code" on home opens the scanner, which opens the barcode reader and hands its text back to home. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void scannedCodeIsShownOnHome() {
        Home home = new Home();
        home.started();
        Intent scan = home.type("scan code").started().get(0);
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("START_SCANNER", scan.getAction());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        ShadowActivity shadow = shadowOf(scanner);
        Intent reader = shadow.getNextStartedActivity();
        assertEquals(BarcodeReaderActivity.class.getName(), reader.getComponent().getClassName());
        shadow.receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE, new Barcode("visit http://launcher.example now")));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("scanner_result_action", result.getAction());

        shadowOf(home.activity).receiveResult(scan, shadow.getResultCode(), result);
        Home.idle(1);
        assertEquals(View.VISIBLE, home.activity.findViewById(R.id.scanResultHolder).getVisibility());
        assertEquals("visit http://launcher.example now", ((TextView) home.activity.findViewById(R.id.scannedText)).getText().toString());
    }

    private static ScannerActivity scanner(String action) {
        Intent intent = new Intent(Home.device(), ScannerActivity.class).setAction(action);
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
    }

    /** The text reader answers with result code 0 (its "cancelled"), yet its text still goes home as a scan. */
    @Test
    public void textReaderResultReachesHomeDespiteItsCode() {
        ShadowActivity scanner = shadowOf(scanner("START_TEXT_SCANNER"));
        Intent reader = scanner.getNextStartedActivity();
        assertEquals(OcrCaptureActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("AutoFocus", false));
        scanner.receiveResult(reader, Activity.RESULT_CANCELED, new Intent().putExtra("String", "Meet at 5."));
        assertEquals(Activity.RESULT_OK, scanner.getResultCode());
        assertEquals("Meet at 5.", scanner.getResultIntent().getStringExtra("scanner_result"));
    }

    /** Backing out of the barcode reader closes the scanner with nothing for home. */
    @Test
    public void closedReaderReturnsNothing() {
        ScannerActivity activity = scanner("START_SCANNER");
        ShadowActivity scanner = shadowOf(activity);
        scanner.receiveResult(scanner.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, scanner.getResultCode());
        assertNull(scanner.getResultIntent());
    }
}
