// Stand-in for the Tencent IM v2 SDK: offline push settings of a message (no push exists in-process).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
