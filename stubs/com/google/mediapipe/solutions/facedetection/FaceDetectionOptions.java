// Stand-in for the MediaPipe face detection SDK: detector settings.
package com.google.mediapipe.solutions.facedetection;

public class FaceDetectionOptions {
    private final boolean staticImageMode;
    private final int modelSelection;
    private final float minDetectionConfidence;

    private FaceDetectionOptions(Builder b) {
        staticImageMode = b.staticImageMode;
        modelSelection = b.modelSelection;
        minDetectionConfidence = b.minDetectionConfidence;
    }

    public static Builder builder() { return new Builder(); }

    public boolean staticImageMode() { return staticImageMode; }

    public int modelSelection() { return modelSelection; }

    public float minDetectionConfidence() { return minDetectionConfidence; }

    public static class Builder {
        private boolean staticImageMode;
        private int modelSelection;
        private float minDetectionConfidence = 0.5f;

        public Builder setStaticImageMode(boolean value) { staticImageMode = value; return this; }

        public Builder setModelSelection(int value) { modelSelection = value; return this; }

        public Builder setMinDetectionConfidence(float value) { minDetectionConfidence = value; return this; }

        public FaceDetectionOptions build() { return new FaceDetectionOptions(this); }
    }
}
