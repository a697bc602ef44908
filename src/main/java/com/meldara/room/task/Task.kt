/*
 * Top-level task parsed by Gson, with mainProcList mapped to segments; listener is a
 * non-serialized lateinit field that must be assigned before any read.
 */
package com.meldara.room.task

import com.meldara.room.listener.TaskListener
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedList

data class Task(
    val remoteType: Int,
    val taskId: Int,
    val canImmAdditRecord: Int,
    val checkInABoxCfg: checkInABoxCfg,

    @SerializedName("mainProcList")
    val segments: LinkedList<Segment>
) : Serializable {

    @Expose
    @Transient
    lateinit var listener:TaskListener
}
