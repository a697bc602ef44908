/*
 * Holds a response's ret code, DataBean payload and errmsg text.
 */
package com.meldara.room.task

data class TaskEntity(
    val ret:Int,
    val data:DataBean,
    val errmsg:String
)
