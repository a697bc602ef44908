/*
 * Immutable user profile payload with identity, mobile, certificate and license fields,
 * institution details and certificate status values.
 */
package com.meldara.record.room.entity

/**
 * head_url is typed Any, so its runtime type must be checked before use.
 */
data class UserInfoBean(
    val branchId: String,
    val cert_is_exp: Boolean,
    val cert_state: Int,
    val certificate: String,
    val head_url: Any,
    val institution_code: String,
    val institution_name: String,
    val license_code: String,
    val license_url: String,
    val mobile: String,
    val name: String,
    val uid: String,
    val why_not_pass: String
)
