/*
 * Holds an image path, index, load-done flag and optional completion listener.
 */
package com.meldara.record.entity

class FileEntity(var path: String, var index: Int, var listener: LoadingImgListener? = null) {
    interface LoadingImgListener {
        fun success()
    }

    var success = false
}
