/*
 * Pairs back and front image strings; equality and hashing use both fields.
 */
package com.meldara.record.room.entity

data class IdentityImg(val back: String, val front: String)
