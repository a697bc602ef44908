/*
 * Gives two string helpers: a lowercase hex MD5 digest of text and a check for web URLs.
 */
package com.meldara.record.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class CommonUtil {
    companion object {
        fun md5(text: String): String {
            try {
                val md5 = MessageDigest.getInstance("MD5")
                val digest = md5.digest(text.toByteArray())
                val digestStr = StringBuffer()
                for (b in digest) {
                    // Masking with 255 turns a signed byte such as -1 into 255, so it prints "ff",
                    // not "ffffffff".
                    var str = Integer.toHexString(255 and b.toInt())
                    if (str.length < 2) {
                        //补0
                        str = "0$str"
                    }
                    digestStr.append(str)
                }
                return digestStr.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            // This is reached only when MD5 is unavailable.
            return ""
        }

        /**
         * This is also true for https, since only the prefix is checked.
         */
        fun isServerImage(url: String?): Boolean = url != null && url.startsWith("http")
    }
}
