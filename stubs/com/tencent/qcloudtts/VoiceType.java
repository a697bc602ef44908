// Stand-in for the Tencent long-text TTS SDK: voices.
package com.tencent.qcloudtts;

public enum VoiceType {
    VOICE_TYPE_Zhi_Yu(1);

    private final int num;

    VoiceType(int num) { this.num = num; }

    public int getNum() { return num; }
}
