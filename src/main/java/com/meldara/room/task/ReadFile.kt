/*
 * Describes one readable file by order, type code, URL, type name and Img.
 */
package com.meldara.room.task

import java.io.Serializable

data class ReadFile constructor(
    val order: Int,
    val type: Int,
    val url: String,
    val typeName: String,
    val img: Img
) : Serializable
