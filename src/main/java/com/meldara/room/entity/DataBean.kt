/*
 * Single picUrl string; UploadEntity passes this class to BaseBean as its type argument.
 */
package com.meldara.room.entity

data class DataBean(
    val picUrl: String
)
