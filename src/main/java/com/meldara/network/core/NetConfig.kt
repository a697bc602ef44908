/*
 * Holds the context RInterceptor reads; reading it before init throws.
 */
package com.meldara.network.core

import android.content.Context

object NetConfig {
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }
}
