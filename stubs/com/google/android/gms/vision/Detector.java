// Stands in for Play Services Vision's Detector: finds items in each frame it receives and hands them to its Processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public abstract SparseArray<T> detect(Frame frame);

    /** The stand-in needs no downloaded model, so it is always ready. */
    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Without a processor the frame is dropped here; Play Services Vision throws
     * IllegalStateException instead.
     */
    public void receiveFrame(Frame frame) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    /**
     * With no recognition model here, the stand-ins read the text a frame's content holds: each
     * non-blank line made only of printable characters (image bytes that are not text give none).
     */
    protected static List<String> readLines(Frame frame) {
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        List<String> lines = new ArrayList<>();
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\\R")) {
            line = line.trim();
            if (!line.isEmpty() && line.chars().noneMatch(c -> Character.isISOControl(c) || c == 0xFFFD)) {
                lines.add(line);
            }
        }
        return lines;
    }
}
