/*
 * Entry with manId, name and a list of Int role codes; TermInfo holds a list of these.
 */
package com.meldara.room.entity

data class Participant(
    val manId: String,
    val name: String,
    val partRoleTypeList: List<Int>
)
