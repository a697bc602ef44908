package com.meldara.room.task

//procBegin-procEnd结果类
class SubsegmentResult(
    val loopIdx: Int?,
    val procId: Int,
    val procName: String,
    var state: Boolean,
    var errmsg: String?
)
