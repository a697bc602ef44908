package com.meldara.network;

/**
 * The server's reply envelope: ret 0 is success, errmsg says why not, data carries the payload.
 * The message is read under both names the callers use, errmsg and errMsg.
 */
public class BaseBean<T> {
    private int ret;
    private String errmsg;
    private T data;

    public int getRet() {
        return ret;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getErrMsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
