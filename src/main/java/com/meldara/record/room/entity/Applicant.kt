/*
 * Holds an applicant's identity, guardian, address, image and extra info as immutable values, with
 * relateInsureds typed Any and so unchecked.
 */
package com.meldara.record.room.entity

data class Applicant(
    val addr: Addrs,
    val extInfo: ExtInfo,
    val guardianIdentityId: String,
    val guardianIdentityType: Int,
    val identityId: String,
    val identityImg: IdentityImg,
    val identityType: Int,
    val manId: String,
    val name: String,
    val phone: String,
    val relateGuardian: String,
    val relateInsureds: Any
)
