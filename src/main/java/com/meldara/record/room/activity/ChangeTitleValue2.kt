/*
 * Supplies View.VISIBLE as a title visibility value on every invocation.
 */
package com.meldara.record.room.activity

import android.view.View

internal val changeTitleValue2: () -> Int = object : () -> Int { override fun invoke() = View.VISIBLE }
