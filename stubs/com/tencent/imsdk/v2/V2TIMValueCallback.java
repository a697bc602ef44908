// Stand-in for the Tencent IM v2 SDK: result callback of an IM operation that yields a value.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
