/*
 * Models one main step whose JSON names mainProcId, mainProcName and procList map onto id, name
 * and subsegments. The task, result and iterator fields are transient, so deserialization leaves
 * them null until set at runtime.
 */
package com.meldara.room.task

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.LinkedList

class Segment constructor(
    @field:SerializedName("mainProcId") val id: Int,
    @field:SerializedName("mainProcName") val name: String,
    val mainProcIdx: Int,
    @field:SerializedName("procList") val subsegments: LinkedList<Subsegment>
) : Serializable {
    // Runtime state, not part of the serialized form
    @Expose
    @Transient
    var task: Task? = null

    @Expose
    @Transient
    var result: SegmentResult? = null

    @Expose
    @Transient
    var iterator: MutableIterator<Subsegment>? = null
}
