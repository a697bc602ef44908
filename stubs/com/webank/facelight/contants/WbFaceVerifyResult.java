// Stand-in for the WeBank face SDK: the outcome of one face check, for the order and face id it was started with.
package com.webank.facelight.contants;

public class WbFaceVerifyResult {
    private final boolean success;
    private final String orderNo;
    private final String faceId;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String orderNo, String faceId, WbFaceError error) {
        this.success = success;
        this.orderNo = orderNo;
        this.faceId = faceId;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getFaceId() {
        return faceId;
    }

    /** Null on success. */
    public WbFaceError getError() {
        return error;
    }
}
