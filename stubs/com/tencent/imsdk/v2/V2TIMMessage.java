// Stand-in for the Tencent IM v2 SDK: a text or custom message; sender, group and ids are filled in when sent.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final int elemType;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;
    String msgID;
    String sender;
    String groupID;
    String userID;
    boolean self;
    long timestamp;

    V2TIMMessage(V2TIMTextElem textElem, V2TIMCustomElem customElem) {
        this.textElem = textElem;
        this.customElem = customElem;
        this.elemType = textElem != null ? V2TIM_ELEM_TYPE_TEXT
                : customElem != null ? V2TIM_ELEM_TYPE_CUSTOM : V2TIM_ELEM_TYPE_NONE;
    }

    /** The copy a receiver gets: same content and ids, seen from the other side. */
    V2TIMMessage copyForReceiver() {
        V2TIMMessage m = new V2TIMMessage(textElem, customElem);
        m.msgID = msgID;
        m.sender = sender;
        m.groupID = groupID;
        m.userID = userID;
        m.timestamp = timestamp;
        m.self = false;
        return m;
    }

    public int getElemType() { return elemType; }

    public V2TIMTextElem getTextElem() { return textElem; }

    public V2TIMCustomElem getCustomElem() { return customElem; }

    public String getMsgID() { return msgID; }

    public String getSender() { return sender; }

    public String getGroupID() { return groupID; }

    public String getUserID() { return userID; }

    public boolean isSelf() { return self; }

    public long getTimestamp() { return timestamp; }
}
