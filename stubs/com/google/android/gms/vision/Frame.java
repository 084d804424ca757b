// Stands in for Play Services Vision's Frame: one camera image handed to a Detector.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer imageData;

    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /** The size and format are not needed: the stand-in detectors read the content only. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            return this;
        }

        /**
         * Play Services throws here without data.
         */
        public Frame build() {
            return frame;
        }
    }
}
