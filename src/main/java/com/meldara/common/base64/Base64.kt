/*
 * Converts bytes or UTF-8 text to URL-safe Base64 with no padding and no line breaks, and decodes
 * that form back to bytes. Android's Base64 in DEFAULT mode does the actual coding, and the
 * character swaps and padding changes are done around it.
 */
package com.meldara.common.base64

import com.meldara.common.otherwise
import com.meldara.common.utils.CheckUtils
import com.meldara.common.yes

object Base64 {
    @JvmStatic
    fun encode(valueByte: ByteArray?): String {
        if (valueByte == null) {
            return ""
        }
        // DEFAULT mode wraps its output with newlines, so they are stripped here along with the
        // padding so the result stays on one line.
        return android.util.Base64.encodeToString(valueByte, android.util.Base64.DEFAULT)
            .replace("+", "-")
            .replace("/", "_")
            .replace("=", "")
            .replace("\n", "")
    }

    @JvmStatic
    fun encode(word: String?): String {
        CheckUtils.notEmpty(word, "word")
        return android.util.Base64.encodeToString(
            word!!.toByteArray(Charsets.UTF_8),
            android.util.Base64.DEFAULT
        )
            .replace("+", "-")
            .replace("/", "_")
            .replace("=", "")
            .replace("\n", "")
    }

    @JvmStatic
    fun decode(word: String?): ByteArray {
        CheckUtils.notEmpty(word, "word")
        val tmp = word!!.replace("-", "+").replace("_", "/")
        // Example: a 6-character input gives remainder 2, so "==" is appended to reach length 8.
        val remainder = tmp.length % 4
        // Restore the '=' padding stripped by encode
        val str = (remainder > 0).yes { tmp + "====".substring(remainder) }.otherwise { tmp }
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT)
    }
}
