// Stand-in for the Tencent IM v2 SDK: a user's profile (only the id is kept).
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private final String userID;

    public V2TIMUserFullInfo(String userID) { this.userID = userID; }

    public String getUserID() { return userID; }
}
