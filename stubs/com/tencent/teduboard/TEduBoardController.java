// Stand-in for the Tencent whiteboard SDK: a local drawing board (pages, strokes, background) that syncs strokes as JSON and snapshots to PNG.
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Sync data is one JSON object per change: {"boardId": id, "value": {"actions": [...]}}, where each action
 * has a numeric "action": 1 pen down, 2 pen move, 3 pen up (each with "x", "y" in 0..10000 of the board
 * area; 1 also carries "color" and "thin"), 7 stroke finished ("id"), 101 clear all (background too),
 * 102 clear strokes, 201 background picture ("url"). Callbacks arrive on the main thread.
 */
public class TEduBoardController {
    static final int SCALE = 10000;
    static final String DEFAULT_FILE = "#DEFAULT";
    static final int ERR_BAD_SYNC_DATA = 1;
    static final int ERR_NOT_FOUND = 2;
    static final int ERR_SNAPSHOT = 3;

    private final Context context;
    private final List<TEduBoardCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> files = new LinkedHashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, Bitmap> pictures = new HashMap<>();
    private BoardView view;
    private TEduBoardInitParam initParam = new TEduBoardInitParam();
    private String currentBoard;
    private String globalBackground;
    private Stroke drawing;
    private boolean inited;
    private boolean dataSync;
    private int logLevel;
    private int boardScale = 100;
    private int scaleToolRatio = 1;
    private int seq;

    public TEduBoardController(Context context) {
        this.context = context;
        reset();
    }

    // ------------------------------------------------------------------ life cycle

    public void setLogLevel(int level) { logLevel = level; }

    /**
     * The auth parameters and classId are ignored, and onTEBInit and onTEBHistroyDataSyncCompleted
     * are posted at once with no service contacted and no history loaded, unlike the Tencent
     * whiteboard SDK, which authenticates with sdkAppId, userId and userSig and joins the class's
     * board before reporting init.
     */
    public void init(TEduBoardAuthParam authParam, int classId, TEduBoardInitParam param) {
        synchronized (this) {
            if (param != null) initParam = param;
            inited = true;
        }
        emit(TEduBoardCallback::onTEBInit);
        emit(TEduBoardCallback::onTEBHistroyDataSyncCompleted);
    }

    public View getBoardRenderView() {
        if (view == null) view = new BoardView(context);
        return view;
    }

    public void addBoardViewToContainer(ViewGroup container, View boardView, ViewGroup.LayoutParams params) {
        ViewParent parent = boardView.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(boardView);
        container.addView(boardView, params);
    }

    public void setDataSyncEnable(boolean enable) { dataSync = enable; }

