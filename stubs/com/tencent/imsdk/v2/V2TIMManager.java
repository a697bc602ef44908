// Stand-in for the Tencent IM v2 SDK: an in-process message bus; a group is a set of user ids, messages reach the group's other online members.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the bus is this singleton: after initSDK and login it is the member named by the
 * login user id, and it hears through the message manager's listeners. Other parties in the same JVM
 * (the device stand-in, tests) take part through {@link #hostMember(String)} and the host triggers.
 * Group membership is kept by user id and survives logout; only online members receive messages.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_NOT_INITIALIZED = 9001;
    static final int ERR_NOT_LOGGED_IN = 9002;
    static final int ERR_INVALID_PARAMETERS = 9003;
    static final int ERR_NOT_GROUP_MEMBER = 9004;
    static final int ERR_GROUP_NOT_FOUND = 9005;
    static final int ERR_ALREADY_GROUP_MEMBER = 10013;

    private static final Object BUS = new Object();
    private static final Map<String, Set<String>> groups = new LinkedHashMap<>();
    private static final Map<String, Member> hosts = new HashMap<>();
    private static long msgSeq;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();

    private boolean initialized;
    private V2TIMSDKListener sdkListener;
    private V2TIMGroupListener groupListener;
    private String loginUser;

    protected V2TIMManager() {}

    public static V2TIMManager getInstance() { return INSTANCE; }

    public static V2TIMMessageManager getMessageManager() { return MESSAGE_MANAGER; }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        synchronized (BUS) {
            initialized = true;
            sdkListener = listener;
        }
        if (listener != null) {
            post(listener::onConnecting);
            post(listener::onConnectSuccess);
        }
        return true;
    }

    public void unInitSDK() {
        synchronized (BUS) {
            initialized = false;
            loginUser = null;
            sdkListener = null;
        }
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        synchronized (BUS) { groupListener = listener; }
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        int code = 0;
        String desc = "";
        synchronized (BUS) {
            if (!initialized) { code = ERR_NOT_INITIALIZED; desc = "sdk not initialized"; }
            else if (isEmpty(userID) || isEmpty(userSig)) { code = ERR_INVALID_PARAMETERS; desc = "userID or userSig empty"; }
            else loginUser = userID;
        }
        report(callback, code, desc);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (BUS) { loginUser = null; }
        report(callback, 0, "");
    }

    public int getLoginStatus() {
        synchronized (BUS) { return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT; }
    }

    public String getLoginUser() {
        synchronized (BUS) { return loginUser; }
    }

    /** Joins (and, when nobody is in it yet, opens) a group; joining again reports code 10013. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code = 0;
        String desc = "";
        synchronized (BUS) {
            if (loginUser == null) { code = ERR_NOT_LOGGED_IN; desc = "not logged in"; }
            else if (isEmpty(groupID)) { code = ERR_INVALID_PARAMETERS; desc = "groupID empty"; }
            else if (!groups.computeIfAbsent(groupID, g -> new LinkedHashSet<>()).add(loginUser)) {
                code = ERR_ALREADY_GROUP_MEMBER; desc = "already group member";
            }
        }
        report(callback, code, desc);
    }

    static String appSend(V2TIMMessage message, String receiver, String groupID, V2TIMSendCallback<V2TIMMessage> callback) {
        String sender;
        synchronized (BUS) { sender = INSTANCE.loginUser; }
        if (sender == null) {
            report(callback, ERR_NOT_LOGGED_IN, "not logged in", message);
            return null;
        }
        try {
            String id = dispatch(message, sender, receiver, groupID);
            report(callback, 0, "", message);
            return id;
        } catch (SendError e) {
            report(callback, e.code, e.getMessage(), message);
            return null;
        }
    }

    /** Stamps the message as sent by sender and posts a copy to each other online recipient. */
    private static String dispatch(V2TIMMessage message, String sender, String receiver, String groupID) throws SendError {
        if (message == null) throw new SendError(ERR_INVALID_PARAMETERS, "message is null");
        List<String> recipients = new ArrayList<>();
        synchronized (BUS) {
            if (!isEmpty(groupID)) {
                Set<String> members = groups.get(groupID);
                if (members == null) throw new SendError(ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
                if (!members.contains(sender)) throw new SendError(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
                recipients.addAll(members);
            } else if (!isEmpty(receiver)) {
                recipients.add(receiver);
            } else {
                throw new SendError(ERR_INVALID_PARAMETERS, "no receiver and no group");
            }
            recipients.remove(sender);
            message.msgID = sender + "-" + (++msgSeq);
            message.sender = sender;
            message.groupID = isEmpty(groupID) ? null : groupID;
            message.userID = isEmpty(groupID) ? receiver : null;
            message.self = true;
            message.timestamp = System.currentTimeMillis() / 1000;
            for (String userId : recipients) {
                V2TIMMessage copy = message.copyForReceiver();
                Member host = hosts.get(userId);
                if (host != null && host.online) {
                    post(() -> host.deliver(copy));
                } else if (userId.equals(INSTANCE.loginUser) && INSTANCE.initialized) {
                    post(() -> {
                        for (V2TIMAdvancedMsgListener l : MESSAGE_MANAGER.listeners) l.onRecvNewMessage(copy);
                    });
                }
            }
        }
        return message.msgID;
    }

    // ---------------------------------------------------------------- host API (device stand-in, tests)

    /** A party of this JVM that takes part in the bus as user userId (created on first use). */
    public static Member hostMember(String userId) {
        synchronized (BUS) {
            Member m = hosts.computeIfAbsent(userId, Member::new);
            m.online = true;
            return m;
        }
    }

    /** The server logs the app's user out because the account signed in elsewhere. */
    public static void hostKickOffline() {
        V2TIMSDKListener l = logOutAppUser();
        if (l != null) post(l::onKickedOffline);
    }

    /** The app's user signature expires: the user is logged out and told so. */
    public static void hostExpireUserSig() {
        V2TIMSDKListener l = logOutAppUser();
        if (l != null) post(l::onUserSigExpired);
    }

    /** The group is dismissed: every member leaves it and the app hears of it if it was an online member. */
    public static void hostDismissGroup(String groupId) {
        V2TIMGroupListener l = null;
        synchronized (BUS) {
            Set<String> members = groups.remove(groupId);
            if (members != null && INSTANCE.loginUser != null && members.contains(INSTANCE.loginUser)) l = INSTANCE.groupListener;
        }
        if (l != null) {
            V2TIMGroupListener listener = l;
            post(() -> listener.onGroupDismissed(groupId, new V2TIMGroupMemberInfo("host")));
        }
    }

    /** Forgets every group, host member, message listener and the login, for a fresh start between tests. */
    public static void hostReset() {
        synchronized (BUS) {
            groups.clear();
            for (Member m : hosts.values()) m.online = false;
            hosts.clear();
            INSTANCE.initialized = false;
            INSTANCE.loginUser = null;
            INSTANCE.sdkListener = null;
            MESSAGE_MANAGER.listeners.clear();
        }
    }

    private static V2TIMSDKListener logOutAppUser() {
        synchronized (BUS) {
            if (INSTANCE.loginUser == null) return null;
            INSTANCE.loginUser = null;
            return INSTANCE.sdkListener;
        }
    }

    /** A remote member: joins groups, sends text or custom data to them, and records what it receives. */
    public static final class Member {
        private final String userId;
        private volatile boolean online = true;
        private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
        private final List<V2TIMMessage> received = new CopyOnWriteArrayList<>();

        private Member(String userId) { this.userId = userId; }

        public String getUserId() { return userId; }

        public Member join(String groupId) {
            synchronized (BUS) {
                online = true;
                hosts.put(userId, this);
                groups.computeIfAbsent(groupId, g -> new LinkedHashSet<>()).add(userId);
            }
            return this;
        }

        /** Leaves every group and goes offline. */
        public void leave() {
            synchronized (BUS) {
                online = false;
                for (Set<String> members : groups.values()) members.remove(userId);
                hosts.remove(userId, this);
            }
        }

        /** Sends a custom (binary) message to the group; returns its id. */
        public String send(String groupId, byte[] customData) {
            return sendAs(MESSAGE_MANAGER.createCustomMessage(customData, null, null), groupId);
        }

        /** Sends a text message to the group; returns its id. */
        public String send(String groupId, String text) {
            return sendAs(MESSAGE_MANAGER.createTextMessage(text), groupId);
        }

        public void addListener(V2TIMAdvancedMsgListener listener) { listeners.add(listener); }

        /** Every message this member has received so far, oldest first. */
        public List<V2TIMMessage> received() { return received; }

        private String sendAs(V2TIMMessage message, String groupId) {
            if (!online) throw new IllegalStateException(userId + " has left");
            try {
                return dispatch(message, userId, null, groupId);
            } catch (SendError e) {
                throw new IllegalStateException(e.getMessage());
            }
        }

        private void deliver(V2TIMMessage message) {
            if (!online) return;
            received.add(message);
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvNewMessage(message);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static final class SendError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        SendError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static void report(V2TIMCallback callback, int code, String desc) {
        if (callback == null) return;
        post(() -> { if (code == 0) callback.onSuccess(); else callback.onError(code, desc); });
    }

    private static void report(V2TIMValueCallback<V2TIMMessage> callback, int code, String desc, V2TIMMessage message) {
        if (callback == null) return;
        post(() -> { if (code == 0) callback.onSuccess(message); else callback.onError(code, desc); });
    }
}
