package com.meldara.common.oss.view

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The views an upload may report on: a picture, a progress bar and an info line, on their
 * activity.
 */
class UIDisplayer {
    var imageView: ImageView? = null
    var progressBar: ProgressBar? = null
    var infoView: TextView? = null
    var activity: Activity? = null

    fun bind(imageView: ImageView?, progressBar: ProgressBar?, infoView: TextView?, activity: Activity?) {
        this.imageView = imageView
        this.progressBar = progressBar
        this.infoView = infoView
        this.activity = activity
    }
}
