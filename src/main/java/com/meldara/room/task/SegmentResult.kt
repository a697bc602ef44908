package com.meldara.room.task

// 结果类
data class SegmentResult(val loopIdx:Int,val mainProcId:Int,val mainProcName:String,val mainProcIdx:Int,val procList:MutableList<SubsegmentResult>,var state:Boolean)
