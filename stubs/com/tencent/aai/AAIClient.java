// Stand-in for the Tencent real-time ASR SDK: recognises what the host's microphone "heard" (AAIClient.hostSay) and reports it on the main thread.
package com.tencent.aai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * There is one microphone in the process: at most one recognition runs (a new one cancels the running
 * one). Each {@link #hostSay(String)} is one utterance; utterances wait in a queue until a recognition
 * hears them. While heard, an utterance gives slices of growing prefixes (one character per
 * {@link #hostMillisPerChar} ms), then a segment with its whole text. stopAudioRecognize ends the
 * recognition with onSuccess(all segments heard, concatenated); an utterance cut off counts with the
 * part heard (one not yet begun goes back to the queue). cancelAudioRecognize ends it with no result.
 * With silence detection on, that much silence fires the timeout listener and ends it like a stop.
 */
public class AAIClient {
    /** Host setting: milliseconds it takes to say one character (tests set 0 to run fast). */
    public static volatile long hostMillisPerChar = 200;
    /** Host setting: false when the microphone cannot record; a start then fails with code -200. */
    public static volatile boolean hostMicrophoneAvailable = true;

    static final int ERR_RECORD_UNAVAILABLE = -200;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ConcurrentLinkedDeque<String> SAID = new ConcurrentLinkedDeque<>();
    /** The running recognition; only touched on the main thread. */
    private static Session active;

    private final Context context;
    private final int appId;
    private final int projectId;
    private final String secretId;
    private final AbsCredentialProvider credentialProvider;

    public AAIClient(Context context, int appId, int projectId, String secretId, AbsCredentialProvider credentialProvider) {
        this.context = context;
        this.appId = appId;
        this.projectId = projectId;
        this.secretId = secretId;
        this.credentialProvider = credentialProvider;
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeTimeoutListener timeoutListener,
                                    AudioRecognizeConfiguration configuration) {
        MAIN.post(() -> {
            if (!hostMicrophoneAvailable) {
                ClientException e = new ClientException(ERR_RECORD_UNAVAILABLE, "audio recording unavailable");
                if (resultListener != null) resultListener.onFailure(request, e, null, null);
                return;
            }
            if (active != null) active.end(false);
            active = new Session(request, resultListener, stateListener, timeoutListener,
                    configuration != null ? configuration : new AudioRecognizeConfiguration.Builder().build());
            active.begin();
        });
    }

    /** Ends the recognition of that request, reporting what was heard. */
    public void stopAudioRecognize(int requestId) {
        MAIN.post(() -> { if (active != null && active.request.getRequestId() == requestId) active.end(true); });
    }

    /** Ends the recognition of that request without a result. */
    public void cancelAudioRecognize(int requestId) {
        MAIN.post(() -> { if (active != null && active.request.getRequestId() == requestId) active.end(false); });
    }

    // ---------------------------------------------------------------- host API

    /** The person in front of the microphone says text (one utterance). */
    public static void hostSay(String text) {
        if (text == null || text.isEmpty()) return;
        SAID.add(text);
        MAIN.post(() -> { if (active != null) active.listen(); });
    }

    /** Forgets utterances nobody has heard yet and drops the running recognition without a word. */
    public static void hostReset() {
        SAID.clear();
        Runnable drop = () -> {
            if (active != null) {
                MAIN.removeCallbacks(active.speak);
                MAIN.removeCallbacks(active.silence);
                active = null;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) drop.run();
        else MAIN.post(drop);
    }

    // ---------------------------------------------------------------- recognition

    private static final class Session {
        final AudioRecognizeRequest request;
        final AudioRecognizeResultListener result;
        final AudioRecognizeStateListener state;
        final AudioRecognizeTimeoutListener timeout;
        final AudioRecognizeConfiguration config;
        final List<String> segments = new ArrayList<>();
        final Runnable speak = this::speak;
        final Runnable silence = this::silence;
        String utterance;
        int heard;
        int seq;

        Session(AudioRecognizeRequest request, AudioRecognizeResultListener result, AudioRecognizeStateListener state,
                AudioRecognizeTimeoutListener timeout, AudioRecognizeConfiguration config) {
            this.request = request;
            this.result = result;
            this.state = state;
            this.timeout = timeout;
            this.config = config;
        }

        void begin() {
            if (state != null) state.onStartRecord(request);
            listen();
        }

        /** Starts hearing the next queued utterance when idle, else waits (with the silence clock running). */
        void listen() {
            if (active != this || utterance != null) return;
            MAIN.removeCallbacks(silence);
            utterance = SAID.poll();
            if (utterance == null) {
                if (config.isSilentDetectTimeOut()) MAIN.postDelayed(silence, config.getAudioFlowSilenceTimeOut());
                return;
            }
            heard = 0;
            if (state != null) {
                state.onVoiceFlowStart(request, seq);
                state.onVoiceFlowStartRecognize(request, seq);
            }
            MAIN.post(speak);
        }

        void speak() {
            if (active != this || utterance == null) return;
            heard++;
            if (result != null) result.onSliceSuccess(request, new AudioRecognizeResult(filter(utterance.substring(0, heard))), seq);
            if (heard < utterance.length()) MAIN.postDelayed(speak, hostMillisPerChar);
            else finishUtterance();
        }

        void finishUtterance() {
            String text = filter(utterance.substring(0, heard));
            utterance = null;
            MAIN.removeCallbacks(speak);
            if (heard == 0) return;
            segments.add(text);
            if (result != null) result.onSegmentSuccess(request, new AudioRecognizeResult(text), seq);
            if (state != null) {
                state.onVoiceFlowFinishRecognize(request, seq);
                state.onVoiceFlowFinish(request, seq);
            }
            seq++;
            listen();
        }

        void silence() {
            if (active != this) return;
            if (timeout != null) {
                if (segments.isEmpty()) timeout.onFirstVoiceFlowTimeout(request);
                else timeout.onNextVoiceFlowTimeout(request);
            }
            end(true);
        }

        /** Stops recording; with report, the part of the utterance heard counts and all text is reported. */
        void end(boolean report) {
            if (active != this) return;
            active = null;
            if (utterance != null && heard == 0) SAID.addFirst(utterance);
            else if (utterance != null && report) finishUtterance();
            utterance = null;
            MAIN.removeCallbacks(speak);
            MAIN.removeCallbacks(silence);
            if (state != null) state.onStopRecord(request);
            if (report && result != null) result.onSuccess(request, String.join("", segments));
        }

        /** Applies the request's punctuation filter: 1 drops a final full stop, 2 drops all punctuation. */
        String filter(String text) {
            int mode = request.getFilterPunc();
            if (mode == 2) return text.replaceAll("\\p{P}", "");
            if (mode == 1) return text.replaceAll("[。.]+$", "");
            return text;
        }
    }
}
