// Stand-in for the WeBank face SDK: the liveness check modes.
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode { REFLECTION }
}
