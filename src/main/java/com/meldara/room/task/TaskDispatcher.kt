/*
 * Runs a recording task by walking its tree of Segment, Subsegment and Step objects with iterators
 * stored on the task objects, and collects the outcome of each step and segment. A pass starts in
 * dispatch or replenish. dispatchSegments, dispatchSubsegment and dispatchSubsegmentStep then hand
 * control down the tree, and each step's onEnd calls back up to move to the next step. Results of
 * the current pass collect in tmpSegmentResult and are appended to segmentResult when the pass
 * ends. stepResult keeps every step result from all passes for submit. The instance registers a
 * room message listener when it is built, so destroy must be called to remove it.
 */
package com.meldara.room.task

import android.util.Log
import com.meldara.common.AppConfig
import com.meldara.common.utils.log.LogUtil
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.room.RecordRoom
import com.meldara.room.api.RoomService
import com.meldara.room.entity.CommonData
import com.meldara.room.listener.MessageListener
import com.meldara.room.listener.RequestCallBack
import com.meldara.room.log.Logger
import com.meldara.room.socket.Command
import com.meldara.room.task.step.BaseStep
import com.meldara.room.task.step.EmptyStep
import com.meldara.room.task.step.StepListener
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList

class TaskDispatcher(private val recordRoom: RecordRoom, val task: Task) {
    companion object {
    }

    /**
     * Pass counter: 0 for the first pass, raised by replenish, and stamped on every StepResult,
     * SegmentResult and dispatch command.
     */
    var loopIdx = 0
    /**
     * Set only by dispatch or replenish; dispatchSegments dereferences it with !!, so running it
     * before either throws.
     */
    private var segmentIterator: Iterator<Segment>? = null
    /**
     * Keyed by step id; if two beans share an id, the step generated later replaces the earlier
     * one.
     */
    private val stepMap = HashMap<Int, BaseStep>()
    private var segmentResult = ArrayList<SegmentResult>()
    /**
     * Holds only the latest pass; isReplenish, getErrCount and replenish read it.
     */
    private var tmpSegmentResult = ArrayList<SegmentResult>()
    /**
     * The step last handed to dispatchStep; null once a pass completes or is force-stopped, which
     * turns pause, resume and redispatchStep into no-ops.
     */
    private var currentStep: BaseStep? = null

    var stepResult = ArrayList<StepResult>()

    private val listener = object : MessageListener {

        override fun onReceiveCommand(command: Command) {
            when (command.type) {
                Command.TYPE_DISPATCH_STEP -> {
                    val data = command.data
                    data?.run {
                        // stepId and loopIdx are parsed from their string form, so both must be
                        // integer text.
                        val stepId = data["stepId"].toString().toInt()
                        val loopIdx = data["loopIdx"].toString().toInt()
                        // An unknown stepId is ignored without error.
                        val step = stepMap.get(stepId)
                        if (step != null) {
                            step.setLoopIdx(loopIdx)
                            task.listener.onStepChanged(step)
                        }
                    }

                }
                Command.TYPE_TASK_COMPLETED -> {
                    task.listener.onTaskCompleted()
                }
            }
        }
    }

    init {
        task.segments.forEach { segment ->
            segment.task = task
            // Back-links set here let dispatchSubsegmentStep and handlerSegmentAIQcResult climb
            // from a subsegment to its segment.
            segment.subsegments.forEach { sub ->
                sub.segment = segment
                sub.steps.forEach { stepBean ->
                    val step = stepBean.generateStep(recordRoom,sub)
                    step.subsegment = sub
                    stepMap[step.id] = step
                }
            }
        }


        recordRoom.addMsgListener(listener)


    }

    /**
     * Starts a full pass over all segments; loopIdx is left unchanged.
     */
    fun dispatch() {
        tmpSegmentResult = ArrayList<SegmentResult>()
        segmentIterator = task.segments.iterator()
        dispatchSegments()
    }

    fun isReplenish(): Boolean{
        // Replenishing applies only to an agent room with canImmAdditRecord equal to 1, and only
        // when some segment of the last pass failed.
        if (recordRoom.isAgent && task.canImmAdditRecord == 1){
            if (tmpSegmentResult.any { !it.state }){
                return true
            }
        }
        return  false
    }



    fun replenish(){
        if (recordRoom.isAgent && task.canImmAdditRecord == 1) {
            //1、筛选出需要补录的段落
            val replenishSegments = LinkedList<Segment>()
            task.segments.forEach {
                // A segment holding a TYPE_END subsegment is queued on every replenish, whether or
                // not it failed.
                if (it.subsegments.any { it.type == Subsegment.TYPE_END }) {
                    //如果包含 AI质检的段落要每次执行
                    replenishSegments.add(it)
                } else if (tmpSegmentResult.any { pit -> pit.mainProcId == it.id && !pit.state }) {
                    replenishSegments.add(it)
                }
            }

            //2、如果为0，那么说明本次补录就不用提交
            if (replenishSegments.size == 0){
                // With nothing queued, loopIdx stays unchanged and no pass runs.
                return
            }

            // Raising loopIdx first tags every result of this pass with the new count, e.g. 1 on
            // the first replenish.
            loopIdx++
            tmpSegmentResult = ArrayList<SegmentResult>()
            segmentIterator = replenishSegments.iterator()
            dispatchSegments()
        }
    }

