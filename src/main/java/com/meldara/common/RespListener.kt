/*
 * Callback with one method for each outcome: the value on success, or a code and message on
 * failure.
 */
package com.meldara.common

interface RespListener <T> {
    fun onSuccess(t: T)
    fun onFail(code: Int, msg: String)
}
