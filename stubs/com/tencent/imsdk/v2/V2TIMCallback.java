// Stand-in for the Tencent IM v2 SDK: result callback of an IM operation without a value.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
