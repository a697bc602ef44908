// Stand-in for the Tencent long-text TTS SDK: languages.
package com.tencent.qcloudtts;

public enum VoiceLanguage {
    VOICE_LANGUAGE_CHINESE(1);

    private final int num;

    VoiceLanguage(int num) { this.num = num; }

    public int getNum() { return num; }
}
