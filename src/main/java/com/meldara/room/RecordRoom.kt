/*
 * Wraps a Room with a TaskDispatcher that runs the recording task's steps. The dispatcher is only
 * built in create, so every member that touches it needs create to have run first. Most step
 * controls (start task, pause, resume, redispatch, replenish, results) act only when isAgent is
 * true and do nothing otherwise. Recording start, stop and cancel go through the base room's
 * record calls and report back through RecorderListener with an empty data string. Stopping
 * submits the video info to the dispatcher only after the recorder reports success.
 */
package com.meldara.room

import android.app.Activity
import com.meldara.room.screen.RecorderListener
import com.meldara.room.socket.Command
import com.meldara.room.socket.SocketMessage
import com.meldara.room.task.SegmentResult
import com.meldara.room.task.Task
import com.meldara.room.task.TaskDispatcher

class RecordRoom(activity: Activity, roomId: Int, val task: Task, roomOption: RoomOption) : Room(activity, roomId, roomOption) {

    /**
     * Set in create; reading it before then throws UninitializedPropertyAccessException, and
     * errCount reads it without the isAgent check.
     */
    private lateinit var mDispatcher : TaskDispatcher

    override fun create(){
        super.create()
        mDispatcher = TaskDispatcher(this, task)
    }

    /**
     * Reports 0 with an empty message once dispatch is called, or 101 for a non-agent without
     * dispatching.
     */
    fun startTask(callback: (Int, String) -> Unit) {
        if(isAgent){
            mDispatcher.dispatch()
            callback(0, "")
        }else {
            callback(101, "非代理人不能开始录制")
        }
    }

    /**
     * Code 1 is returned without starting when any attendee is missing; otherwise the recorder's
     * code and message are passed on and its data is dropped.
     */
    fun start(callback: RecorderListener) {
        if (!isAllRolesReady) {
            callback.callback(1, "请等待所有出席人员到齐后再开始录制", "")
        } else {
            startRecord(fun(code: Int, msg: String, data: String?) {
                callback.callback(code, msg,"")
            })
        }
    }

    fun stop(videoInfo: Map<String, Any?>, listener: RecorderListener) {
        stopRecord(fun(code: Int, msg: String, data: String?){
            if(code == 0){
                // A failed submit with a null message is reported as "录制失败"; a stop failure skips
                // submission and passes the recorder's code on.
                mDispatcher.submit(videoInfo){code:  Int, msg: String? ->
                    if(code == 0){
                        listener.callback(0, "结束录制成功","")
                    }else{
                        listener.callback(code, msg?: "录制失败","")
                    }
                }
            }else{
                listener.callback(code, msg,"")
            }
        })
    }

    fun cancel(callback: RecorderListener) {
        cancelRecord(fun(code: Int, msg: String, data: String?){
            callback.callback(code, msg,"")
        })
    }

    fun forceStopWithInterrupt(qcType: Int){
        if(isAgent){
            mDispatcher.forceStopWithInterrupt(qcType)
        }
    }

    val isReplenish: Boolean get() {
        return if(isAgent) mDispatcher.isReplenish() else false
    }
    fun replenish(){
        if(isAgent){
            mDispatcher.replenish()
        }
    }

    val errCount: Int get() {
        return mDispatcher.getErrCount()
    }
    // 获取所有步骤的返回值
    val result: ArrayList<SegmentResult> get() {
        return if(isAgent) mDispatcher.getResult() else ArrayList()
    }
    // 重新执行当前步骤
    fun redispatchCurrentStep() {
        if(isAgent){
            mDispatcher.redispatchCurrentStep()
        }
    }
    // 重新执行指定步骤
    fun redispatchStep(stepId: Int): Boolean {
        if(isAgent){
            return mDispatcher.redispatchStep(stepId)
        }
        return false
    }
    // 暂停
    fun dispatchPause(){
        if(isAgent){
            mDispatcher.pause()
        }
    }
    // 恢复
    fun dispatchResume(){
        if(isAgent){
            mDispatcher.resume()
        }
    }

    /**
     * Filled only through setAllOwner; repeated keys overwrite the earlier value.
     */
    val allOwner: HashMap<String, Boolean> = HashMap()
    fun setAllOwner(key: String, value: Boolean) {
        allOwner[key] = value
    }

    // 接收消息回调，类型 4 表示远端流被移除
    override fun onReceiveCommand(socketMessage: SocketMessage){
        super.onReceiveCommand(socketMessage)
        // For a leave-room command, the first video stream whose RTC stream id equals
        // data["streamId"] is reported as left; no match means no callback.
        socketMessage.custom?.apply {
            if(type == Command.TYPE_LEAVE_ROOM){
                data?.get("streamId")?.let { streamId ->
                    videoStreams.firstOrNull {
                        it.rtcStream.streamId == streamId as String
                    }?.apply {
                        roomListener?.onRemoteUserLeft(this)
                    }
                }
            }
        }
    }

    /**
     * The base room is torn down before the dispatcher.
     */
    override fun destroy() {
        super.destroy()
        mDispatcher.destroy()
    }

    override fun toString(): String {
        return "RecordRoom(roomId=$roomId, task=$task, roomOption=$roomOption, roomListener=$roomListener, msgListeners=$msgListeners)"
    }


}
