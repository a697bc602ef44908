// Stand-in for the Tencent IM v2 SDK: a group member (only the id is kept).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    private final String userID;

    public V2TIMGroupMemberInfo(String userID) { this.userID = userID; }

    public String getUserID() { return userID; }
}
