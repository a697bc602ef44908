// Stand-in for the Tencent TRTC SDK engine: an in-process stream room; each user entering or leaving is reported to the others in it, and a snapshot of a stream is a camera-sized picture.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app has one engine (sharedInstance); the other devices in a room are host users
 * ({@link #hostEnterRoom}), each with a camera stream. A user in a room publishes its camera: the
 * others hear onRemoteUserEnterRoom and onUserVideoAvailable, and onRemoteUserLeaveRoom when it
 * goes. A view a stream is bound to carries that user id as its content description.
 */
public class TRTCCloud {
    static final int ERR_SDK_APPID_INVALID = -3317;
    static final int ERR_ROOM_ID_INVALID = -3318;
    static final int ERR_USER_ID_INVALID = -3319;
    static final int ERR_USER_SIG_INVALID = -3320;
    /** Size of the picture a camera gives. */
    static final int FRAME_WIDTH = 720;
    static final int FRAME_HEIGHT = 1280;

    private static final Object LOCK = new Object();
    /** Room id to the users in it, in order of entry; a user with an engine has its entry in ENGINES. */
    private static final Map<Integer, Set<String>> ROOMS = new HashMap<>();
    private static final Map<String, TRTCCloud> ENGINES = new HashMap<>();
    private static TRTCCloud shared;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<TXCloudVideoView, String> views = new LinkedHashMap<>();
    private volatile TRTCCloudListener listener;
    private int roomId;
    private String userId;
    private boolean remoteAudioMuted;

    TRTCCloud() {}

    public static TRTCCloud sharedInstance(Context context) {
        synchronized (LOCK) {
            if (shared == null) shared = new TRTCCloud();
            return shared;
        }
    }

    public static void destroySharedInstance() {
        TRTCCloud engine;
        synchronized (LOCK) {
            engine = shared;
            shared = null;
        }
        if (engine != null) engine.exitRoom();
    }

    public void setListener(TRTCCloudListener listener) { this.listener = listener; }

    /** Enters params.roomId as params.userId; the result comes through onEnterRoom. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        int error = params == null || params.sdkAppId <= 0 ? ERR_SDK_APPID_INVALID
                : params.roomId <= 0 ? ERR_ROOM_ID_INVALID
                : isEmpty(params.userId) ? ERR_USER_ID_INVALID
                : isEmpty(params.userSig) ? ERR_USER_SIG_INVALID : 0;
        if (error != 0) {
            post(l -> {
                l.onError(error, "enter room failed", null);
                l.onEnterRoom(error);
            });
            return;
        }
        exitRoom();
        List<String> present;
        synchronized (LOCK) {
            roomId = params.roomId;
            userId = params.userId;
            present = new ArrayList<>(ROOMS.computeIfAbsent(roomId, r -> new LinkedHashSet<>()));
            present.remove(userId);
            join(this);
        }
        post(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
        for (String other : present) {
            post(l -> {
                l.onRemoteUserEnterRoom(other);
                l.onUserVideoAvailable(other, true);
            });
        }
    }

    public void exitRoom() {
        synchronized (LOCK) {
            if (roomId == 0) return;
            leave(roomId, userId, this);
            roomId = 0;
            userId = null;
        }
        for (TXCloudVideoView view : new ArrayList<>(views.keySet())) view.setContentDescription(null);
        views.clear();
        post(l -> l.onExitRoom(0));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        stopLocalPreview();
        show(view, "");
    }

    public void stopLocalPreview() { hide(""); }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        show(view, key(userId, streamType));
    }

    public void stopRemoteView(String userId, int streamType) { hide(key(userId, streamType)); }

    public void stopAllRemoteView() {
        for (Map.Entry<TXCloudVideoView, String> e : new ArrayList<>(views.entrySet())) {
            if (!e.getValue().isEmpty()) hide(e.getValue());
        }
    }

    public void muteAllRemoteAudio(boolean mute) { remoteAudioMuted = mute; }

    /** A picture of a stream in this engine's room: its own camera for an empty or its own user id. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        boolean present;
        synchronized (LOCK) {
            Set<String> users = ROOMS.get(roomId);
            present = roomId != 0 && (isEmpty(userId) || users != null && users.contains(userId));
        }
        main.post(() -> {
            Bitmap frame = null;
            if (present) {
                frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.GRAY);
            }
            if (listener != null) listener.onSnapshotComplete(frame);
        });
    }

    // ---------------------------------------------------------------- host API

    /** Another device enters the room as userId, publishing its camera. */
    public static void hostEnterRoom(int roomId, String userId) {
        synchronized (LOCK) {
            TRTCCloud engine = new TRTCCloud();
            engine.roomId = roomId;
            engine.userId = userId;
            ROOMS.computeIfAbsent(roomId, r -> new LinkedHashSet<>());
            join(engine);
        }
    }

    /** That device leaves the room. */
    public static void hostExitRoom(int roomId, String userId) {
        synchronized (LOCK) {
            TRTCCloud engine = ENGINES.get(userId);
            if (engine != null && engine != shared) leave(roomId, userId, engine);
        }
    }

    /** Empties every room and drops the app's engine, for a fresh start between tests. */
    public static void hostReset() {
        synchronized (LOCK) {
            ROOMS.clear();
            ENGINES.clear();
            shared = null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Puts engine into its room and tells the others there (caller holds LOCK). */
    private static void join(TRTCCloud engine) {
        Set<String> users = ROOMS.get(engine.roomId);
        boolean isNew = users.add(engine.userId);
        ENGINES.put(engine.userId, engine);
        if (!isNew) return;
        String user = engine.userId;
        for (String other : users) {
            TRTCCloud peer = ENGINES.get(other);
            if (peer != null && peer != engine) {
                peer.post(l -> {
                    l.onRemoteUserEnterRoom(user);
                    l.onUserVideoAvailable(user, true);
                });
            }
        }
    }

    /** Takes userId out of the room and tells the others there (caller holds LOCK). */
    private static void leave(int roomId, String userId, TRTCCloud engine) {
        Set<String> users = ROOMS.get(roomId);
        if (users == null || !users.remove(userId)) return;
        ENGINES.remove(userId, engine);
        for (String other : users) {
            TRTCCloud peer = ENGINES.get(other);
            if (peer != null) {
                peer.post(l -> {
                    l.onUserVideoAvailable(userId, false);
                    l.onRemoteUserLeaveRoom(userId, 0);
                });
            }
        }
    }

    private interface Call { void on(TRTCCloudListener l); }

    private void post(Call call) {
        main.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) call.on(l);
        });
    }

    private void show(TXCloudVideoView view, String key) {
        if (view == null) return;
        views.put(view, key);
        view.setContentDescription(key.isEmpty() ? (userId != null ? userId : "") : key);
    }

    private void hide(String key) {
        for (Map.Entry<TXCloudVideoView, String> e : new ArrayList<>(views.entrySet())) {
            if (e.getValue().equals(key)) {
                e.getKey().setContentDescription(null);
                views.remove(e.getKey());
            }
        }
    }

    private static String key(String userId, int streamType) {
        return streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB ? userId + "#screen" : userId;
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
