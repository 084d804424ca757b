// Stands in for Play Services Vision's BarcodeDetector: reads a Barcode from each line of text a frame's content holds.
package com.google.android.gms.vision.barcode;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class BarcodeDetector extends Detector<Barcode> {

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        for (String line : readLines(frame)) {
            barcodes.append(barcodes.size(), new Barcode(line));
        }
        return barcodes;
    }
}
