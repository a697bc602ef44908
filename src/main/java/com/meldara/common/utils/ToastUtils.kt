/*
 * Forwards toasts, given as text or a string resource, to the nullable Context.toast extension.
 */
package com.meldara.common.utils

import android.content.Context

object ToastUtils {

    fun showToast(ctx: Context?, str: String?) {
        ctx.toast(str)
    }

    fun showToast(ctx: Context?, resId: Int) {
        showToast(ctx, ctx?.getString(resId))
    }
}
