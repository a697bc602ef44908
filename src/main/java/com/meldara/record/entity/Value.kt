/*
 * Groups a list of actions for one board with the operator who issued them.
 */
package com.meldara.record.entity

data class Value(
    val actions: List<Action>,
    val boardId: String,
    val operator: String
)
