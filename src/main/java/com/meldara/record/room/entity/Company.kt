/*
 * Immutable value pairing branch and company ids and names with one nested ExtInfoX.
 */
package com.meldara.record.room.entity

data class Company(
    val branchId: Int,
    val branchName: String,
    val brandName: String,
    val companyId: Int,
    val extInfo: ExtInfoX
)
