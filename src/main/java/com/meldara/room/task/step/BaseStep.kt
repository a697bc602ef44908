/*
 * Runs one step of a recording room: exec registers a command listener on the room and notifies
 * StepListeners, and registerActions runs the step's actions in an ActionChain whose completion
 * calls finish. Incoming commands are filtered by step id and routed to hooks (actionChanged,
 * switchOwner, confirmSwitchOwner, again) and to listeners, which are posted to the main thread.
 * Ownership of each action is looked up by a "type_roleId" key in a step-local one-time map and in
 * the room-wide map, and decides whether this device's agent or the step's role is the action's
 * executor. Call order is exec, then registerActions, then finish or clear, and reset before the
 * step is reused.
 */
package com.meldara.room.task.step

import android.text.TextUtils
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.utils.GsonUtils
import com.meldara.common.utils.ThreadUtil
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.room.RecordRoom
import com.meldara.room.Role
import com.meldara.room.listener.MessageListener
import com.meldara.room.log.Logger
import com.meldara.room.socket.Command
import com.meldara.room.task.AiQcInfo
import com.meldara.room.task.Subsegment
import com.meldara.room.task.SwitchOwnerResult
import com.meldara.room.task.action.ActionChain
import com.meldara.room.task.action.ActionEmitter
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.action.BaseAction
import com.meldara.room.task.action.ChainActionListener
import com.meldara.room.task.action.SingleAction
import com.meldara.room.voice.PlayListener
import io.reactivex.rxjava3.core.Emitter
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Subclasses supply the actions through initAction and registerActions and react to dispatches by
 * overriding actionChanged, again and the owner hooks.
 */
