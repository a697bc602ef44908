/*
 * Runs tasks built from JSON strings through a RecordRoom while the inner Screen listener stands
 * in for the record screens. open creates the room, waits until every role is ready, starts the
 * recording, sets the start time and starts the task. Screen then logs each step, action, pause,
 * error and completion into lists the tests assert on, and acts on each started action. submit
 * stops the room with fixed video details and waits for its reply code, and stepResults reads the
 * dispatcher's results by reflection. tearDown destroys the last room opened.
 */
package com.meldara.room

import com.meldara.room.listener.TaskListener
import com.meldara.room.task.Segment
import com.meldara.room.task.StepResult
import com.meldara.room.task.Subsegment
import com.meldara.room.task.TaskDispatcher
import com.meldara.room.task.action.ActionModel
import com.meldara.room.task.step.AnswerStep
import com.meldara.room.task.step.BaseStep
import com.meldara.room.task.step.EmptyStep
import com.meldara.room.task.step.EndStep
import com.meldara.room.task.step.ReadFileStep
import com.meldara.room.task.step.ShowIdStep
import com.meldara.room.task.step.StepListener
import com.tencent.aai.AAIClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** The task engine driven through RecordRoom the way the record screens drive it. */
@RunWith(RobolectricTestRunner::class)
class RecordRoomTaskTest {
    private val fx = RoomFixture(1003, 1)
    private val screen = Screen()
    /**
     * Null until open runs; Screen uses it to stop voice recognition, and tearDown uses it to
     * destroy the room.
     */
    private var room: RecordRoom? = null

    @After
    fun tearDown() {
        room?.destroy()
        fx.stop()
    }

    @Test
    fun runsTheStepsInOrderAndSubmitsTheirResultsWithPositions() {
        // The task's one answer step takes this yes from the queue.
        screen.answers += "是"
        screen.onCheck = { Thread.sleep(1100) } // a second of recording passes
        // Seven steps over three segments, with canImmAdditRecord 0; the helpers below turn ids,
        // types and config fragments into the task JSON.
        val room = open(task(0,
            segment(1, 1, 1, AGENT, step(101, 8), step(102, 3, FILES), step(103, 3, NO_FILES), step(104, 4, NO_READ), step(105, 12)),
            segment(2, 1, 2, APPLICANT, step(201, 1, ANSWER)),
            segment(9, 9, 1, AGENT, step(901, 9))))
        idleUntil("the task's end") { screen.completed == 1 }

        assertEquals(listOf(101, 102, 103, 104, 105, 201, 901), screen.steps)
        // Entries read step id:type/seq/status, plus the ext code when the action has one; step
        // 201 must report an action with code 0.
        assertTrue(screen.actions.toString(), "201:3/0/4 code=0" in screen.actions)
        assertEquals(0, submit(room))
        val results = stepResults(room)
        assertEquals(listOf(101, 102, 103, 104, 105, 201, 901), results.map { it.stepId })
        // Every result belongs to the first loop and carries no AI QC entries. The first begins at
        // 0, and the last ends at 1 or later because onCheck slept 1100 ms.
        assertTrue(results.all { it.loopIdx == 0 && it.aiQcInfo.isEmpty() && it.videoPosEnd >= it.videoPosBegin })
        assertEquals(0, results.first().videoPosBegin)
        assertTrue(results.last().videoPosEnd >= 1)
        assertTrue(room.result.all { it.state })
    }

