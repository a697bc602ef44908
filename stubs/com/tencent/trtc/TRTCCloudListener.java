// Stand-in for the Tencent TRTC SDK: the engine's callbacks (all empty by default), delivered on the main thread.
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

public abstract class TRTCCloudListener {
    /** result &gt; 0: entered, after that many ms; result &lt; 0: the error code, entry failed. */
    public void onEnterRoom(long result) {}

    public void onExitRoom(int reason) {}

    public void onRemoteUserEnterRoom(String userId) {}

    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onUserVideoAvailable(String userId, boolean available) {}

    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    public interface TRTCSnapshotListener {
        /** bmp is null when there was no picture to take. */
        void onSnapshotComplete(Bitmap bmp);
    }
}
