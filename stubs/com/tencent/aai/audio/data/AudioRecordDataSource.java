// Stand-in for the Tencent real-time ASR SDK: the microphone as audio source (the host's AAIClient.hostSay feeds it).
package com.tencent.aai.audio.data;

public class AudioRecordDataSource {
    private final int audioSource;

    /** @param audioSource the Android audio source to record from (1 is the microphone) */
    public AudioRecordDataSource(int audioSource) { this.audioSource = audioSource; }

    public int getAudioSource() { return audioSource; }
}