    public void addCallback(TEduBoardCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(TEduBoardCallback callback) { callbacks.remove(callback); }

    /** Back to one empty default page, no background. */
    public synchronized void reset() {
        files.clear();
        pages.clear();
        files.put(DEFAULT_FILE, new ArrayList<>(Collections.singletonList(DEFAULT_FILE)));
        pages.put(DEFAULT_FILE, new Page(DEFAULT_FILE, DEFAULT_FILE, null));
        currentBoard = DEFAULT_FILE;
        globalBackground = null;
        drawing = null;
        invalidate();
    }

    public void uninit() {
        synchronized (this) { inited = false; }
        callbacks.clear();
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    // ------------------------------------------------------------------ pages and files

    /** Adds a page with the given background to the default file; returns its id. */
    public String addBoard(String url, int mode, int type, boolean needSwitch) {
        String id;
        synchronized (this) {
            id = "board-" + (++seq);
            pages.put(id, new Page(id, DEFAULT_FILE, url));
            files.get(DEFAULT_FILE).add(id);
        }
        emit(c -> c.onTEBAddBoard(new ArrayList<>(Collections.singletonList(id)), DEFAULT_FILE));
        if (needSwitch) gotoBoard(id);
        return id;
    }

    /** Adds a file with one page per picture; returns the file id. */
    public String addImagesFile(List<String> urls, String title, boolean needSwitch) {
        String fileId;
        List<String> ids = new ArrayList<>();
        synchronized (this) {
            fileId = "file-" + (++seq);
            for (String url : urls == null ? Collections.<String>emptyList() : urls) {
                String id = fileId + "-" + (ids.size() + 1);
                pages.put(id, new Page(id, fileId, url));
                ids.add(id);
            }
            files.put(fileId, new ArrayList<>(ids));
        }
        emit(c -> c.onTEBAddBoard(new ArrayList<>(ids), fileId));
        emit(c -> c.onTEBAddImagesFile(fileId));
        if (needSwitch && !ids.isEmpty()) switchFile(fileId, ids.get(0), 0);
        return fileId;
    }

    /**
     * stepIndex is ignored: switching always lands on the page itself and onTEBGotoStep is never
     * emitted here.
     */
    public void switchFile(String fileId, String boardId, int stepIndex) {
        String target;
        synchronized (this) {
            List<String> ids = files.get(fileId);
            target = ids == null || ids.isEmpty() ? null : ids.contains(boardId) ? boardId : ids.get(0);
        }
        if (target == null) {
            emit(c -> c.onTEBError(ERR_NOT_FOUND, "no such file: " + fileId));
            return;
        }
        emit(c -> c.onTEBSwitchFile(fileId));
        gotoBoard(target);
    }

    public void prevBoard() { step(-1); }

    public void nextBoard() { step(1); }

    private void step(int delta) {
        String target = null;
        synchronized (this) {
            List<String> ids = files.get(pages.get(currentBoard).fileId);
            int i = ids.indexOf(currentBoard) + delta;
            if (i >= 0 && i < ids.size()) target = ids.get(i);
        }
        if (target != null) gotoBoard(target);
    }

    private void gotoBoard(String id) {
        String fileId;
        synchronized (this) {
            currentBoard = id;
            drawing = null;
            fileId = pages.get(id).fileId;
        }
        invalidate();
        emit(c -> c.onTEBGotoBoard(id, fileId));
    }

    /**
     * The scale is only stored: render never reads it, so the board is never zoomed here, unlike
     * the SDK, where setting the board scale zooms the board.
     */
    public void setBoardScale(int scale) { boardScale = scale; }

    /**
     * Stored only and never read by render or onTouch, so it changes nothing here.
     */
    public void setScaleToolRatio(int ratio) { scaleToolRatio = ratio; }

    // ------------------------------------------------------------------ content

    /** Clears the current page's strokes, and with clearBackground its background and the global one. */
    public void clear(boolean clearBackground) {
        String board;
        synchronized (this) {
            applyClear(currentBoard, clearBackground);
            board = currentBoard;
        }
        invalidate();
        sync(board, json("action", clearBackground ? 101 : 102));
    }

    public void setGlobalBackgroundPic(String url, int mode, int type) {
        String board;
        synchronized (this) {
            globalBackground = url;
            board = currentBoard;
        }
        invalidate();
        emit(c -> c.onTEBSetBackgroundImage(url));
        sync(board, json("action", 201, "url", url));
    }

    /** Replays a change another member's board reported through onTEBSyncData. */
    public void addSyncData(String data) {
        try {
            JSONObject body = new JSONObject(data);
            JSONArray actions = body.getJSONObject("value").getJSONArray("actions");
            synchronized (this) {
                String board = pages.containsKey(body.optString("boardId")) ? body.optString("boardId") : currentBoard;
                Stroke stroke = null;
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject a = actions.getJSONObject(i);
                    switch (a.getInt("action")) {
                        case 1:
                            stroke = new Stroke(a.optInt("color", Color.BLACK), a.optInt("thin", 100));
                            stroke.add(a.getInt("x"), a.getInt("y"));
                            break;
                        case 2:
                            if (stroke != null) stroke.add(a.getInt("x"), a.getInt("y"));
                            break;
                        case 3:
                            if (stroke != null) {
                                stroke.add(a.getInt("x"), a.getInt("y"));
                                pages.get(board).strokes.add(stroke);
                                stroke = null;
                            }
                            break;
                        case 101: applyClear(board, true); break;
                        case 102: applyClear(board, false); break;
                        case 201: globalBackground = a.isNull("url") ? null : a.getString("url"); break;
                        default: break;
                    }
                }
            }
            invalidate();
        } catch (JSONException | RuntimeException e) {
            emit(c -> c.onTEBError(ERR_BAD_SYNC_DATA, "bad sync data: " + e.getMessage()));
        }
    }

    private void applyClear(String board, boolean clearBackground) {
        Page page = pages.get(board);
        page.strokes.clear();
        if (board.equals(currentBoard)) drawing = null;
        if (clearBackground) {
            page.background = null;
            globalBackground = null;
        }
    }

    /** Draws the board into a bitmap and writes it as a PNG at info.path. */
    public void snapshot(TEduBoardSnapshotInfo info) {
        String path = info == null ? null : info.path;
        runOnMain(() -> {
            if (path == null || path.isEmpty()) {
                emit(c -> c.onTEBSnapshot(path, ERR_SNAPSHOT, "no snapshot path"));
                return;
            }
            int w = view != null && view.getWidth() > 0 ? view.getWidth() : 640;
            int h = view != null && view.getHeight() > 0 ? view.getHeight() : 640;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            render(new Canvas(bitmap), w, h);
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG encoding failed");
                emit(c -> c.onTEBSnapshot(path, 0, ""));
            } catch (IOException e) {
                emit(c -> c.onTEBSnapshot(path, ERR_SNAPSHOT, String.valueOf(e.getMessage())));
            } finally {
                bitmap.recycle();
            }
        });
    }

