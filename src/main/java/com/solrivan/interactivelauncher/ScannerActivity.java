/*
 * Bridges two capture screens and returns their result to the caller. onCreate reads the intent
 * action and starts the barcode reader with request 1001 or the OCR capture with request 1002.
 * onActivityResult takes the scanned value from whichever result arrives, wraps it in an intent
 * with action "scanner_result_action" and the extra "scanner_result", sets RESULT_OK, and
 * finishes. A small crash hook closes this activity before handing the error on.
 */
package com.solrivan.interactivelauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderActivity;
import com.solrivan.interactivelauncher.android.CrashHandler;

/**
 * A wrapper activity that launches the Barcode Scanner/OCR feature
 * and returns the result
 *
 */
public class ScannerActivity extends AppCompatActivity {

    /**
     * Invoked after the Scanner feature finishes with a result value
     *
     * @param requestCode Request code for Barcode Scanner Launcher
     * @param resultCode  Result code of Barcode Scanner Launcher
     * @param data        The result data containing the scan value
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1001 carries a Barcode parcelable, and its rawValue is returned. Request 1002
        // carries the recognized text in the "String" extra. Both are returned under the same
        // extra key, so the caller need not know which scanner ran.
        if (requestCode == 1001) {
            //Barcode Scanner result
            if (data != null) {
                Barcode br = data.getParcelableExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE);
                Intent speechReceivedIntent = new Intent();
                speechReceivedIntent.setAction("scanner_result_action");
                speechReceivedIntent.putExtra("scanner_result", br.rawValue);
                setResult(RESULT_OK, speechReceivedIntent);
            }
        } else if (requestCode == 1002) {
            // OCR Text Scanner results
            if (data != null) {
                String textResult = data.getStringExtra("String");
                Intent speechReceivedIntent = new Intent();
                speechReceivedIntent.setAction("scanner_result_action");
                speechReceivedIntent.putExtra("scanner_result", textResult);
                setResult(RESULT_OK, speechReceivedIntent);
            }
        }
        // Finishes for any request code, even when data is null. In that case no result was set,
        // so the caller gets the Activity default, RESULT_CANCELED, with no data.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Unless the current default handler is a CrashHandler, it is wrapped. The wrapper first
        // tries to finish this activity and then passes the error on to the earlier handler, so
        // existing crash reporting still runs.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Close the scanner on any uncaught error
                    try {
                        ScannerActivity.this.finish();
                    } catch (Exception ex) {
                    }
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            });
        }
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // An action other than the two below starts no scanner, and this activity stays open
            // showing its layout.
            switch (action) {
                case "START_SCANNER":
                    // Launch the BarCode Scanner
                    Intent intent1 = BarcodeReaderActivity.getLaunchIntent(this, true, false);
                    startActivityForResult(intent1, 1001);
                    break;
                case "START_TEXT_SCANNER":
                    // Launch the Text Scanner
                    Intent textScanner = new Intent(this, OcrCaptureActivity.class);
                    // Asks the OCR capture screen to start with autofocus enabled.
                    textScanner.putExtra("AutoFocus", true);
                    startActivityForResult(textScanner, 1002);
                    break;
            }
        }
    }

    /**
     * Home and Back close the activity without setting a result. Returning true reports every key
     * as handled, including ones the superclass already processed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

}
