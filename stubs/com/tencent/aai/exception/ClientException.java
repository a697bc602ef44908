// Stand-in for the Tencent real-time ASR SDK: a failure on the device side (e.g. code -200, the microphone cannot record).
package com.tencent.aai.exception;

public class ClientException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }

    @Override
    public String toString() { return "ClientException{code=" + code + ", message=" + getMessage() + "}"; }
}
