package com.meldara.room.task

data class ReadFile constructor(
    val order: Int,
    val type: Int,
    val url: String,
    val typeName: String,
    val img: Img
)
