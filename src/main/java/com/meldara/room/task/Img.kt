/*
 * Describes an image set by page count and base URL; Serializable.
 */
package com.meldara.room.task

import java.io.Serializable

data class Img constructor(
    val pages: Int,
    val baseUrl: String
) : Serializable
