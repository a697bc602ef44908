/*
 * Wraps android.util.Log so each message gets a suffix with a formatted time, the thread name and
 * the calling class, method, file and line. Every level method checks isDebug and then passes the
 * text through getMsgFormat, which calls getFunctionName to walk the current stack trace. print
 * splits long text into 3 KB pieces and, unlike the level methods, does not check isDebug itself.
 */
package com.meldara.common.utils.log

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date

object LogUtil {
    private const val APP_TAG = "mcl"
    /**
     * Starts false, so the level methods write nothing until a caller sets it to true.
     */
    var isDebug = false
    /**
     * Shared by all threads, and getFunctionName locks on this instance while formatting because
     * SimpleDateFormat keeps mutable state. Replacing it also replaces the lock object.
     */
    var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒 E")

    /**
     * 当前方法名(哪个类的哪个方法中)
     */
    private fun getFunctionName(): String? {
        val sts = Thread.currentThread().stackTrace ?: return null
        // The first frame that is not native, not in Thread and not in LogUtil is taken as the
        // caller. If every frame is skipped, null is returned.
        for (st in sts) {
            if (st.isNativeMethod) {
                continue
            }
            if (st.className == Thread::class.java.name) {
                continue
            }
            if (st.className == LogUtil::class.java.name) {
                continue
            }
            val date = Date()
            // Writes a separate info line under the tag md each time a caller frame is found.
            Log.i("md", "时间time为： " + date.toLocaleString())
            return dateFormat.let { f -> synchronized(f) { f.format(date) } } +
                    "[ Thread:" + Thread.currentThread().name + ", at " +
                    st.className + "." + st.methodName + "(" + st.fileName + ":" + st.lineNumber + ")" + " ]"
        }
        return null
    }

    /*
    以下是日志输出方法
   */

    //输出普通信息日志
    @JvmStatic
    fun v(msg: String) {
        if (isDebug) {
            Log.v(APP_TAG, getMsgFormat(msg))
        }

    }

    //输出普通信息日志
    @JvmStatic
    fun v(tag: String?, msg: String) {
        if (isDebug) {
            Log.v(tag, getMsgFormat(msg))
        }

    }

    //输出调试日志
    @JvmStatic
    fun d(msg: String) {
        if (isDebug) {
            Log.d(APP_TAG, getMsgFormat(msg))
        }
    }

    //输出调试日志
    @JvmStatic
    fun d(tag: String?, msg: String) {
        if (isDebug) {
            // Goes through print, so long debug text is split into pieces.
            print(tag, msg)
        }
    }

    //输出超长调试日志
    fun print(tag: String?, msg: String) {
        // For example, a 7000-character message is logged as 3072, 3072 and 856 characters, and
        // each piece gets its own suffix.
        if (msg.length > 3 * 1024) {//文本数值大于3k
            var msg = msg
            //将要返回的值截取返回
            while (msg.length > 3 * 1024) {

                val logContent = msg.substring(0, 3 * 1024)
                msg = msg.substring(3 * 1024)
                Log.d(tag, getMsgFormat(logContent))
            }
            Log.d(tag, getMsgFormat(msg))
        } else {
            Log.d(tag, getMsgFormat(msg))
        }
    }


    //输出信息日志
    @JvmStatic
    fun i(msg: String) {
        if (isDebug) {
            Log.i(APP_TAG, getMsgFormat(msg))
        }
    }

    //输出信息日志
    @JvmStatic
    fun i(tag: String?, msg: String) {
        if (isDebug) {
            Log.i(tag, getMsgFormat(msg))
        }
    }

    //输出告警日志
    @JvmStatic
    fun w(msg: String) {
        if (isDebug) {
            Log.w(APP_TAG, getMsgFormat(msg))
        }
    }

    //输出告警日志
    @JvmStatic
    fun w(tag: String?, msg: String) {
        if (isDebug) {
            Log.w(tag, getMsgFormat(msg))
        }
    }

    //输出错误日志
    @JvmStatic
    fun e(msg: String) {
        if (isDebug) {
            Log.e(APP_TAG, getMsgFormat(msg))
        }
    }

    //输出错误日志
    @JvmStatic
    fun e(tag: String?, msg: String) {
        if (isDebug) {
            Log.e(tag, getMsgFormat(msg))
        }
    }

    /**
     * 获取格式化的日志信息
     *
     * @param msg
     * @return -- 这里可添加其他格式化逻辑
     */
    private fun getMsgFormat(msg: String): String {
        // A null from getFunctionName is appended as the text null.
        return msg + " ;" + getFunctionName()
    }
}
