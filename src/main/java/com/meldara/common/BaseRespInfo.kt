/*
 * Base for response objects that carry an error code and message. Success means the code equals
 * HttpCommon.HTTP_SUCCESS, and the failure helpers show a long toast through ContextHolder's
 * context.
 */
package com.meldara.common

import android.widget.Toast

open class BaseRespInfo {
    /**
     * Defaults to -1, so an object whose code is never set counts as failed.
     */
    var errCode: Int = -1
    var errMsg: String = ""

    fun isSuccess() = errCode == HttpCommon.HTTP_SUCCESS

    fun showTipsIfFailed(tips: String) {
        if (!isSuccess()) {
            Toast.makeText(ContextHolder.context, tips, Toast.LENGTH_LONG).show()
        }
    }

    fun showServerTipsIfFailed() {
        if (!isSuccess()) {
            // Shows the server's errMsg, which may be the empty default.
            Toast.makeText(ContextHolder.context, errMsg, Toast.LENGTH_LONG).show()
        }
    }

    override fun toString(): String {
        return "BaseRequestInfo(code=$errCode, msg=$errMsg)"
    }

}
