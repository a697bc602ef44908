/*
 * Has the same fields as IdentityImg but is a distinct type, which Guardian uses.
 */
package com.meldara.record.room.entity

data class IdentityImgX(val back: String, val front: String)