    // ------------------------------------------------------------------ drawing

    /** The part of a w x h view the board occupies: the largest centred rectangle of the init ratio. */
    private RectF boardArea(int w, int h) {
        float ratio = 0;
        String r = initParam.ratio;
        if (r != null && r.contains(":")) {
            try {
                float a = Float.parseFloat(r.substring(0, r.indexOf(':')).trim());
                float b = Float.parseFloat(r.substring(r.indexOf(':') + 1).trim());
                if (a > 0 && b > 0) ratio = a / b;
            } catch (NumberFormatException ignored) {
                ratio = 0;
            }
        }
        if (ratio <= 0 || w <= 0 || h <= 0) return new RectF(0, 0, w, h);
        float bw = Math.min(w, h * ratio);
        float bh = bw / ratio;
        return new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
    }

    synchronized void render(Canvas canvas, int w, int h) {
        RectF area = boardArea(w, h);
        canvas.drawColor(0xFFEEEEEE);
        Paint fill = new Paint();
        fill.setColor(Color.WHITE);
        canvas.drawRect(area, fill);
        Page page = pages.get(currentBoard);
        Bitmap picture = picture(page.background != null ? page.background : globalBackground);
        if (picture != null) canvas.drawBitmap(picture, null, area, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        List<Stroke> strokes = new ArrayList<>(page.strokes);
        if (drawing != null) strokes.add(drawing);
        for (Stroke s : strokes) {
            paint.setColor(s.color);
            paint.setStrokeWidth(Math.max(1f, s.thin * area.width() / 40000f));
            canvas.drawPath(s.path(area), paint);
        }
    }

    /** Pictures can only come from local files here; a web address draws nothing. */
    private Bitmap picture(String url) {
        if (url == null) return null;
        if (!pictures.containsKey(url)) {
            String p = url.startsWith("file://") ? url.substring(7) : url;
            pictures.put(url, p.startsWith("/") && new File(p).isFile() ? BitmapFactory.decodeFile(p) : null);
        }
        return pictures.get(url);
    }

    boolean onTouch(MotionEvent e, int w, int h) {
        if (!inited) return false;
        RectF area = boardArea(w, h);
        int x = clamp((e.getX() - area.left) / Math.max(1f, area.width()));
        int y = clamp((e.getY() - area.top) / Math.max(1f, area.height()));
        Stroke finished = null;
        String board;
        synchronized (this) {
            board = currentBoard;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    drawing = new Stroke(initParam.brushColor == null ? Color.BLACK : initParam.brushColor.toInt(), initParam.brushThin);
                    drawing.add(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawing != null) drawing.add(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawing != null) {
                        drawing.add(x, y);
                        pages.get(currentBoard).strokes.add(drawing);
                        finished = drawing;
                        drawing = null;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    drawing = null;
                    break;
                default:
                    break;
            }
        }
        invalidate();
        if (finished != null) {
            JSONObject[] actions = new JSONObject[finished.xs.size() + 1];
            for (int i = 0; i < finished.xs.size(); i++) {
                int kind = i == 0 ? 1 : i == finished.xs.size() - 1 ? 3 : 2;
                actions[i] = kind == 1
                        ? json("action", 1, "x", finished.xs.get(i), "y", finished.ys.get(i), "color", finished.color, "thin", finished.thin)
                        : json("action", kind, "x", finished.xs.get(i), "y", finished.ys.get(i));
            }
            actions[actions.length - 1] = json("action", 7, "id", "stroke-" + (++seq));
            sync(board, actions);
        }
        return true;
    }

    private static int clamp(float f) { return Math.round(Math.max(0f, Math.min(1f, f)) * SCALE); }

    // ------------------------------------------------------------------ plumbing

    private void sync(String board, JSONObject... actions) {
        if (!dataSync || !inited) return;
        JSONArray list = new JSONArray();
        for (JSONObject a : actions) list.put(a);
        String data = json("boardId", board, "value", json("actions", list)).toString();
        emit(c -> c.onTEBSyncData(data));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private void invalidate() {
        if (view != null) view.postInvalidate();
    }

    private void emit(Consumer<TEduBoardCallback> event) {
        new Handler(Looper.getMainLooper()).post(() -> emitNow(event));
    }

    private void emitNow(Consumer<TEduBoardCallback> event) {
        if (!inited) return;
        for (TEduBoardCallback c : callbacks) event.accept(c);
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class Page {
        final String id;
        final String fileId;
        String background;
        final List<Stroke> strokes = new ArrayList<>();

        Page(String id, String fileId, String background) {
            this.id = id;
            this.fileId = fileId;
            this.background = background;
        }
    }

    private static final class Stroke {
        final int color;
        final int thin;
        final List<Integer> xs = new ArrayList<>();
        final List<Integer> ys = new ArrayList<>();

        Stroke(int color, int thin) {
            this.color = color;
            this.thin = thin;
        }

        void add(int x, int y) {
            xs.add(x);
            ys.add(y);
        }

        Path path(RectF area) {
            Path p = new Path();
            for (int i = 0; i < xs.size(); i++) {
                float px = area.left + xs.get(i) * area.width() / SCALE;
                float py = area.top + ys.get(i) * area.height() / SCALE;
                if (i == 0) p.moveTo(px, py);
                else p.lineTo(px, py);
            }
            if (xs.size() == 1) p.lineTo(area.left + xs.get(0) * area.width() / SCALE + 0.1f, area.top + ys.get(0) * area.height() / SCALE);
            return p;
        }
    }

    private final class BoardView extends View {
        BoardView(Context context) { super(context); }

        @Override
        protected void onDraw(Canvas canvas) { render(canvas, getWidth(), getHeight()); }

        @Override
        public boolean onTouchEvent(MotionEvent event) { return onTouch(event, getWidth(), getHeight()); }
    }

    // ------------------------------------------------------------------ parameter types

    public static class TEduBoardAuthParam {
        public int sdkAppId;
        public String userId;
        public String userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    public static class TEduBoardColor {
        private final int argb;

        public TEduBoardColor(int argb) { this.argb = argb; }

        public int toInt() { return argb; }
    }

    public static class RemoteCursorVisible {
        public boolean drawing = true;
        public boolean moving = true;
    }

    public static class TEduBoardInitParam {
        public TEduBoardColor brushColor = new TEduBoardColor(Color.BLACK);
        public int brushThin = 100;
        public float smoothLevel;
        public boolean formulaEnable;
        public boolean pinchToZoomEnable;
        public String ratio = "16:9";
        public boolean timSync = true;
        public RemoteCursorVisible remoteCursorVisible = new RemoteCursorVisible();
        public boolean customCursorIcon;
    }

    public static class TEduBoardSnapshotInfo {
        public String path;
    }

    public static class TEduBoardTranscodeFileResult {
        public String fileId;
        public String url;
    }

    public static class ElementItem {
        public String id;
    }

    /** Board events; the board calls them on the main thread. */
    public interface TEduBoardCallback {
        void onTEBInit();

        void onTEBHistroyDataSyncCompleted();

        void onTEBSyncData(String data);

        void onTEBGotoStep(int currentStep, int totalStep);

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBAddElement(String id, int type, String url);

        void onTEBDeleteElement(List<String> id);

        void onTEBAddBoard(List<String> boardList, String fileId);

        void onTEBDeleteBoard(List<String> boardList, String fileId);

        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBSetBackgroundImage(String url);

        void onTEBImageElementStatusChanged(int status, String currentBoardId, String imgUrl, String currentImgUrl);

        void onTEBTextElementStatusChange(String status, String id, String value, int left, int top);

        void onTEBTextElementWarning(String code, String message);

        void onTEBBackgroundH5StatusChanged(String boardId, String url, int status);

        void onTEBH5PPTStatusChanged(int statusCode, String fid, String describeMsg);

        void onTEBH5FileStatusChanged(String fileId, int status);

        void onTEBImageStatusChanged(String boardId, String url, int status);

        void onTEBAudioStatusChanged(String elementId, int status, float progress, float duration);

        void onTEBRefresh();

        void onTEBAddTranscodeFile(String fileId);

        void onTEBFileTranscodeProgress(String file, String errorCode, String errorMsg, TEduBoardTranscodeFileResult result);

        void onTEBFileUploadProgress(String path, int currentBytes, int totalBytes, int uploadSpeed, float percent);

        void onTEBFileUploadStatus(String path, int status, int errorCode, String errorMsg);

        void onTEBDeleteFile(String fileId);

        void onTEBCursorPositionChanged(Point point);

        void onTEBSnapshot(String path, int code, String msg);

        void onTEBVideoStatusChanged(String fileId, int status, float progress, float duration);

        void onTEBSwitchFile(String fileId);

        void onTEBZoomDragStatus(String fid, int scale, int xOffset, int yOffset);

        void onTEBRectSelected();

        void onTEBSelectElement(List<ElementItem> elementItemList);

        void onTEBElementPositionChange(List<ElementItem> elementItemList);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBAddImageElement(String url);

        void onTEBAddImagesFile(String fileId);

        void onTEBOfflineWarning(int count);

        void onTEBClassGroupStatusChanged(boolean enable, String classGroupId, int operationType, String message);

        void onTEBScrollChanged(String boardId, int trigger, double scrollLeft, double scrollTop, double scale);

        void onTEBMathGraphEvent(int code, String boardId, String graphId, String message);
    }
}