    fun getErrCount(): Int{
        return tmpSegmentResult.count { !it.state }
    }

    /**
     * Returns the field itself; destroy swaps in a new list, so a list fetched earlier keeps its
     * contents.
     */
    fun getResult(): ArrayList<SegmentResult> {
        return segmentResult
    }



    /**
     * Acts only while an END-type step is running: it records a QC entry for qcType, stores the
     * step result and closes the pass. The TYPE_TASK_COMPLETED command is not sent here.
     */
    fun forceStopWithInterrupt(qcType: Int){
        if (currentStep != null && currentStep!!.type == BaseStep.STEP_TYPE_END) {
            val keyFrame = currentStep!!.recordRoom.recordKeyframe
            //强制阻断
            currentStep!!.qcList.add(
                AiQcInfo(
                    qcType,
                    AiQcInfo.getAIQcTypeDesc(qcType),
                    "", "",
                    keyFrame
                )
            )
            val result = StepResult(
                currentStep!!.qcList,
                loopIdx, currentStep!!.id,
                currentStep!!.videoPosBegin, keyFrame)

            if (currentStep!!.subsegment != null) {
                currentStep!!.subsegment!!.stepResults?.run {
                    add(result)
                }
            }
            stepResult.add(result)
            // Because qcList now holds an entry, this summary marks the subsegment and its segment
            // as failed.
            handlerSegmentAIQcResult(currentStep!!.subsegment!!)
            currentStep = null
            // Appends the partial pass so getResult includes it.
            segmentResult.addAll(tmpSegmentResult)
        }
    }

    /**
     * Sends the room id, all step results and videoInfo. callBack gets 0 with null when ret is 0,
     * otherwise 1 with the server or failure message.
     */
    fun submit(videoInfo: Map<String, Any?>,callBack: RequestCallBack){
        val map = HashMap<String,Any>()
        map.put("roomId", recordRoom.roomId)
        LogUtil.d("stepResult ${Gson().toJson(stepResult)}")
        map.put("stepInfo", stepResult)
        map.put("videoInfo", videoInfo)

        // The request runs on the io scheduler and the callbacks run on the Android main thread.
        HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
            .finishRecord(map)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<CommonData>(HttpHelper.context) {
                override fun onSuccess(t: CommonData) {
                    if (t.ret == 0){
                        callBack.callBack(0,null)
                    }else{
                        callBack.callBack(1,t.errmsg)
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    callBack.callBack(1,msg)
                }
            })
    }

    fun pause() {
        currentStep?.run {
            Logger.singleInstance().i("【步骤】暂停当前步骤 stepId:${id}")
            this.pause()
        }
    }

    /**
     * Resuming restarts the current step: dispatchStep resets it and sends its dispatch command
     * again.
     */
    fun resume() {

        currentStep?.run {
            Logger.singleInstance().i("【步骤】重新分发步骤 stepId:${id}")
            dispatchStep(this)
        }
    }

    fun redispatchStep(stepId: Int):Boolean {
        currentStep?.run {
            // Only the running step can be redispatched; true reports that it was.
            if (currentStep!!.id == stepId){
                Logger.singleInstance().i("【步骤】重新分发步骤 stepId:${currentStep!!.id}")
                dispatchStep(currentStep!!)
                return true
            }
        }
        return false
    }

    fun redispatchCurrentStep(){
    }

    /**
     * Clears all results and unregisters the message listener.
     */
    fun destroy() {
        segmentResult = ArrayList()
        tmpSegmentResult = ArrayList()
        stepResult = ArrayList()
        recordRoom.removeMsgListener(listener)
    }

    //所有任务流程 由大到小为：Segment(主) -> Subsegment(次) -> Step（子）
    private fun dispatchSegments() {
        //----------------------Segment 主步骤
        if (segmentIterator!!.hasNext()) {
            val segment = segmentIterator!!.next()
            segment.iterator = segment.subsegments.iterator()
            // The segment state starts true and is ANDed with each subsegment's outcome.
            segment.result =
                SegmentResult(loopIdx, segment.id, segment.name, segment.mainProcIdx, ArrayList(), true)
            // Added before the subsegments run, so the list follows segment order.
            tmpSegmentResult.add(segment.result!!)
            task.listener.onSegmentChanged(segment)
            dispatchSubsegment(segment)
        } else {
            currentStep = null
            // The pass ends here; its results join the cumulative list before the completion
            // command is sent.
            segmentResult.addAll(tmpSegmentResult)
            //执行完成,发送结束指令,
            recordRoom.sendCommand(Command(Command.TYPE_TASK_COMPLETED)) { state, msg ->
                if (state != 0) {
                    // A failed send is only logged; results are already stored.
                    LogUtil.e(Companion.javaClass.simpleName, "发送指令失败,指令类型：2")
                }
            }

        }
    }

