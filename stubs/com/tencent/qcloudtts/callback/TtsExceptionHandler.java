// Stand-in for the Tencent long-text TTS SDK: receives the error when a text cannot be spoken.
package com.tencent.qcloudtts.callback;

import com.tencent.qcloudtts.exception.TtsException;

public interface TtsExceptionHandler {
    void onRequestException(TtsException exception);
}
