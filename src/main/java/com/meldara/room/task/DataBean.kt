/*
 * Wraps exactly one Task under the field name taskInfo.
 */
package com.meldara.room.task

data class DataBean constructor(
    val taskInfo: Task
)
