// Stand-in for the Tencent real-time ASR SDK: the text recognised so far in a slice or segment.
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) { this.text = text; }

    public String getText() { return text; }
}
