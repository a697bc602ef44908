// Stand-in for the logcollect library's CrashHelper: writes uncaught exceptions to files/crash/ and passes them on.
package com.mx.logcollect.crashlog;

import android.content.Context;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHelper {
    private static final CrashHelper INSTANCE = new CrashHelper();
    private boolean installed;

    public static CrashHelper getInstance() {
        return INSTANCE;
    }

    /** Installs the handler once; each crash becomes files/crash/crash-<time>.log, then the previous handler runs. */
    public synchronized void init(Context context) {
        if (installed || context == null) return;
        installed = true;
        File dir = new File(context.getApplicationContext() != null
                ? context.getApplicationContext().getFilesDir() : context.getFilesDir(), "crash");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                dir.mkdirs();
                String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
                try (PrintWriter w = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
                    w.println("thread: " + thread.getName());
                    error.printStackTrace(w);
                }
            } catch (Throwable ignored) {
                // the crash itself is still passed on below
            }
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
