/*
 * Keeps one app-wide Context, which init sets; it stays null until init is called.
 */
package com.meldara.common

import android.content.Context

class ContextHolder {

    companion object {
        var context: Context? = null

        fun init(context: Context) {
            Companion.context = context
        }
    }

}
