/*
 * Base activity that fixes the creation order: the content view is set first, then the subclass's
 * initialize runs, then the activity is registered with AppManager and ActivityManager. onDestroy
 * removes it from AppManager.
 */
package com.meldara.library_base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meldara.common.utils.ActivityManager
import com.meldara.library_base.base.AppManager

/**
 * description ： activity 基类
 */
abstract class BaseActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initialize so the subclass can already use its views there.
        initContentView()
        initialize(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        ActivityManager.getScreenManager().attachActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
    }

    protected open fun initContentView() {}
    protected abstract fun initialize(savedInstanceState: Bundle?)
}
