/*
 * Read-only agent record combining identity, institution and contact fields; equality also
 * compares the instSaleAddr lists element by element.
 */
package com.meldara.record.room.entity

data class Agent(
        val companyInstName: String,
        val identityId: String,
        val identityType: Int,
        val instAddr: String,
        val instCode: String,
        val instName: String,
        val instSaleAddr: List<InstSaleAddr>,
        val licence: String,
        val manId: String,
        val name: String,
        val phone: String
)