    @Test
    fun replyTwoGoesBackOneActionAndReplyThreeFailsTheStep() {
        // Lets the go-back happen only once, so the step can then move forward.
        var wentBack = false
        // Goes back once from the show-id action with seq 1 and fails every play-voice action of
        // step 103; returning true keeps Screen from handling the action itself.
        screen.intercept = { step, action ->
            if (action.type == ActionModel.TYPE_SHOW_ID && action.seq == 1 && !wentBack) {
                wentBack = true
                (step as ShowIdStep).prev(action)
                true
            } else if (step.id == 103 && action.type == ActionModel.TYPE_PLAY_VOICE) {
                action.onError("播报失败")
                true
            } else false
        }
        open(task(0, segment(1, 1, 1, AGENT, step(102, 3, FILES), step(103, 8), step(104, 8))))
        idleUntil("the failure") { screen.errors.isNotEmpty() }

        // This entry appears twice because the single prev call returns to it.
        assertEquals(2, screen.actions.count { it == "102:4/0/1" })
        assertEquals(listOf("103:播报失败"), screen.errors)
        // A second later nothing after 103 has started and the task has not completed, so the
        // failed step halts the task.
        idleFor(1000)
        assertEquals(listOf(102, 103), screen.steps)
        assertEquals(0, screen.completed)
    }

    @Test
    fun pauseHoldsTheStepAndResumeRunsItAgain() {
        var shown: ActionModel? = null
        // Holds back only the first show-id action and keeps it to check later by hand.
        screen.intercept = { _, action -> (action.type == ActionModel.TYPE_SHOW_ID && shown == null).also { if (it) shown = action } }
        val room = open(task(0, segment(1, 1, 1, AGENT, step(102, 3, ONE_FILE), step(103, 8))))
        idleUntil("the file shown") { shown != null }

        // The pause reaches the step's listener exactly once.
        room.dispatchPause()
        assertEquals(1, screen.paused)
        (shown!!.step as ShowIdStep).check(shown!!)
        idleFor(800)
        assertEquals(listOf(102), screen.steps)

        // Resuming shows 102 again from its start, which is why it appears twice before 103.
        room.dispatchResume()
        idleUntil("the task's end") { screen.completed == 1 }
        assertEquals(listOf(102, 102, 103), screen.steps)
    }

    @Test
    fun reRecordRunsTheFailedSegmentAndTheEndAgain() {
        screen.answers += listOf(null, "是") // first no answer (next tapped), then a yes
        // canImmAdditRecord is 1 here, so after the skipped answer the task still completes, with
        // one error and a pending re-record.
        val room = open(task(1,
            segment(1, 1, 1, AGENT, step(101, 8)),
            segment(2, 1, 2, APPLICANT, step(201, 1, ANSWER)),
            segment(9, 9, 1, AGENT, step(901, 9))))
        idleUntil("the first pass") { screen.completed == 1 }
        assertTrue(room.isReplenish)
        assertEquals(1, room.errCount)

        // Reruns 201 and 901 with isReplenish set, and brings the error count back to 0.
        room.replenish()
        idleUntil("the re-record") { screen.completed == 2 }
        assertEquals(listOf(101, 201, 901, 201, 901), screen.steps)
        assertEquals(listOf(201, 901), screen.reRecorded)
        assertEquals(0, room.errCount)
        assertFalse(room.isReplenish)
        assertEquals(0, submit(room))
        val results = stepResults(room)
        // The pairs are loopIdx to stepId: the first pass is loop 0 and the re-record is loop 1.
        assertEquals(listOf(0 to 101, 0 to 201, 0 to 901, 1 to 201, 1 to 901), results.map { it.loopIdx to it.stepId })
        // The first-pass 201, whose answer was skipped, carries one AI QC entry of type 2.
        assertEquals(listOf(2), results[1].aiQcInfo.map { it.aiQcType })
    }

    /** Opens the room as the local record screen does, starts recording and the task. */
    @Test
    fun aParsedTaskWithItsStepConfigsGoesThroughJavaSerialization() {
        // The fragment starts with a comma because step() appends it inside stepCfg after
        // playText.
        val read = ""","readCfg":{"forceRead":true,"forceReadTime":5,"nextStepTips":"下一步","readTips":"请阅读",""" +
            """"readFileList":[{"order":1,"type":2,"url":"u","typeName":"条款","img":{"pages":3,"baseUrl":"b"}}]}"""
        // Java serialization writes the whole parsed task graph, so every nested config type must
        // be Serializable or writeObject throws NotSerializableException.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(task(0, segment(1, 1, 1, "A10001", step(11, 4, read)))) }
        val back = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject() as com.meldara.room.task.Task
        // The nested img pages value read back must still be 3.
        assertEquals(3, back.segments[0].subsegments[0].steps[0].stepCfg.readCfg!!.readFileList[0].img.pages)
    }

