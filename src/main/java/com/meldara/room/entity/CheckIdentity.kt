/*
 * Response pairing an errmsg string and Int ret code with a CheckIdentityData payload.
 */
package com.meldara.room.entity

data class CheckIdentity(
    val errmsg: String,
    val ret: Int,
    val data: CheckIdentityData
)
