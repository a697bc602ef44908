/*
 * Holds a path and index, a type that defaults to the voice constant, an optional success
 * listener, and a mutable success flag that starts false.
 */
package com.meldara.record.entity

import com.meldara.record.common.CommonConstant

class AgentEntity(
    var path: String,
    var index: Int,
    val type: Int = CommonConstant.VOICE_TYPE,
    var listener: LoadingImgListener? = null
) {
    interface LoadingImgListener {
        fun success()
    }

    var success: Boolean = false
}
