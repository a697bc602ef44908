// Stand-in for the MediaPipe face detection SDK: receives the result of each image sent.
package com.google.mediapipe.solutions.facedetection;

public interface ResultListener {
    void run(FaceDetectionResult result);
}
