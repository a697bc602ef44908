// Stand-in for the Tencent real-time ASR SDK: the recognition engine model (e.g. "16k_zh") and result type.
package com.tencent.aai.model.type;

public class AudioRecognizeTemplate {
    private final String engineModelType;
    private final int resType;

    public AudioRecognizeTemplate(String engineModelType, int resType) {
        this.engineModelType = engineModelType;
        this.resType = resType;
    }

    public String getEngineModelType() { return engineModelType; }

    public int getResType() { return resType; }
}
