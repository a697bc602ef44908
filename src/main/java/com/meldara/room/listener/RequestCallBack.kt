/*
 * Callback for a request result: a status code and a message that may be null.
 */
package com.meldara.room.listener

fun interface RequestCallBack {
    fun callBack(code: Int, msg: String?)
}
