/*
 * Application class that keeps a static reference to itself and sets the default pull-to-refresh
 * header. In onCreate it initialises configuration, crash handling, networking, routing, video
 * trimming and location logging. It also counts started activities through lifecycle callbacks to
 * tell whether the app is in the background.
 */
package com.meldara.record

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter
import com.meldara.common.AppConfig
import com.meldara.common.ContextHolder
import com.meldara.common.utils.LocationUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.monitor.ExceptionHandler
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.HttpHelper2
import com.meldara.network.core.NetConfig
import com.meldara.record.view.CustomRefreshHeader
import com.meldara.video.VideoTrimmerUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class AppApplication : Application() {
    private var appCount = 0

    companion object {
        private var sinstance: AppApplication? = null
        /**
         * 獲取實例
         */
        val instance get() = sinstance
    }

    /**
     * This runs during construction, before onCreate, so instance returns null only until this
     * object exists.
     */
    init {
        sinstance = this
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> CustomRefreshHeader(context) }
    }

    /**
     * AppConfig.initEnvironmentConfig runs first because both HTTP helpers are then given
     * AppConfig.BASEURL.
     */
    override fun onCreate() {
        super.onCreate()
        mContext = this
        // 配置信息
        AppConfig.initEnvironmentConfig(this)

        //全局异常捕获
        ExceptionHandler.preInit(this@AppApplication)

        NetConfig.init(this@AppApplication)

        //网络请求
        HttpHelper.init(this, AppConfig.BASEURL)
        HttpHelper2.init(this, AppConfig.BASEURL)

        ContextHolder.init(this)

        registerActivityLifecycler()

        //arouter
        initARouter()
        VideoTrimmerUtil.initApplication(false)
        /**
         * 定位日志输出
         */
        initLog()

    }

    private fun initLog() {
        LocationUtil.logListener = object : LocationUtil.OnLogListener {
            override fun log(type: Int, msg: String) {
                // Only error and debug types are written to the log; any other type is dropped.
                when (type) {
                    LocationUtil.OnLogListener.E -> LogUtil.e("Dragon", msg)
                    LocationUtil.OnLogListener.D -> LogUtil.d("Dragon", msg)
                }
            }
        }
    }

    /**
     * Arouter
     */
    private fun initARouter() {
        // A routing init failure is only printed, so startup continues without it.
        try {
            ARouter.init(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * This is set at the start of onCreate; because it is lateinit, reading it before then throws.
     */
    lateinit var mContext: Context

    /**
     * app是否在后台
     */
    fun isBackground(): Boolean {
        // appCount rises on each onActivityStarted and falls on each onActivityStopped. Zero
        // therefore means no activity is between start and stop, for example after the Home button
        // is pressed.
        return appCount == 0
    }

    /**
     * activity生命周期
     */
    private fun registerActivityLifecycler() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                LogUtil.d("registerActivityLifecycler onActivityCreated activity")
            }

            override fun onActivityStarted(activity: Activity) {
                appCount++
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                appCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                LogUtil.d("onActivityDestroyed activity $activity")
            }
        })
    }

}
