/*
 * Shows a centred toast built from a custom layout and keeps at most one of them. Each call
 * cancels and drops the previous toast and its TextView before inflating a new one.
 */
package com.meldara.common.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.meldara.common.R

object CustomToast {
    private var mToast: Toast? = null
    private var mTvToast: TextView? = null

    /**
     * 自定义toast
     */
    fun showToast(ctx: Context, content: String, duration: Int) {
        // Cancelling first replaces the toast on screen, so quick repeated calls do not queue up.
        cancelToast()
        mToast = Toast(ctx)
        mToast?.setGravity(Gravity.CENTER, 0, 0)
        mToast?.setDuration(duration)
        val view = LayoutInflater.from(ctx).inflate(R.layout.toast_view, null)
        mTvToast = view.findViewById<View>(R.id.tv_message) as TextView
        mToast?.setView(view)
        mTvToast?.setText(content)
        mToast?.show()
    }

    private fun cancelToast() {
        mToast?.cancel()
        mToast = null
        mTvToast = null
    }
}
