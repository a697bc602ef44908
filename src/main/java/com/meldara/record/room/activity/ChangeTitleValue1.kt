/*
 * Supplies View.GONE as a title visibility value each time it is invoked.
 */
package com.meldara.record.room.activity

import android.view.View

internal val changeTitleValue1: () -> Int = object : () -> Int { override fun invoke() = View.GONE }
