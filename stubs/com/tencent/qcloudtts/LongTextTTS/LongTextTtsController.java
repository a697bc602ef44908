// Stand-in for the Tencent long-text TTS SDK: "speaks" a text by timing it character by character and reporting progress on the main thread.
package com.tencent.qcloudtts.LongTextTTS;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;

/**
 * No sound is made: a text takes length x {@link #hostMillisPerChar} ms at normal speed (each speed step
 * above 0 is a quarter faster, below 0 a quarter slower). Callbacks: onTTSPlayStart, then per sentence
 * onTTSPlayNext (from the second on) and onTTSPlayText, per character onTTSPlayProgress, at the end
 * onTTSPlayEnd; stop reports onTTSPlayStop. One text plays at a time per controller.
 */
public class LongTextTtsController {
    /** Host setting: milliseconds one character takes at normal speed (tests set 0 to run fast). */
    public static volatile long hostMillisPerChar = 200;

    static final int ERR_NOT_INITIALIZED = 1;
    static final int ERR_EMPTY_TEXT = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;
    private long appId;
    private long projectId;
    private String secretId;
    private String secretKey;
    private volatile int voiceSpeed;
    private int voiceType;
    private int voiceVolume;
    private int voiceLanguage;
    private Playback current;

    public void init(Context context, long appId, String secretId, String secretKey) {
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
        initialized = true;
    }

    public void init(Context context, int appId, String secretId, String secretKey) {
        init(context, (long) appId, secretId, secretKey);
    }

    public int getVoiceSpeed() { return voiceSpeed; }

    public void setVoiceSpeed(int voiceSpeed) { this.voiceSpeed = voiceSpeed; }

    public int getVoiceType() { return voiceType; }

    public void setVoiceType(int voiceType) { this.voiceType = voiceType; }

    public int getVoiceVolume() { return voiceVolume; }

    public void setVoiceVolume(int voiceVolume) { this.voiceVolume = voiceVolume; }

    public int getVoiceLanguage() { return voiceLanguage; }

    public void setVoiceLanguage(int voiceLanguage) { this.voiceLanguage = voiceLanguage; }

    public void setProjectId(long projectId) { this.projectId = projectId; }

    /** Starts speaking text, stopping whatever this controller was speaking. */
    public void startTts(String text, TtsExceptionHandler handler, QCloudPlayerCallback callback) {
        boolean ready = initialized;
        main.post(() -> {
            stopCurrent();
            if (!ready || text == null || text.isEmpty()) {
                if (handler != null) {
                    handler.onRequestException(!ready ? new TtsException(ERR_NOT_INITIALIZED, "controller not initialised")
                            : new TtsException(ERR_EMPTY_TEXT, "text is empty"));
                }
                return;
            }
            current = new Playback(text, callback);
            main.post(current);
        });
    }

    public void stop() { main.post(this::stopCurrent); }

    public void pause() {
        main.post(() -> {
            if (current != null && !current.paused) {
                current.paused = true;
                main.removeCallbacks(current);
            }
        });
    }

    public void resume() {
        main.post(() -> {
            if (current != null && current.paused) {
                current.paused = false;
                main.post(current);
            }
        });
    }

    private void stopCurrent() {
        Playback p = current;
        if (p == null) return;
        current = null;
        main.removeCallbacks(p);
        if (p.callback != null) p.callback.onTTSPlayStop();
    }

    private long millisPerChar() {
        double factor = Math.max(0.25, 1 + 0.25 * voiceSpeed);
        return Math.round(hostMillisPerChar / factor);
    }

    private static boolean endsSentence(char c) {
        return "。！？!?；;\n".indexOf(c) >= 0;
    }

    /** One text being spoken; each run speaks the next character, the last run reports the end. */
    private final class Playback implements Runnable {
        final String text;
        final QCloudPlayerCallback callback;
        boolean started;
        boolean paused;
        int index;
        int sentence;

        Playback(String text, QCloudPlayerCallback callback) {
            this.text = text;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (current != this || paused) return;
            if (!started) {
                started = true;
                if (callback != null) callback.onTTSPlayStart();
            }
            if (index >= text.length()) {
                current = null;
                if (callback != null) callback.onTTSPlayEnd();
                return;
            }
            if (index == 0 || endsSentence(text.charAt(index - 1))) {
                int end = index;
                while (end < text.length() && !endsSentence(text.charAt(end))) end++;
                String s = text.substring(index, Math.min(text.length(), end + 1));
                if (callback != null) {
                    if (sentence > 0) callback.onTTSPlayNext();
                    callback.onTTSPlayText(s, sentence);
                }
                sentence++;
            }
            if (callback != null) callback.onTTSPlayProgress(String.valueOf(text.charAt(index)), index);
            index++;
            main.postDelayed(this, millisPerChar());
        }
    }
}
