/*
 * Immutable data holder for one action, with sequence, timing, position, style and stroke fields;
 * equals, hashCode and copy come from the data class.
 */
package com.meldara.record.entity

data class Action(
    val action: Int,
    val belongSeq: Long,
    val boardId: String,
    val color: Long,
    val midPoint: Any,
    val scale: Int,
    val seq: Long,
    val style: Style,
    val thin: Int,
    val time: Long,
    val timestamp: Long,
    val title: String,
    val version: String,
    val w: Int,
    val writing: Int,
    val x: Double,
    val y: Double
)
