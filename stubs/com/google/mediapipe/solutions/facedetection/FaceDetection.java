// Stand-in for the MediaPipe face detection SDK: no model runs here; the face count of an image comes from the host camera (FaceDetection.hostFaceCount).
package com.google.mediapipe.solutions.facedetection;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** send() reports on the calling thread before it returns: the result, or the error for an unusable bitmap. */
public class FaceDetection {
    /** Host setting: how many faces the camera sees in each image sent. */
    public static volatile int hostFaceCount = 1;

    private final FaceDetectionOptions options;
    private volatile ResultListener resultListener;
    private volatile ErrorListener errorListener;

    public FaceDetection(Context context, FaceDetectionOptions options) {
        this.options = options;
    }

    public void setResultListener(ResultListener listener) { resultListener = listener; }

    public void setErrorListener(ErrorListener listener) { errorListener = listener; }

    /** Drops the listeners: no model is held here. */
    public void close() {
        resultListener = null;
        errorListener = null;
    }

    public void send(Bitmap image) {
        String problem = image == null ? "bitmap is null" : image.isRecycled() ? "bitmap is recycled" : null;
        if (problem != null) {
            ErrorListener l = errorListener;
            if (l != null) l.onError(problem, new IllegalStateException(problem));
            return;
        }
        List<FaceDetectionResult.Detection> faces = new ArrayList<>();
        float score = Math.max(options.minDetectionConfidence(), 0.9f);
        for (int i = 0; i < Math.max(0, hostFaceCount); i++) faces.add(new FaceDetectionResult.Detection(score));
        ResultListener l = resultListener;
        if (l != null) l.run(new FaceDetectionResult(faces, image));
    }
}
