/*
 * Turns a message digest of text into a lowercase hex string, returning "" if the digest algorithm
 * is unavailable. It also wraps a callback so that it runs at most once per wait window and keeps
 * the last skipped argument for one trailing call. Each throttle call captures its own lastTime,
 * timer handle and pending argument inside the returned lambda, so separate wrappers share no
 * state. The two overloads differ only in parameter order, and the second allows trailing-lambda
 * syntax.
 */
package com.meldara.common.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class CommonUtil {
    companion object {

        fun md5(text: String): String {
            try {
                val md = MessageDigest.getInstance("")
                val bs = md.digest(text.toByteArray())
                val sb = StringBuffer()
                for (b in bs) {
                    // Masking with 0xFF maps each signed byte to 0..255, so -1 becomes "ff".
                    // Values below 16 get a leading zero, so 10 becomes "0a", and every byte
                    // yields exactly two characters.
                    var digit = Integer.toHexString(0xFF and b.toInt())
                    if (digit.length < 2) {
                        digit = "0$digit"
                    }
                    sb.append(digit)
                }
                return sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }
        }

        /**
         * 节流函数
         */
        fun <T> throttle(fn: (args: T) -> Unit, wait: Long): (args: T) -> Unit {
            // lastTime starts at 0, so the first call always runs fn immediately.
            var lastTime: Long = 0
            var rxTimer: RxTimer? = null
            var param: T? = null

            // Example with wait 1000: a call at 0 runs at once. A call at 300 stores its argument
            // and passes the remaining 700 ms to TimerUtil.sleep. A call at 500 only replaces the
            // stored argument. Around 1000, fn runs with the argument from 500 and lastTime is
            // reset.
            return { args: T ->
                val cur = System.currentTimeMillis()
                if (cur - lastTime >= wait) {
                    // Once the window has passed, the call cancels any pending trailing call and
                    // runs fn with its own argument.
                    if (rxTimer != null) {
                        TimerUtil.clearTimer(rxTimer!!)
                        rxTimer = null
                    }
                    fn(args)
                    lastTime = cur
                } else {
                    param = args
                    if (rxTimer == null) {
                        rxTimer = TimerUtil.sleep(wait - (cur - lastTime)) {
                            rxTimer?.let { TimerUtil.clearTimer(it) }
                            rxTimer = null
                            param?.let(fn)
                            lastTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }

        /**
         * 节流函数
         */
        fun <T> throttle(wait: Long, fn: (args: T) -> Unit): (args: T) -> Unit {
            var lastTime: Long = 0
            var rxTimer: RxTimer? = null
            var param: T? = null

            // The logic is identical to the first overload, including the trailing call that uses
            // the latest stored argument.
            return { args: T ->
                val cur = System.currentTimeMillis()
                if (cur - lastTime >= wait) {
                    if (rxTimer != null) {
                        TimerUtil.clearTimer(rxTimer!!)
                        rxTimer = null
                    }
                    fn(args)
                    lastTime = cur
                } else {
                    param = args
                    if (rxTimer == null) {
                        rxTimer = TimerUtil.sleep(wait - (cur - lastTime)) {
                            rxTimer?.let { TimerUtil.clearTimer(it) }
                            rxTimer = null
                            param?.let(fn)
                            lastTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
    }
}
