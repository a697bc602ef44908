package com.meldara.network.core

/**
 * The tokens of a login or refresh; in_expire is their lifetime in seconds.
 */
data class Data(
    val token_type: String,
    val access_token: String,
    val refresh_token: String,
    val in_expire: Long
)
