/*
 * Converts dp to whole pixels, rounding: 10 dp at density 2.75 gives 28.
 */
package com.meldara.common.utils

import android.content.Context

object DisplayUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
