// Stand-in for the WeBank face verification SDK (a camera + cloud service): local checks, the face itself from a host setting.
package com.webank.facelight.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;
import java.io.Serializable;

/**
 * initSdk accepts the Bundle's "inputData" when every field is filled in; startWbFaceVeirifySdk
 * then succeeds when the camera permission is granted and hostFacePresent is true. Callbacks
 * arrive on the main thread.
 */
public class WbCloudFaceVerifySdk {
    /** Host setting (device stand-in, tests): whether a face is in front of the camera. */
    public static volatile boolean hostFacePresent = true;

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Handler main = new Handler(Looper.getMainLooper());
    private InputData loggedIn;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, nonce, userId, sign, keyLicence;
        public final FaceVerifyStatus.Mode verifyMode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce,
                String userId, String sign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        /** The name of the first required field that is empty, or null. */
        String missingField() {
            String[][] fields = {{"faceId", faceId}, {"orderNo", orderNo}, {"appId", appId}, {"version", version},
                    {"nonce", nonce}, {"userId", userId}, {"sign", sign}, {"keyLicence", keyLicence}};
            for (String[] f : fields) if (TextUtils.isEmpty(f[1])) return f[0];
            return verifyMode == null ? "verifyMode" : null;
        }
    }

    /**
     * This stub only checks that inputData is an InputData with every field filled in, while the
     * SDK's initSdk also logs in through its cloud service.
     */
    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        String missing = input instanceof InputData ? ((InputData) input).missingField() : "inputData";
        main.post(() -> {
            if (missing != null) {
                loggedIn = null;
                listener.onLoginFailed(new WbFaceError("11000", "invalid parameter: " + missing + " is empty"));
            } else {
                loggedIn = (InputData) input;
                listener.onLoginSuccess();
            }
        });
    }

    /**
     * This opens no camera screen, and the result depends only on the camera permission and
     * hostFacePresent, while the SDK captures and checks a live face.
     */
    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        InputData input = loggedIn;
        main.post(() -> {
            WbFaceVerifyResult result;
            if (input == null) {
                result = new WbFaceVerifyResult(false, null, null, new WbFaceError("41000", "initSdk has not succeeded"));
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                result = new WbFaceVerifyResult(false, input.orderNo, input.faceId, new WbFaceError("41002", "no camera permission"));
            } else if (!hostFacePresent) {
                result = new WbFaceVerifyResult(false, input.orderNo, input.faceId, new WbFaceError("41101", "no face detected"));
            } else {
                result = new WbFaceVerifyResult(true, input.orderNo, input.faceId, null);
            }
            listener.onFinish(result);
        });
    }

    public void release() {
        loggedIn = null;
    }
}
