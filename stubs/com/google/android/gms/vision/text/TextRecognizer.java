// Stands in for Play Services Vision's TextRecognizer: turns each frame into text blocks, one per line of text the frame's content holds.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class TextRecognizer extends Detector<TextBlock> {

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (String line : readLines(frame)) {
            blocks.append(blocks.size(), new TextBlock(line));
        }
        return blocks;
    }
}