    private fun open(task: com.meldara.room.task.Task): RecordRoom {
        val room = RecordRoom(fx.activity, fx.roomId, task, fx.option(1))
        this.room = room
        room.setListener(RoomEvents())
        room.create()
        // The listener is set before startTask, so Screen sees the first step change.
        task.listener = screen
        idleUntil("everyone's stream") { room.isAllRolesReady }
        var started: Int? = null
        // start reports its code through the callback, and 0 is required before the task is
        // started.
        room.start { code, _, _ -> started = code }
        idleUntil("the recording's start") { started != null }
        assertEquals(0, started)
        room.setStartTime() // what StartRecordCallback does once recording has started
        room.startTask { _, _ -> }
        return room
    }

    private fun submit(room: RecordRoom): Int {
        var code: Int? = null
        // The fixed video details go with the stop, and the callback's code is what submit
        // returns.
        room.stop(mapOf("videoTotalTime" to 3, "videoSize" to 1024, "videoResolution" to "720x1280")) { c, _, _ -> code = c }
        idleUntil("the submit") { code != null }
        return code!!
    }

    /** The step results the room submits. */
    private fun stepResults(room: RecordRoom): List<StepResult> {
        // The dispatcher is private to RecordRoom, so its results are read through the mDispatcher
        // field.
        val field = RecordRoom::class.java.getDeclaredField("mDispatcher").apply { isAccessible = true }
        return (field.get(room) as TaskDispatcher).stepResult
    }

    /**
     * remoteType, taskId and the checkInABoxCfg values are fixed; canReRecord fills
     * canImmAdditRecord, and the segments become mainProcList.
     */
    private fun task(canReRecord: Int, vararg segments: String) = fx.task(
        """{"remoteType":1,"taskId":1,"canImmAdditRecord":$canReRecord,"checkInABoxCfg":{"checkInterval":30,"notifyFailCnt":3,"abortFailCnt":6},"mainProcList":[${segments.joinToString(",")}]}""")

    /**
     * Each segment holds one subsegment whose procId, name and index all come from the segment id,
     * with procType, roleType and roleManId passed in.
     */
    private fun segment(id: Int, procType: Int, roleType: Int, man: String, vararg steps: String) =
        """{"mainProcId":$id,"mainProcName":"段$id","mainProcIdx":$id,"procList":[{"procId":$id,"procName":"节$id","procType":$procType,"roleType":$roleType,"roleManId":"$man","stepList":[${steps.joinToString(",")}]}]}"""

    /**
     * cfg is inserted after playText inside stepCfg, so it must be empty or start with a comma, as
     * the companion fragments do.
     */
    private fun step(id: Int, type: Int, cfg: String = "") = """{"stepId":$id,"stepType":$type,"stepCfg":{"playText":"第${id}步"$cfg}}"""