abstract class BaseStep(
    val recordRoom: RecordRoom,
    val id: Int,
    val type: Int,
    val remoteType: Int,
    val roleType: Int,//role.roleType
    val role: Role,//step对应执行的角色
    val isSilence: Boolean,//步骤是否静默，不播报
    val playText: String?,
) {
    override fun toString(): String {
        return "BaseStep(recordRoom=$recordRoom, id=$id, type=$type, remoteType=$remoteType, roleType=$roleType, " +
            "role=$role, playText=$playText, subsegment=$subsegment)"
    }


    var subsegment: Subsegment? = null
    /**
     * Set back to 0 by reset.
     */
    var videoPosBegin: Int = 0
    /**
     * Filled by TYPE_TOGETHER commands on the agent; reset assigns a new list, so a reference
     * taken earlier keeps its old entries.
     */
    var qcList = arrayListOf<AiQcInfo>()


    /**
     * 该角色是不是主控角色
     */
    val isOwner: Boolean = recordRoom.roomOption.owners.any { it.roleId == role.roleId }

    //一次性的业务主控
    private var onceOwner: HashMap<String, Boolean> = HashMap()

    /**
     * Only a value above 0 makes isReplenish true, so both the default -1 and a null passed to
     * setLoopIdx read as not replenishing.
     */
    private var loopIdx = -1 //默认-1，设置为null时取0
    /**
     * A concurrent queue, so the listener loops below do not throw ConcurrentModificationException
     * if a listener is added while they run.
     */
    protected val stepListeners = ConcurrentLinkedQueue<StepListener>()

    /**
     * Replaced on every registerActions call after the previous chain is destroyed.
     */
    private var mActionChain = ActionChain()

    /**
     * Maps "type_seq" of a dispatched action to the batch last accepted for it; used to drop
     * dispatches that fail isValid against that batch.
     */
    private var mActionBatchMap = HashMap<String, Int>()
    /**
     * True until the first registerActions call; reset turns it back on so the next run gets the
     * leading pause again.
     */
    private var mFirstRegisterAction = true

    fun addListener(listener: StepListener) {
        stepListeners.add(listener)
    }

    val isReplenish: Boolean get() = loopIdx > 0


    fun setLoopIdx(loopIdx: Int?) {
        this.loopIdx = loopIdx ?: 0
    }

    companion object {
        const val STEP_TYPE_NONE = 0

        const val STEP_TYPE_ANSWER = 1 //问答
        const val STEP_TYPE_FACE_CHECK = 2//真人认证
        const val STEP_TYPE_SHOW_ID = 3//出示证件
        const val STEP_TYPE_READ_FILE = 4//读出文档内容
        const val STEP_TYPE_SIGN = 5//无感手写
        const val STEP_TYPE_SIGN_OFFLINE = 6//离线手写
        const val STEP_TYPE_RISK_WORD = 7//风险词
        const val STEP_TYPE_PLAY_TEXT = 8//播放的指定的文字
        const val STEP_TYPE_END = 9//结束


        const val STEP_TYPE_SIGN_CONFIRM = 10//文本软确认
        const val STEP_TYPE_VOICE_STATEMENT = 11 //多轮语音申明

        const val STEP_TYPE_AI = -1

        /**
         * EXT_CODE is the key playVoice puts its result code under.
         */
        const val EXT_CODE = "code"
        const val EXT_MAP = "map"
        const val EXT_VOICE = "voice"

        /**
         * A missing key makes firstOrNull return null and TextUtils.isEmpty true, so the result is
         * false.
         */
        private fun existKeyForOwnerMap(map: HashMap<String, Boolean>, key: String?): Boolean {
            return !TextUtils.isEmpty(map.keys.firstOrNull { TextUtils.equals(it, key) })
        }

        /**
         * Returns null when the map is null or holds no entry for the key, otherwise the stored
         * flag. For actionType 3 and roleId "r1" the key looked up is "3_r1".
         */
        private fun getActionOwner(step: BaseStep, actionType: Int?, map: HashMap<String, Boolean>?): Boolean? {
            return map?.run {
                val key = step.getKeyForOwnerRole(actionType, step.role.roleId)
                if (!existKeyForOwnerMap(this, key)) {
                    return null
                }
                val owner = this[key]
                owner.yes { owner }.otherwise { false }
            } ?: return null
        }
    }

    /**
     * A null actionType or roleId is written as "null", so a null action type still gives a
     * distinct key such as "null_r1".
     */
    private fun getKeyForOwnerRole(actionType: Int?, roleId: String?): String {
        return "${actionType}_${roleId}" //根据role的类型来区分
    }


    /**
     *当前action是否是当前(agent)的人执行
     */
    fun isExecuteOwner(action: ActionModel?): Boolean {
        // A null action gives a null type, which is looked up under the "null_<roleId>" key.
        return isExecuteOwner(action?.type)
    }

    /**
     * 该步骤是不是主控步骤里的动作的执行人(该Action当前时刻是不是主控了)
     * 有主控取主控，无主控取参演角色
     */
    private fun isExecuteOwner(actionType: Int?): Boolean {
        // A configured owner stays the executor unless either map holds false for this key; a
        // non-owner becomes the executor only if either map holds true. With no entries at all the
        // result is just isOwner.
        return if (isOwner) { //是主控角色
                //一次性主控和全局主控都没有被设置为false时，仍是主控
                getActionOwner(this, actionType, onceOwner) != false
                        && getActionOwner(this, actionType, recordRoom.allOwner) != false
            } else { //如果当前角色不是主控角色,则判断是否被设置过一次性主控或者全局主控
                getActionOwner(this, actionType, onceOwner) == true
                        || getActionOwner(this, actionType, recordRoom.allOwner) == true

            }

    }

    /**
     * 主控执行人视为agent
     *
     */
    fun getOwnerRoleId(actionType: Int): String {
        // Returns the agent's roleId while this device executes the action, otherwise the roleId
        // of the step's role.
        return (if (isExecuteOwner(actionType)) recordRoom.agent else role).roleId
    }


    /**
     * 执行指令切换主控
     */
    fun changeOwner(switchOwnerResult: SwitchOwnerResult?) {
        // A null result is ignored, and so are actions with a negative type; ONCE writes into this
        // step's one-time map and ALL into the room-wide map, each only ever as true.
        if (switchOwnerResult == null) {
            return
        }
        switchOwnerResult.run {
            action?.run {
                //当前action不为空，并且是正常的一个普通动作
                if (type > -1) {
                    var key = getKeyForOwnerRole(type, this@BaseStep.role.roleId)
                    when (switchOwnerResult.getExtOnce()) {
                        //保留一次性主控的标记
                        SwitchOwnerResult.ONCE -> {
                            onceOwner[key] = true
                        }
                        //表示修改该动作为主控
                        SwitchOwnerResult.ALL -> {
                            this@BaseStep.recordRoom.setAllOwner(key, true)
                        }
                    }


                }
            }
        }

        // Logged even when nothing was changed.
        LogUtil.d("Dragon-switchOwner", "改变 确认切换的指令")
    }


    fun pushSendSwitchOwner(action: ActionModel?) {
        action?.run {
            if (!isVoiceNormal() && isExecuteOwner(action)) {
                //语音异常且当前是该动作的执行人时，申请切换主控
                sendSwitchOwner(type)
            }
        }
    }


//申请切换主控
    fun sendSwitchOwner(actionType: Int, once: Int = SwitchOwnerResult.ALL) {
        // The once flag (ALL by default) travels in the action's ext map, and the request carries
        // this step's id.
        val ext = HashMap<String, Any>().apply { put("once", once) }
        val switchOwnerResult = SwitchOwnerResult(id, ActionModel(ActionModel.DEFAULT_BATCH, actionType, 0, 0, ext))
        val map = HashMap<String, Any>()
        // A null step id is sent as an empty string.
        map["stepId"] = switchOwnerResult.stepId ?: ""
        // The action goes out as the object itself, as pushConfirmSwitchOwner sends it.
        map["action"] = switchOwnerResult.action!!
        val command = Command(Command.TYPE_SWITCH_OWNER, map)
        // The reply callback is ignored; the owner change only happens when a handler acts on the
        // echoed command.
        recordRoom.sendCommand(command) { _, _ ->
        }
    }


//确认切换主控
    fun pushConfirmSwitchOwner(switchOwnerResult: SwitchOwnerResult?) {
        // A null result sends nothing; a result with a null action throws at the !! below.
        switchOwnerResult?.run {
            LogUtil.d("Dragon-switchOwner", "发送 切换owner 指令")
            val map = HashMap<String, Any>()
            map["stepId"] = stepId ?: ""
            map["action"] = action!!
            val command = Command(Command.TYPE_CONFIRM_SWITCH_OWNER, map)
            recordRoom.sendCommand(command) { _, _ ->

            }
        }
    }


    /**
     * Called on the thread that delivers the command, for each accepted dispatch of this step,
     * before the listeners are posted to the main thread.
     */
    protected open fun actionChanged(action: ActionModel) {

    }

    /**
     * 接收到系统当前的主控人处于当前动作
     */
    protected open fun switchOwner(switchOwnerResult: SwitchOwnerResult?) {

        // Only logs and forwards to listeners; it does not call changeOwner itself.
        LogUtil.d("Dragon-switchOwner", "收到了 切换owner 指令  数据：${GsonUtils.toJson(switchOwnerResult)}")
        stepListeners?.run {
            for (listener in stepListeners) {
                // Each listener is posted on its own and its exceptions are caught, so one
                // listener that throws does not stop the others.
                ThreadUtil.switchMainThread {
                    try {
                        listener.switchOwner(switchOwnerResult)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    /**
     * 接收到系统当前的主控人处于当前动作,发送真正的主控人名单信息
     */
    protected open fun confirmSwitchOwner(switchOwnerResult: SwitchOwnerResult?) {

        // Like switchOwner, this hook only forwards the result to listeners.
        LogUtil.d("Dragon-switchOwner", "收到了 确认切换owner 指令  数据：${GsonUtils.toJson(switchOwnerResult)}")
        stepListeners?.run {
            for (listener in stepListeners) {
                ThreadUtil.switchMainThread {
                    try {
                        listener.confirmSwitchOwner(switchOwnerResult)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    /**
     * Called when the agent receives TYPE_STEP_RETRY for this step.
     */
    protected open fun again() {

    }

    private fun isVoiceNormal(): Boolean {
        return true
    }


    /**
     * Added to the room in exec and removed in clear, so commands reach the step only between
     * those calls.
     */
    private val mMsgListener = object : MessageListener {
        override fun onReceiveCommand(command: Command) {
            when (command.type) {
                Command.TYPE_DISPATCH_ACTION -> {//动作状态变化
                    command.data?.run {
                        // Dispatches for other steps are ignored by comparing the command's stepId
                        // with this step's id.
                        if (this["stepId"] == id) {
                            val action = this["action"]
                            // The action arrives either as a map, converted with fromMap, or as an
                            // ActionModel; any other value throws ClassCastException.
                            val actionModel: ActionModel =
                                if (action is Map<*, *>) ActionModel.fromMap(action as Map<String, Any>)
                                else action as ActionModel
                            actionModel.step = this@BaseStep
                            // For type 2 and seq 0 the key is "2_0", so each sequence of a type
                            // keeps its own batch.
                            val actionKey = "${actionModel.type}_${actionModel.seq}"
                            // Accepted when the status is START, when the key has no batch yet, or
                            // when isValid passes against the stored batch; every accepted
                            // dispatch records its batch as the new reference.
                            if (actionModel.status == ActionModel.DISPATCH_STATUS_START || mActionBatchMap[actionKey] == null || actionModel.isValid(
                                    mActionBatchMap[actionKey]
                                )
                            ) {
                                mActionBatchMap[actionKey] = actionModel.batch

                                actionChanged(actionModel)
                                stepListeners?.run {
                                    for (listener in stepListeners) {
                                        ThreadUtil.switchMainThread {
                                            listener.actionChanged(actionModel)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                Command.TYPE_CONFIRM_SWITCH_OWNER -> {
                    // Unlike action dispatches, owner commands are not filtered by step id, so
                    // every step with a registered listener receives them.
                    val action = command.data?.get("action")
                    val actionModel: ActionModel =
                        if (action is Map<*, *>) ActionModel.fromMap(action as Map<String, Any>)
                        else action as ActionModel
                    val switchOwnerResult: SwitchOwnerResult? =
                        command.data?.run { SwitchOwnerResult.builder(this["stepId"] as? Int, actionModel) }
                    confirmSwitchOwner(switchOwnerResult)
                }

                Command.TYPE_SWITCH_OWNER -> {
                    val action = command.data?.get("action")
                    val actionModel: ActionModel =
                        if (action is Map<*, *>) ActionModel.fromMap(action as Map<String, Any>)
                        else action as ActionModel
                    val switchOwnerResult: SwitchOwnerResult? =
                        command.data?.run { SwitchOwnerResult.builder(this["stepId"] as? Int, actionModel) }
                    switchOwner(switchOwnerResult)
                }

                Command.TYPE_STEP_RETRY -> {
                    // Retry, restart and together commands are handled only on the agent device.
                    if (!recordRoom.isAgent) {
                        return
                    }
                    command.data?.run {
                        // A command without stepId throws at the !! here.
                        if (this["stepId"]!! == id) {
                            again()
                        }
                    }
                }

                Command.TYPE_STEP_RESTART -> {
                    if (!recordRoom.isAgent) {
                        return
                    }
                    command.data?.run {
                        // The step runs exec again only when redispatchStep returns false for this
                        // id.
                        if (this["stepId"]!! == id
                            && !recordRoom.redispatchStep(id)
                        ) {
                            Logger.singleInstance().i("【步骤】重新执行步骤内的所有Action stepId:${id}")
                            exec()
                        }
                    }
                }

                Command.TYPE_TOGETHER -> {
                    if (!recordRoom.isAgent) {
                        return
                    }
                    command.data?.run {
                        // A QC record is added only for state false with a non-zero notify; notify
                        // and second must be Ints or the casts throw.
                        if (this["state"] == false) {
                            val notify = this["notify"] as Int
                            if (notify != 0) {
                                qcList.add(
                                    AiQcInfo(
                                        AiQcInfo.TYPE_UNTOGETHER,
                                        this["msg"].toString(),
                                        this["expect"].toString(),
                                        this["real"].toString(),
                                        this["second"] as Int
                                    )
                                )
                            }
                        }
                    }

                }
            }
        }

        override fun onReceiveBoardMessage(bs: ByteArray) {
            super.onReceiveBoardMessage(bs)
        }
    }


    /**
     * Wraps one action type in a SingleAction that, when run, dispatches START with the given ext
     * plus the executor's roleId. The pause and resume lambdas replace the default handling, which
     * only pauses or resumes voice playback for the two voice action types.
     */
    protected fun initAction(
        actionType: Int,
        seq: Int = 0,
        ext: Map<String, Any>? = null,
        pause: (() -> Unit)? = null,
        resume: (() -> Unit)? = null
    ): BaseAction {
        return object : SingleAction(recordRoom, id, actionType, seq) {
            override fun exec(emitter: ActionEmitter) {
                // Copies ext into a new map, so adding ownManId never changes the caller's map.
                val params = (ext ?: HashMap<String, Any>()).toMutableMap()
                // Read at run time, so an owner switch made before the action starts is taken into
                // account.
                params["ownManId"] = getOwnerRoleId(actionType)
                emitter.onNext(ActionModel.DISPATCH_STATUS_START, params)
            }

            override fun pause() {
                super.pause()
                //未传入暂停处理时，问答和真人认证暂停语音播放
                (pause == null).yes {
                    if (actionType == ActionModel.TYPE_PLAY_VOICE || actionType == ActionModel.TYPE_PLAY_ANSWER_TIPS) {
                        recordRoom.voicePlayPause()
                    }
                }.otherwise {
                    pause!!.invoke()
                }
            }

            override fun resume() {
                super.resume()
                (resume == null).yes {
                    if (actionType == ActionModel.TYPE_PLAY_VOICE || actionType == ActionModel.TYPE_PLAY_ANSWER_TIPS) {
                        recordRoom.voicePlayResume()
                    }
                }.otherwise {
                    resume!!.invoke()
                }
            }
        }
    }

    protected fun registerActions(actions: Iterable<BaseAction>) {
        // The previous chain is destroyed before a new one is built, so registering again replaces
        // any running actions.
        mActionChain.destroy()
        mActionChain = ActionChain().apply {
            //第一次注册时，在步骤最开始插入0.5s的空白动作
            if (mFirstRegisterAction) {
                mFirstRegisterAction = false;
                // The first registration after construction or reset puts a 500 ms action that
                // only completes in front of the others.
                push(object : BaseAction() {
                    override fun subscribe(emitter: Emitter<ActionModel>) {
                        TimerUtil.sleep(500) {
                            emitter.onComplete()
                        }
                    }
                })
            }
            for (action in actions) {
                push(action)
            }
        }
        mActionChain.run(object : ChainActionListener {
            // Errors go straight to listeners on the thread the chain reports them on, without
            // finish, so the step stays registered.
            override fun onError(e: Throwable) {
                for (listener in stepListeners) {
                    listener.onError(e)
                }
            }

            override fun onComplete() {
                // Completion of the last action ends the step through finish.
                finish()
            }
        })
    }

    open fun exec() {
        // Listens for commands before listeners hear onStart.
        recordRoom.addMsgListener(mMsgListener)
        for (listener in stepListeners) {
            listener.onStart()
        }
    }

    open fun reExec() {
        val map = HashMap<String, Any>().apply { put("stepId", id) }
        // The restart takes effect in the TYPE_STEP_RESTART handler, and only on the agent.
        recordRoom.sendCommand(Command(Command.TYPE_STEP_RESTART, map)) { _, _ ->
        }
    }

    open fun retry() {
        val map = HashMap<String, Any>().apply { put("stepId", id) }
        recordRoom.sendCommand(Command(Command.TYPE_STEP_RETRY, map)) { _, _ ->
        }
    }


    /**
     * 暂停步骤
     */
    fun pause() {
        // The chain is paused first, then listeners are told.
        mActionChain.pause()
        for (listener in stepListeners) {
            listener.onPause()
        }
    }

    fun resume() {
        mActionChain.resume()
        for (listener in stepListeners) {
            listener.onResume()
        }
    }

    /**
     * Listeners stay registered after onEnd; only reset removes them.
     */
    fun finish() {
        for (listener in stepListeners) {
            listener.onEnd()
        }
        clear()
    }

    protected open fun clear() {
        // Clearing the batches means a restarted step accepts the first dispatch of each action
        // again.
        mActionBatchMap.clear()
        recordRoom.removeMsgListener(mMsgListener)
        mActionChain.destroy()
    }


    /**
     * Leaves loopIdx, subsegment and the owner maps unchanged.
     */
    fun reset() {
        stepListeners.clear()
        videoPosBegin = 0
        qcList = arrayListOf()
        mFirstRegisterAction = true
    }

    fun playVoice(actionModel: ActionModel, openPlay: Boolean = false, maxDispatchSize: Int = 20) {
        // Text and silence are read from the action's own step, not necessarily this one.
        val text = actionModel.step?.playText
        if (actionModel.step?.isSilence == true
            || text.isNullOrEmpty()) {
            // A silent step or one without text replies success at once without playing anything.
            actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS, null)
        } else {
            var currentIdx = 0
            recordRoom.voicePlay(text, object : PlayListener {
                override fun callback() {
                    HashMap<String, Any>().apply {
                        put(EXT_CODE, 0)
                    }
                    actionModel.reply(ActionModel.REPLY_STATUS_SUCCESS, null)
                }

                // With openPlay on, progress is throttled to one dispatch per maxDispatchSize
                // characters. With the default 20 and currentIdx 0, index 25 dispatches 25 and
                // sets currentIdx to 25; index 30 is skipped (5 < 20) and 45 dispatches again.
                override fun onTTSPlayProgress(currentWord: String?, currentIndex: Int) {
                    if (!openPlay) {
                        return
                    }
                    if ((currentWord?.length ?: -1) == currentIdx) {
                        currentIdx = currentWord?.length ?: 0
                        dispatchIdx(actionModel, currentIndex)
                    } else {
                        if ((currentIndex - currentIdx) >= maxDispatchSize) {
                            currentIdx = currentIndex
                            dispatchIdx(actionModel, currentIndex)
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends the playback position to the other side as an INTERACTIVE dispatch of the same action,
     * under "idx".
     */
    fun dispatchIdx(actionModel: ActionModel, idx: Int) {
        val map = HashMap<String, Any>().apply {
            put("idx", idx)
        }
        actionModel.dispatch(ActionModel.DISPATCH_STATUS_INTERACTIVE, map)
    }

}
