// Stand-in for the Tencent long-text TTS SDK: volume levels.
package com.tencent.qcloudtts;

public enum VoiceVolume {
    VOICE_VOLUME_TEN(10);

    private final int num;

    VoiceVolume(int num) { this.num = num; }

    public int getNum() { return num; }
}
