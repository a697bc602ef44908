// Stand-in for the Tencent real-time ASR SDK: a failure reported by the recognition service.
package com.tencent.aai.exception;

public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }

    @Override
    public String toString() { return "ServerException{code=" + code + ", message=" + getMessage() + "}"; }
}
