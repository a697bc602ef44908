// Stand-in for the Tencent IM v2 SDK: send callback, with progress, of a message.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
