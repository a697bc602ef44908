// Stand-in for the Tencent long-text TTS SDK: speaking speeds (0 normal, higher is faster).
package com.tencent.qcloudtts;

public enum VoiceSpeed {
    VOICE_SPEED_NORMAL(0), VOICE_SPEED_ACCELERATE(1), VOICE_SPEED_VERY_FAST(2);

    private final int num;

    VoiceSpeed(int num) { this.num = num; }

    public int getNum() { return num; }
}
