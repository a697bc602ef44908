/*
 * Reports a board result code and message, optionally with a view.
 */
package com.meldara.room.board

import android.view.View

interface BoardListener {
    fun bindView(code: Int, msg: String?, view: View?)
    fun callback(code: Int, msg: String?)
}
