// Stand-in for the MediaPipe face detection SDK: the faces found in one image.
package com.google.mediapipe.solutions.facedetection;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.List;

public class FaceDetectionResult {
    private final List<Detection> detections;
    private final Bitmap inputBitmap;

    FaceDetectionResult(List<Detection> detections, Bitmap inputBitmap) {
        this.detections = Collections.unmodifiableList(detections);
        this.inputBitmap = inputBitmap;
    }

    public List<Detection> multiFaceDetections() { return detections; }

    public Bitmap inputBitmap() { return inputBitmap; }

    /** One face: its confidence score. */
    public static class Detection {
        private final float score;

        Detection(float score) { this.score = score; }

        public float getScore() { return score; }
    }
}
