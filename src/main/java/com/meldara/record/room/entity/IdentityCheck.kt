/*
 * A single-field value; as a data class, equality compares only that string.
 */
package com.meldara.record.room.entity

data class IdentityCheck(
    val identityTail: String//身份证尾号
)
