/*
 * Holds a token response: a Data payload, error message and return code.
 */
package com.meldara.network.core

data class TokenEntity(
    val data: Data,
    val errmsg: String,
    val ret: Int
)
