// Stand-in for the Tencent long-text TTS SDK: why a text could not be spoken.
package com.tencent.qcloudtts.exception;

public class TtsException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errCode;
    private final String errMsg;

    public TtsException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() { return errCode; }

    public String getErrMsg() { return errMsg; }
}
