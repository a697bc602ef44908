/*
 * Base class for an action that runs locally but is finished by the room. run lets a subclass
 * report events; each event goes to the subscriber and is also sent to the room, tagged with
 * stepId, batch, type and seq. A listener added at construction waits for reply commands with the
 * same tags. A success reply sends an end dispatch and completes the stream. A previous reply
 * steps the chain back, and an error reply fails the stream. subscribe starts the work, pause can
 * delay completion until resume, and destroy detaches the listener.
 */
package com.meldara.room.task.action

import com.meldara.common.utils.ThreadUtil
import com.meldara.room.RecordRoom
import com.meldara.room.listener.MessageListener
import com.meldara.room.socket.Command
import io.reactivex.rxjava3.core.Emitter

abstract class SingleAction(
    val recordRoom: RecordRoom,
    val stepId: Int,
    val type: Int,
    val seq: Int
) : BaseAction() {

    private var mEmitter: Emitter<ActionModel>? = null
    private var mPaused = false
    private var mCompletePending = false
    /**
     * Random tag in 0..9999, chosen per instance. A reply is accepted only if it carries this tag
     * or ActionModel.DEFAULT_BATCH, so replies for another instance with the same type and seq are
     * ignored.
     */
    private val batch: Int = (Math.random() * 10000).toInt()

    private val mListener = object : MessageListener {
        override fun onReceiveCommand(command: Command) {
            if (command.type != Command.TYPE_REPLY_ACTION) return
            // Replies for other steps are ignored.
            if (command.data == null || command.data?.get("stepId")!! != stepId) return
            val action = command.data?.get("action")
            if (action != null) {
                // The reply may arrive as a deserialized map or as a ReplyActionModel object, and
                // both are handled.
                val replyAction = if (command.data?.get("action") is Map<*, *>) {
                    ReplyActionModel.fromMap(action as Map<String, Any>)
                } else {
                    action as ReplyActionModel
                }
                ThreadUtil.switchMainThread {
                    if ((replyAction.batch == batch || replyAction.batch == ActionModel.DEFAULT_BATCH) &&
                        replyAction.type == type && replyAction.seq == seq
                    ) {
                        when (replyAction.status) {
                            ActionModel.REPLY_STATUS_SUCCESS -> {
                                // Guards against duplicate success replies: after the first one,
                                // executable is false and later ones do nothing.
                                if (!executable) return@switchMainThread
                                val data = HashMap<String, Any>()
                                data["stepId"] = stepId
                                data["action"] = ActionModel(
                                    replyAction.batch,
                                    type,
                                    seq,
                                    ActionModel.DISPATCH_STATUS_END
                                )
                                // 立即回复已接收的指令
                                recordRoom.sendCommand(Command(Command.TYPE_DISPATCH_ACTION, data)
                                ) { _, _ -> }
                                // While paused, completion is held until resume instead of ending
                                // the stream now.
                                if (mPaused) mCompletePending = true else mEmitter?.onComplete()
                                executable = false
                            }
                            ActionModel.REPLY_STATUS_PREVIOUS -> {
                                actionChain?.goPrevious(this@SingleAction)
                            }
                            ActionModel.REPLY_STATUS_ERROR -> {
                                val error = (replyAction.ext?.get("msg") ?: "error") as String
                                mEmitter?.onError(Throwable(error))
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        recordRoom.addMsgListener(mListener)
    }

    override fun pause() {
        mPaused = true
    }

    /**
     * If a success reply arrived during the pause, the stream completes now. Otherwise run starts
     * exec again.
     */
    override fun resume() {
        mPaused = false
        if (mCompletePending) {
            mCompletePending = false
            mEmitter?.onComplete()
        } else {
            run()
        }
    }

    override fun subscribe(emitter: Emitter<ActionModel>) {
        super.subscribe(emitter)
        // The emitter is stored before run because run does nothing without it.
        mEmitter = emitter
        run()
    }

    override fun destroy() {
        recordRoom.removeMsgListener(mListener)
        mEmitter = null
    }

    private fun run() {
        // When canBeExec is false nothing starts, and a later resume calls run again.
        if (execListener.canBeExec()) {
            mEmitter?.let { emitter ->
                exec(object : ActionEmitter {
                    override fun onNext(status: Int, data: Map<String, Any>?) {
                        // Events after completion are dropped. Each other event is emitted locally
                        // and also sent to the room as a dispatch command.
                        if (!executable) return
                        val action = ActionModel(batch, type, seq, status, data)
                        emitter.onNext(action)
                        // 同步动作状态
                        val sendData = HashMap<String, Any>()
                        sendData["stepId"] = stepId
                        sendData["action"] = action
                        recordRoom.sendCommand(Command(Command.TYPE_DISPATCH_ACTION, sendData)
                        ) { _, _ -> }
                    }
                })
            }
        }
    }

    /**
     * Subclasses do the work here and report progress through the emitter. The stream completes
     * only when a matching success reply comes back.
     */
    abstract fun exec(emitter: ActionEmitter)
}
