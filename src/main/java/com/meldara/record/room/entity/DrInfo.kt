/*
 * Immutable holder of nine non-null parts; guardian and insured hold lists, the rest single
 * objects.
 */
package com.meldara.record.room.entity

data class DrInfo(
    val agent: Agent,
    val applicant: Applicant,
    val comm: Comm,
    val company: Company,
    val drComm: DrComm,
    val guardian: List<Guardian>,
    val insured: List<Insured>,
    val plan: Plan,
    val product: Product
)
