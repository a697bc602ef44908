// Stand-in for the Tencent real-time ASR SDK: silence detection and callback timing of a recognition.
package com.tencent.aai.model.type;

public class AudioRecognizeConfiguration {
    private final boolean silentDetectTimeOut;
    private final int audioFlowSilenceTimeOut;
    private final int minAudioFlowSilenceTime;
    private final int minVolumeCallbackTime;

    private AudioRecognizeConfiguration(Builder b) {
        silentDetectTimeOut = b.silentDetectTimeOut;
        audioFlowSilenceTimeOut = b.audioFlowSilenceTimeOut;
        minAudioFlowSilenceTime = b.minAudioFlowSilenceTime;
        minVolumeCallbackTime = b.minVolumeCallbackTime;
    }

    /** Whether silence ends the recognition (through the timeout listener). */
    public boolean isSilentDetectTimeOut() { return silentDetectTimeOut; }

    /** Milliseconds of silence after which the recognition ends when silence detection is on. */
    public int getAudioFlowSilenceTimeOut() { return audioFlowSilenceTimeOut; }

    public int getMinAudioFlowSilenceTime() { return minAudioFlowSilenceTime; }

    public int getMinVolumeCallbackTime() { return minVolumeCallbackTime; }

    public static class Builder {
        private boolean silentDetectTimeOut = true;
        private int audioFlowSilenceTimeOut = 5000;
        private int minAudioFlowSilenceTime = 2000;
        private int minVolumeCallbackTime = 80;

        public Builder setSilentDetectTimeOut(boolean on) { silentDetectTimeOut = on; return this; }

        public Builder audioFlowSilenceTimeOut(int ms) { audioFlowSilenceTimeOut = ms; return this; }

        public Builder minAudioFlowSilenceTime(int ms) { minAudioFlowSilenceTime = ms; return this; }

        public Builder minVolumeCallbackTime(int ms) { minVolumeCallbackTime = ms; return this; }

        public AudioRecognizeConfiguration build() { return new AudioRecognizeConfiguration(this); }
    }
}
