package com.meldara.room.board

/*
 * ratio 窗口的宽高比
*/
data class BoardParam(
    val ratio: String,

    )
