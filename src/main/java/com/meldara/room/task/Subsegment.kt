/*
 * Describes one process in a segment: Gson maps procId, procName, procType and stepList onto it,
 * and it carries runtime-only fields that are left out of serialization.
 */
package com.meldara.room.task

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedList

class Subsegment(
    @SerializedName("procId")
    val id: Int,
    @SerializedName("procName")
    val name: String,
    @SerializedName("procType")
    val type: Int,
    val roleType: Int,
    val roleManId: String,
    @SerializedName("stepList")
    val steps: LinkedList<StepBean>
) : Serializable {
    @Expose
    @Transient
    var segment: Segment? = null

    /**
     * Not serialized, so it is null after deserialization.
     */
    @Expose
    @Transient
    var iterator: Iterator<StepBean>? = null

    @Expose
    @Transient
    var stepResults: MutableList<StepResult>? = null

    companion object {
        const val TYPE_READ_FILE_AND_SIGN_ONLINE = 4

        const val TYPE_END = 9

        const val TYPE_READ_FILE_AND_SIGN_OFFLINE = 5

    }
}
