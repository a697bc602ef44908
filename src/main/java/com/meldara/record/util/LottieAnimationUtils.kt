package com.meldara.record.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.meldara.record.databinding.LoadingLottieBinding

/**
 * The loading animation (layout loading_lottie) in a dialog over the screen, from show() until
 * dismiss().
 */
class LottieAnimationUtils(private val context: Context?) {
    private var dialog: Dialog? = null

    fun show() {
        if (context == null || dialog?.isShowing == true) return
        val binding = LoadingLottieBinding.inflate(LayoutInflater.from(context))
        dialog = Dialog(context).apply {
            setContentView(binding.root)
            setCancelable(false)
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
