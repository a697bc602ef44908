/*
 * Holds a certificate's state, expiry flag, validity start and end strings, image URLs and license
 * code, keeping snake_case field names.
 */
package com.meldara.record.room.entity

data class CertificateBean(
    val back_url: String,
    val cert_is_exp: Boolean,
    val cert_state: Int,
    val cert_time: Int,
    val cert_valid_end: String,
    val cert_valid_start: String,
    val front_url: String,
    val license_code: String,
    val license_url: String,
    val why_not_pass: String
)
