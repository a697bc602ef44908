/*
 * Immutable value holder for one insured person's identity, contact, address and guardian fields,
 * with data-class equality and copy.
 */
package com.meldara.record.room.entity

data class Insured(
    val addr: AddrX,
    val extInfo: ExtInfoXX,
    val guardianIdentityId: String,
    val guardianIdentityType: Int,
    val identityId: String,
    val identityImg: IdentityImgX,
    val identityType: Int,
    val manId: String,
    val name: String,
    val phone: String,
    val relateGuardian: String,
    val relateInsureds: Any
)
