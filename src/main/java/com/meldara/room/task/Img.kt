package com.meldara.room.task

data class Img constructor(
    val pages: Int,
    val baseUrl: String
)
