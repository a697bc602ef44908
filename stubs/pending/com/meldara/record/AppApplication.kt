// Compile stand-in, not the app's class: the Application (issue 4, src/main/java/com/meldara/record/AppApplication.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record

import android.app.Application
import android.content.Context

class AppApplication : Application() {
    companion object {
        private var sinstance: AppApplication? = null
        val instance get() = sinstance
    }

    init {
        sinstance = this
    }

    lateinit var mContext: Context

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
}
