/*
 * Receives every whiteboard event from TEduBoardController for one Room. Most handlers are empty
 * or only log. The exception is the sync handler, which converts each sync payload and sends it to
 * the room, so whiteboard changes reach other members that way. The class is open, so subclasses
 * can override any handler for the events they need.
 */
package com.meldara.room.board

import android.graphics.Point
import com.meldara.common.utils.StringUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.room.Room
import com.tencent.teduboard.TEduBoardController

/**
 * mRoom must be the same room the board was created for, since sync data is sent through it.
 */
open class BoardCallback(var mRoom: Room) : TEduBoardController.TEduBoardCallback {
    /**
     * Only logs, so nothing in this class waits for initialisation before acting.
     */
    override fun onTEBInit() {

        LogUtil.d("onTEBInit")
    }

    /**
     * Empty, so completing history sync triggers no action here.
     */
    override fun onTEBHistroyDataSyncCompleted() {

    }

    /**
     * Fires for each change to be shared. The payload is logged in full before conversion.
     */
    override fun onTEBSyncData(data: String) {
        LogUtil.d("onTEBSyncData data $data")
        // The string is converted to its binary-string form before sending, so receivers must
        // reverse that conversion.
        var boardMsg = StringUtils.strToBinstr(data)
        // If the conversion yields null, the message is dropped without any log entry.
        boardMsg?.let {
            // The send result is only logged; a failed send is neither retried nor reported to the
            // board.
            mRoom.sendBoardMessage(boardMsg) { code, msg ->
                LogUtil.d("onSend code $code msg $msg")
            }
        }
    }

    override fun onTEBGotoStep(currentStep: Int, totalStep: Int) {

    }

    override fun onTEBGotoBoard(boardId: String?, fileId: String?) {

    }

    override fun onTEBAddElement(id: String?, type: Int, url: String?) {
        LogUtil.d("onTEBAddElement")
    }

    override fun onTEBDeleteElement(id: MutableList<String>?) {

    }

    override fun onTEBAddBoard(boardList: MutableList<String>?, fileId: String?) {

    }

    override fun onTEBDeleteBoard(boardList: MutableList<String>?, fileId: String?) {

    }

    /**
     * Only the message is logged, not the code, and the error is not passed on to the room.
     */
    override fun onTEBError(code: Int, msg: String?) {
        LogUtil.d("onTEBError $msg ")
    }

    /**
     * Like errors, warnings are logged and otherwise ignored.
     */
    override fun onTEBWarning(code: Int, msg: String?) {
        LogUtil.d("onTEBWarning $msg")
    }

    override fun onTEBSetBackgroundImage(url: String?) {

    }

    override fun onTEBImageElementStatusChanged(
        status: Int,
        currentBoardId: String?,
        imgUrl: String?,
        currentImgUrl: String?
    ) {

    }

    override fun onTEBTextElementStatusChange(
        status: String?,
        id: String?,
        value: String?,
        left: Int,
        top: Int
    ) {

    }

    /**
     * Neither the code nor the message is logged, only the event name.
     */
    override fun onTEBTextElementWarning(code: String?, message: String?) {
        LogUtil.d("onTEBTextElementWarning")
    }

    override fun onTEBBackgroundH5StatusChanged(boardId: String?, url: String?, status: Int) {

    }

    override fun onTEBH5PPTStatusChanged(statusCode: Int, fid: String?, describeMsg: String?) {

    }

    override fun onTEBH5FileStatusChanged(fileId: String?, status: Int) {

    }

    override fun onTEBImageStatusChanged(boardId: String?, url: String?, status: Int) {

    }

    override fun onTEBAudioStatusChanged(elementId: String?, status: Int, progress: Float, duration: Float) {

    }

    override fun onTEBRefresh() {

    }

    override fun onTEBAddTranscodeFile(fileId: String?) {

    }

    override fun onTEBFileTranscodeProgress(
        file: String?,
        errorCode: String?,
        errorMsg: String?,
        result: TEduBoardController.TEduBoardTranscodeFileResult?
    ) {

    }

    override fun onTEBFileUploadProgress(
        path: String?,
        currentBytes: Int,
        totalBytes: Int,
        uploadSpeed: Int,
        percent: Float
    ) {

    }

    override fun onTEBFileUploadStatus(path: String?, status: Int, errorCode: Int, errorMsg: String?) {

    }

    override fun onTEBDeleteFile(fileId: String?) {

    }

    override fun onTEBCursorPositionChanged(point: Point?) {

    }

    override fun onTEBSnapshot(path: String?, code: Int, msg: String?) {

    }

    override fun onTEBVideoStatusChanged(
        fileId: String?,
        status: Int,
        progress: Float,
        duration: Float
    ) {

    }

    override fun onTEBSwitchFile(fileId: String?) {

    }

    override fun onTEBZoomDragStatus(fid: String?, scale: Int, xOffset: Int, yOffset: Int) {

    }

    override fun onTEBRectSelected() {

    }

    override fun onTEBSelectElement(elementItemList: MutableList<TEduBoardController.ElementItem>?) {

    }

    override fun onTEBElementPositionChange(elementItemList: MutableList<TEduBoardController.ElementItem>?) {

    }

    override fun onTEBUndoStatusChanged(canUndo: Boolean) {

    }

    override fun onTEBRedoStatusChanged(canRedo: Boolean) {

    }

    override fun onTEBAddImageElement(url: String?) {

    }

    override fun onTEBAddImagesFile(fileId: String?) {

    }

    override fun onTEBOfflineWarning(count: Int) {

    }

    override fun onTEBClassGroupStatusChanged(
        enable: Boolean,
        classGroupId: String?,
        operationType: Int,
        message: String?
    ) {

    }

    /**
     * Scroll position and scale are dropped; only the event name is logged.
     */
    override fun onTEBScrollChanged(
        boardId: String?,
        trigger: Int,
        scrollLeft: Double,
        scrollTop: Double,
        scale: Double
    ) {
        LogUtil.d("onTEBScrollChanged")
    }

    override fun onTEBMathGraphEvent(
        code: Int,
        boardId: String?,
        graphId: String?,
        message: String?
    ) {

    }
}
