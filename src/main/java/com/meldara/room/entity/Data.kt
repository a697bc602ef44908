/*
 * Holds one TermInfo; TermBriefInfo passes this class to BaseBean as its type argument.
 */
package com.meldara.room.entity

data class Data(
    val termInfo: TermInfo
)
