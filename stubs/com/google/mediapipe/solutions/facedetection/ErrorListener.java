// Stand-in for the MediaPipe face detection SDK: receives a failure to process an image.
package com.google.mediapipe.solutions.facedetection;

public interface ErrorListener {
    void onError(String message, RuntimeException e);
}