    /**
     * Plays the record screens: shows each step of a type it has a screen for and runs it, plays
     * the texts, checks what is shown, answers with what the customer says, ends the recording.
     */
    private inner class Screen : TaskListener {
        /**
         * Ids of every step shown, in order, reruns included.
         */
        val steps = mutableListOf<Int>()
        /**
         * Ids of the steps shown with isReplenish set.
         */
        val reRecorded = mutableListOf<Int>()
        /**
         * One entry per action change, in the step id:type/seq/status form built in actionChanged.
         */
        val actions = mutableListOf<String>()
        val errors = mutableListOf<String>()
        /**
         * One entry is taken per started answer action; null taps next instead of answering.
         */
        val answers = ArrayDeque<String?>()
        var paused = 0
        var completed = 0
        var onCheck: () -> Unit = {}
        /** Handles an action in place of the screen's usual part when it returns true. */
        var intercept: (BaseStep, ActionModel) -> Boolean = { _, _ -> false }
        /**
         * The last text the host was made to say, matched against answer actions to stop
         * recognition.
         */
        private var saying: String? = null

        /**
         * Every step is logged, but an EmptyStep is neither listened to nor executed here.
         */
        override fun onStepChanged(step: BaseStep) {
            steps += step.id
            if (step.isReplenish) reRecorded += step.id
            if (step is EmptyStep) return
            // The listener is added before exec, so the step's first action change is not missed.
            step.addListener(object : StepListener {
                override fun actionChanged(actionModel: ActionModel) {
                    actions += "${step.id}:${actionModel.type}/${actionModel.seq}/${actionModel.status}" +
                        (actionModel.ext?.get("code")?.let { " code=$it" } ?: "")
                    act(step, actionModel)
                }

                override fun onPause() {
                    paused++
                }

                override fun onError(error: Throwable) {
                    errors += "${step.id}:${error.message}"
                }
            })
            step.exec()
        }

        private fun act(step: BaseStep, action: ActionModel) {
            // An interactive answer action whose ext t equals the text just said ends voice
            // recognition on the room.
            if (action.type == ActionModel.TYPE_ANSWER && action.status == ActionModel.DISPATCH_STATUS_INTERACTIVE && action.ext?.get("t") == saying) room!!.voiceStopRecognize()
            // Only actions at start status are acted on, and not those the intercept has taken.
            if (action.status != ActionModel.DISPATCH_STATUS_START || intercept(step, action)) return
            when (action.type) {
                ActionModel.TYPE_PLAY_VOICE -> step.playVoice(action, true)
                // removeFirst throws NoSuchElementException when no answer is queued, so each test
                // queues one entry per answer action it expects.
                ActionModel.TYPE_ANSWER -> answers.removeFirst().let { said ->
                    if (said == null) {
                        (step as AnswerStep).nextStep(action)
                    } else {
                        saying = said
                        // The text goes through AAIClient.hostSay before the answer is replied to
                        // with success.
                        AAIClient.hostSay(said)
                        (step as AnswerStep).answer(action) { action.reply(ActionModel.REPLY_STATUS_SUCCESS) }
                    }
                }
                ActionModel.TYPE_SHOW_ID -> {
                    // onCheck runs before the check, so any time spent there falls inside the
                    // step.
                    onCheck()
                    (step as ShowIdStep).check(action)
                }
                ActionModel.TYPE_READ_FILE -> (step as ReadFileStep).readFinish(action)
                ActionModel.TYPE_STEP_FINISH -> (step as EndStep).finishRecord(action)
            }
        }

        override fun onSubsegmentChanged(subsegment: Subsegment) {}

        override fun onSegmentChanged(segment: Segment) {}

        override fun onTaskCompleted() {
            completed++
        }
    }

    /**
     * AGENT and APPLICANT fill roleManId; the other constants are stepCfg fragments, each starting
     * with a comma so step() can append them.
     */
    private companion object {
        const val AGENT = "A10001"
        const val APPLICANT = "C005"
        const val ANSWER = ""","answerCfg":{"yesAnswer":"是","noAnswer":"不是"}"""
        const val FILES = ""","certificateCfg":{"certificateType":1,"showFileList":[{"order":1,"type":1,"url":"f"},{"order":2,"type":2,"url":"b"}]}"""
        const val ONE_FILE = ""","certificateCfg":{"certificateType":1,"showFileList":[{"order":1,"type":1,"url":"f"}]}"""
        const val NO_FILES = ""","certificateCfg":{"certificateType":1,"showFileList":[]}"""
        const val NO_READ = ""","readCfg":{"forceRead":false,"forceReadTime":0,"nextStepTips":"","readFileList":[],"readTips":""}"""
    }
}
