/*
 * Returns View.GONE whenever invoked, for use as a title visibility value.
 */
package com.meldara.record.room.activity

import android.view.View

internal val changeTitleValue4: () -> Int = object : () -> Int { override fun invoke() = View.GONE }
