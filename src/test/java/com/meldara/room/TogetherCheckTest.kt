/*
 * Checks that the in-picture check runs while recording on order 1003 with remote type 1. The
 * camera's face count is dropped to one before start and restored after three failed checks. Each
 * check's result is recorded as "finished user/total code" text. The events read 3/1 with codes 0,
 * 1 and 2, then "true 3/3 0" once all faces are back. After stop, a missing face must raise no
 * further events.
 */
package com.meldara.room

import com.google.mediapipe.solutions.facedetection.FaceDetection
import com.meldara.room.task.checkInABoxCfg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The check, while recording, that everyone is in the picture. */
@RunWith(RobolectricTestRunner::class)
class TogetherCheckTest {
    private val fx = RoomFixture(1003, 1)
    private val events = RoomEvents()
    private var room: RecordRoom? = null

    @After
    fun tearDown() {
        room?.destroy()
        fx.stop()
    }

    @Test
    fun missingFacesAreCountedWarnedThenAbortedAndTheCheckEndsWithTheRecording() {
        // every second; warn at the 2nd failure in a row, abort at the 3rd
        val room = RecordRoom(fx.activity, fx.roomId, fx.task(TASK), fx.option(1, box = checkInABoxCfg(1, 2, 3)))
        this.room = room
        room.setListener(events)
        room.create()
        // Waits until all role streams are in before faces go missing, so no check runs with
        // streams still missing.
        idleUntil("everyone's stream") { room.isAllRolesReady }
        // One face is set before start, so the first check already fails.
        FaceDetection.hostFaceCount = 1
        var code: Int? = null
        room.start { c, _, _ -> code = c }
        idleUntil("three checks") { events.together.size == 3 }
        FaceDetection.hostFaceCount = 3
        idleUntil("everyone back") { events.together.last().startsWith("true") }

        assertEquals(0, code)
        assertEquals(listOf("false 3/1 0", "false 3/1 1", "false 3/1 2"), events.together.take(3))
        assertEquals("true 3/3 0", events.together.last())

        // Cleared so that the wait for the stop's own callback code is not met by the start's
        // code.
        code = null
        room.stop(mapOf("videoTotalTime" to 3)) { c, _, _ -> code = c }
        idleUntil("the stop") { code != null }
        val seen = events.together.size
        FaceDetection.hostFaceCount = 1
        // For 1.5 s, which at a one-second interval covers at least one more check, the event
        // count must stay as it was.
        idleFor(1500)
        assertEquals(seen, events.together.size)
    }

    private companion object {
        const val TASK = """{"remoteType":1,"taskId":1,"canImmAdditRecord":0,"checkInABoxCfg":{"checkInterval":1,"notifyFailCnt":2,"abortFailCnt":3},"mainProcList":[{"mainProcId":1,"mainProcName":"段","mainProcIdx":1,"procList":[{"procId":1,"procName":"节","procType":1,"roleType":1,"roleManId":"A10001","stepList":[{"stepId":1,"stepType":8,"stepCfg":{"playText":"您好"}}]}]}]}"""
    }
}
