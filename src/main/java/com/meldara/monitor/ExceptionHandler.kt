package com.meldara.monitor

import android.app.Application
import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Crash and event monitor: uncaught exceptions and business events are appended to
 * files/monitor/monitor.log, to be collected with the run log.
 */
object ExceptionHandler {
    private var logFile: File? = null

    /**
     * Installs the crash hook at process start; the previous handler still runs after it.
     */
    @JvmStatic
    fun preInit(application: Application) {
        logFile = File(application.filesDir, "monitor/monitor.log")
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            write("crash", mapOf("thread" to thread.name, "error" to android.util.Log.getStackTraceString(e)))
            previous?.uncaughtException(thread, e)
        }
    }

    /**
     * Starts event reporting once the user has agreed to the privacy terms.
     */
    @JvmStatic
    fun init(context: Context) {
        if (logFile == null) logFile = File(context.filesDir, "monitor/monitor.log")
        write("init", emptyMap())
    }

    @JvmStatic
    fun onEventObject(context: Context, title: String, map: Map<String, String>) {
        if (logFile == null) logFile = File(context.filesDir, "monitor/monitor.log")
        write(title, map)
    }

    @Synchronized
    private fun write(title: String, map: Map<String, String>) {
        val file = logFile ?: return
        file.parentFile?.mkdirs()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        file.appendText("$time $title $map\n")
    }
}
