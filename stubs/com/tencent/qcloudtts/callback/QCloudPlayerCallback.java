// Stand-in for the Tencent long-text TTS SDK: playback events, called on the main thread.
package com.tencent.qcloudtts.callback;

public interface QCloudPlayerCallback {
    void onTTSPlayStart();

    void onTTSPlayWait();

    void onTTSPlayResume();

    void onTTSPlayNext();

    void onTTSPlayStop();

    void onTTSPlayEnd();

    void onTTSPlayAudioCachePath(String cachePath);

    /** A sentence starts; callbackId is its index in the text. */
    void onTTSPlayText(String text, int callbackId);

    /** currentWord (one character) at currentIndex of the whole text is being spoken. */
    void onTTSPlayProgress(String currentWord, int currentIndex);
}
