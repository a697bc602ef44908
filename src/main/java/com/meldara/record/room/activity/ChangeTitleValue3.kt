/*
 * Returns View.VISIBLE whenever invoked, for use as a title visibility value.
 */
package com.meldara.record.room.activity

import android.view.View

internal val changeTitleValue3: () -> Int = object : () -> Int { override fun invoke() = View.VISIBLE }
