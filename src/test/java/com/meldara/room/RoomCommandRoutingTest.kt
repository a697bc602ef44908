/*
 * Exercises command and board routing over the IM group between two sides of one room on a stub
 * server. Each test joins the socket as one role and builds a Room whose message listener fills
 * the shared commands and boards lists. A host-side IM member then stands in for the other
 * device's terminal. In the first test the agent side sends a dispatch-step, gets a reply and a
 * stroke back, and sends board data. In the second the customer side gets the agent's messages,
 * and only the dispatched action reaches its listener.
 */
package com.meldara.room

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meldara.room.listener.MessageListener
import com.meldara.room.socket.Command
import com.meldara.room.socket.Socket
import com.meldara.room.task.action.ReplyActionModel
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Commands and board data between the agent's and the customer's devices over the IM channel. */
@RunWith(RobolectricTestRunner::class)
class RoomCommandRoutingTest {
    /**
     * Order 1001 with remote type 2; the room id, as a string, doubles as the IM group id.
     */
    private val fx = RoomFixture(1001, 2)
    private val group = fx.roomId.toString()
    private val commands = mutableListOf<Command>()
    private val boards = mutableListOf<String>()
    /**
     * Held here so tearDown can destroy the room even after a failed assertion.
     */
    private var room: Room? = null

    @After
    fun tearDown() {
        room?.destroy()
        fx.stop()
    }

    @Test
    fun agentAndCustomerExchangeCommandsAndBoardData() {
        // The agent terminal is the first role whose typeList holds TYPE_AGENT; "C001" is a host
        // member in the same group playing the customer's device.
        val room = join(fx.roles.first { Role.TYPE_AGENT in it.typeList })
        val customer = V2TIMManager.hostMember("C001").join(group)

        var sent: Int? = null
        // The send callback's code is kept and must be 0 once the customer has heard the step.
        room.sendCommand(Command(Command.TYPE_DISPATCH_STEP, mapOf("stepId" to 1001, "type" to 8, "loopIdx" to 0))) { code, _ -> sent = code }
        idleUntil("the customer hearing the step") { customer.received().isNotEmpty() }
        // The customer's first message is JSON text with a "type" and a "data" object; the
        // dispatched step goes out as type 1.
        val step = JsonParser.parseString(customer.received()[0].textElem.text).asJsonObject
        assertEquals(1, step["type"].asInt)
        assertEquals(1001, step.getAsJsonObject("data")["stepId"].asInt)
        assertEquals(0, sent)
        // The agent's own listener also records the step it sent, so commands holds exactly [1]
        // before anything comes back.
        assertEquals(listOf(1), commands.map { it.type })

        // Text and bytes take different routes: the JSON text reply must come out as a command,
        // and the raw bytes as board data.
        customer.send(group, Gson().toJson(Command(Command.TYPE_REPLY_ACTION, mapOf("stepId" to 1001, "action" to ReplyActionModel(-1, 1, 0, 1)))))
        customer.send(group, "stroke".toByteArray())
        idleUntil("the reply and the stroke") { commands.size == 2 && boards.size == 1 }
        val reply = commands[1]
        assertEquals(22, reply.type)
        // The Int 1001 must equal the map value, so stepId has to come back as an Int and not as a
        // Double.
        assertEquals(1001, reply.data!!["stepId"])
        @Suppress("UNCHECKED_CAST")
        assertEquals(1, ReplyActionModel.fromMap(reply.data!!["action"] as Map<String, Any>).status)
        assertEquals("stroke", boards[0])

        // The room's board bytes reach the customer as a custom element, its second received
        // message.
        room.sendBoardMessage("line".toByteArray()) { _, _ -> }
        idleUntil("the customer's board") { customer.received().size == 2 }
        assertEquals("line", String(customer.received()[1].customElem.data))
    }

    @Test
    fun customerSideLeavesTheAgentsRepliesAside() {
        // The customer terminal is the first role without TYPE_AGENT; "A10001" plays the agent's
        // device.
        join(fx.roles.first { Role.TYPE_AGENT !in it.typeList })
        val agent = V2TIMManager.hostMember("A10001").join(group)

        // A reply (22) is sent before a dispatched action (21), so waiting for the action alone is
        // not enough.
        agent.send(group, Gson().toJson(Command(Command.TYPE_REPLY_ACTION, mapOf("stepId" to 1001, "action" to ReplyActionModel(-1, 1, 0, 1)))))
        agent.send(group, Gson().toJson(Command(Command.TYPE_DISPATCH_ACTION, mapOf("stepId" to 1001, "action" to ReplyActionModel(-1, 1, 0, 1)))))
        idleUntil("the action") { commands.isNotEmpty() }
        // Running 300 ms more gives a late reply the time to show up, so the next check stays
        // strict.
        idleFor(300)
        // Only the dispatched action may reach the customer side's listener; the agent's reply is
        // left aside.
        assertEquals(listOf(21), commands.map { it.type })
        assertTrue(commands[0].data!!["action"] is Map<*, *>)
    }

    /** The terminal of owner joins the IM group and opens its room, as the environment check does. */
    private fun join(owner: Role): Room {
        // Builds the option for remote type 2 with this role as the only owner, which enters the
        // room on the server.
        val option = fx.option(2, listOf(owner))
        var joined: Int? = null
        // The IM group is joined through the socket singleton, and its code must be 0, before the
        // Room is built.
        Socket.singleInstance().join(fx.activity, group, option.imUserId, option.imUserSig) { code, _ -> joined = code }
        idleUntil("the IM group") { joined != null }
        assertEquals(0, joined)
        val room = Room(fx.activity, fx.roomId, option)
        this.room = room
        // The listener is set before create(), and the message listener is added after it.
        room.setListener(RoomEvents())
        room.create()
        room.addMsgListener(object : MessageListener {
            override fun onReceiveCommand(command: Command) {
                commands += command
            }

            override fun onReceiveBoardMessage(data: ByteArray) {
                boards += String(data)
            }
        })
        return room
    }
}