    //----------------------Subsegment次步骤
    private fun dispatchSubsegment(segment: Segment) {
        // When the subsegments run out, control returns to the segment level. The walk runs as
        // nested calls, not a loop.
        if (segment.iterator!!.hasNext()) {
            val subsegment = segment.iterator!!.next()
            subsegment.iterator = subsegment.steps.iterator()
            // A fresh list per dispatch keeps the summary limited to this pass.
            subsegment.stepResults = ArrayList<StepResult>()

            task.listener.onSubsegmentChanged(subsegment)
            dispatchSubsegmentStep(subsegment)
        }  else dispatchSegments()
    }

    //----------------------Step子步骤
    internal fun dispatchSubsegmentStep(subsegment: Subsegment) {
        if (subsegment.iterator!!.hasNext()) {
            val stepBean = subsegment.iterator!!.next()
            // If no step is found, nothing is dispatched, onEnd never fires and the walk stops
            // here.
            val step = stepMap.get(stepBean.id)
            if (step != null) {
                dispatchStep(step)
            }
        }  else {
            // Summarised only after the last step, so every step result of the subsegment counts.
            handlerSegmentAIQcResult(subsegment)
            //当前任务都完成了，那么直接进入下一个Segment
            dispatchSubsegment(subsegment.segment!!)
        }
    }

    //组织 AI 质检结果
    private fun handlerSegmentAIQcResult(subsegment: Subsegment){
        val errMsg = StringBuffer()
        val errMapFilter = HashMap<String,Boolean>()
        var isSuccess = true
        subsegment.stepResults?.forEach {
            // The subsegment succeeds only if every step result has an empty aiQcInfo; with no
            // step results it succeeds.
            isSuccess = isSuccess && (it.aiQcInfo.size == 0)
            it.aiQcInfo.forEach { aiQcInfo ->
                if (errMapFilter[aiQcInfo.errMsg] == null){
                    errMapFilter.put(aiQcInfo.errMsg,true)
                    errMsg.append(aiQcInfo.errMsg).append("，")
                }
            }
        }
        //拟制结构化 SubsegmentResult
        val subqcResult = SubsegmentResult(
            subsegment.segment?.result?.loopIdx,
            subsegment.id,subsegment.name,isSuccess,
            if(errMsg.length > 0)errMsg.substring(0,errMsg.length-1) else null)

        subsegment.segment!!.result?.run {
            procList.add(subqcResult)
            // Once false, the segment state stays false for the rest of the pass.
            state = state && isSuccess
        }


    }

    //----------------------执行操作步骤
    private fun dispatchStep(step: BaseStep) {
        currentStep = step
        step.reset()
        step.addListener(object : StepListener {

            override fun onEnd() {
                // The room keyframe at the moment of onEnd marks the step's end position.
                val keyFrame = step.recordRoom.recordKeyframe
                val result = StepResult(step.qcList,
                    loopIdx, step.id,
                    step.videoPosBegin, keyFrame)
                if (step.subsegment != null) {
                    step.subsegment!!.stepResults?.run {
                        add(result)
                    }
                }
                stepResult.add(result)
                // Moves on to the next step of the same subsegment, which continues the chain.
                dispatchSubsegmentStep(step.subsegment!!)
            }

            override fun confirmSwitchOwner(switchOwnerResult: SwitchOwnerResult?) {

            }

            override fun switchOwner(switchOwnerResult: SwitchOwnerResult?) {

            }


        })


        //发送设置步骤指令
        Logger.singleInstance().preset(loopIdx, step.id)
        val params = HashMap<String, Any>()
        params["stepId"] = step.id
        params["type"] = step.type
        params["loopIdx"] = loopIdx

        step.recordRoom.sendCommand(Command(Command.TYPE_DISPATCH_STEP, params)
        ) { state, msg ->
            if (state != 0) {
                Log.e(Companion.javaClass.simpleName, "发送指令失败,指令类型：1 步骤ID: ${step.id}")
            } else {
                // The start position is taken only after the room confirms the command, so a
                // failed send leaves videoPosBegin unchanged.
                step.videoPosBegin = step.recordRoom.recordKeyframe
                // No screen runs a step of an unknown type, so it ends at once.
                if (step is EmptyStep) step.finish()
            }
        }
    }
}
