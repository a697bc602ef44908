/*
 * Fetches one device location per request by trying several sources under a shared time limit, and
 * reports the result through callbacks. autoLocation first requires both location permissions,
 * then asks checkSystemAbility which providers are present, then builds a protect object that
 * starts a timeout and owns teardown. getLastLocation tries the passive and network providers, and
 * getSmartLocation tries the SmartLocation library. Each uses a cached fix when one exists and
 * otherwise registers for updates. A fix or the timeout calls over(), which removes the listeners,
 * stops the SmartLocation control and cancels the timer, while logListener, when set, receives
 * debug and error messages along the way.
 */
package com.meldara.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.provider.Settings
import androidx.annotation.IntDef
import androidx.core.app.ActivityCompat
import com.meldara.record.asm.PrivateInfoHandler
import io.nlopez.smartlocation.SmartLocation
import io.nlopez.smartlocation.SmartLocation.LocationControl
import io.nlopez.smartlocation.location.config.LocationParams
import io.nlopez.smartlocation.location.providers.LocationManagerProvider
import java.util.concurrent.atomic.AtomicReference

/**
 * 获取位置信息的工具类
 */
object LocationUtil {

    /**
     * Restricts the log type argument to the OnLogListener.E or OnLogListener.D constants; it is
     * kept only at source level, for lint checks.
     */
    @IntDef(OnLogListener.E, OnLogListener.D)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.SOURCE)
    @MustBeDocumented
    annotation class OnlyLogType

    /**
     * Caller's callback: location receives a fix, and error receives the message of
     * ERROR_PERMISSION, ERROR_ABILITY or ERROR_TIMER.
     */
    interface OnLocationListener {
        fun location(location: Location)
        fun error(msg: String)
    }

    interface OnLogListener {
        fun log(@OnlyLogType type: Int, msg: String)

        companion object {
            const val E = 1
            const val D = 2
        }
    }

    /**
     * Internal sink that every provider path in autoLocation reports to; its implementation
     * forwards the fix to the caller and ends the request.
     */
    private interface OnProtectListener {
        fun location(location: Location)
    }

    /**
     * Global log sink shared by all calls; when it is null, every log call is skipped.
     */
    var logListener: OnLogListener? = null

    private const val ERROR_PERMISSION = "权限判定不通过"
    private const val ERROR_ABILITY = "硬件能力不满足"
    private const val ERROR_TIMER = "时间超长"

    // 间接获取位置信息的开关(内含 网络经纬度/被动经纬度 的获取，如果权限没有允许或者系统提供者没开，那么自然无法获取)
    // 如果要关闭这个，那么直接 - true 换成 - false 即可
    private const val INDIRECT_LOCATION = true
    // 开启 - 网络提供者获取经纬度的方式
    private const val NET_OPEN = true && INDIRECT_LOCATION
    // 开启 - 被动获取经纬度的方式
    private const val PASSIVE_OPEN = true && INDIRECT_LOCATION
    // 直接获取位置信息的开关(暂时开启 GPS 经纬度方式，那么需要把它关了)
    private const val GPS_OPEN = false
    // 开启 - 导航定位方式
    private const val SMART_OPEN = true

    /**
     * True when the GPS provider is switched on in system settings; it says nothing about the
     * app's permissions.
     */
    fun getGpsStatus(ctx: Context) : Boolean {
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 去开启gps
     *
     * 可能权限是有或者没有，但是这个是属于 系统开关的，需要玩家自己手动去开
     */
    fun goToOpenGps(ctx: Context) {
        // No new-task flag is added to the Intent, so ctx is expected to be an Activity context.
        ctx.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private const val LOCATION_FINE = Manifest.permission.ACCESS_FINE_LOCATION
    private const val LOCATION_COARSE = Manifest.permission.ACCESS_COARSE_LOCATION

    // 网络提供者\被动提供者：因为不好判断是否开启了权限(很容易的错误操作) -> 固定时间段开启进行定位 -> 这些信息都是无所谓的
    // GPS提供者：因为好判断是否开启了权限(很容易的错误操作) -> 因此时间长 -> 等他自己判断和显示至少更精准
    private const val minTimeMs = 1000L*5 // 毫秒
    /**
     * Update thresholds passed to requestLocationUpdates in getLastLocation: updates at most every
     * 5000 ms (minTimeMs), and only after moving 10 m.
     */
    private const val minDistanceM = 10f // 米

    // 最多 10s 去拿到地址，超时则结束本次获取
    private const val MAX_TIME = 1000L*10

    // 验证是否有指定的权限
    private fun hasPermission(context: Context, permission: String) : Boolean {
        val permVal = ActivityCompat.checkSelfPermission(context, permission)
        return permVal == PackageManager.PERMISSION_GRANTED
    }
    // 检查 定位相关所需的权限(App玩家开发者注册APP的过程中注册好的基本信息，例如定位，相机，通讯录)
    fun checkPermission(context: Context) : Boolean {
        val fine = hasPermission(context, LOCATION_FINE)
        val coarse = hasPermission(context, LOCATION_COARSE)
        logListener?.log(
            OnLogListener.D,
            "检查 定位相关所需的权限，fine=$fine coarse=$coarse"
        )
        // Both fine and coarse must be granted, so a user who grants only approximate location
        // gets false, and autoLocation then fails with ERROR_PERMISSION.
        return fine && coarse
    }

    // 获取当前位置信息(主要是经纬度)
    fun autoLocation(context: Context, listener: OnLocationListener) {
        // 权限判定
        val checkPermission = checkPermission(context)
        // This returns before any timer or listener is created, so there is nothing to tear down.
        if (!checkPermission) {
            listener.error(ERROR_PERMISSION)
            logListener?.log(OnLogListener.E, ERROR_PERMISSION)
            return
        }
        // 硬件判定
        var locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // ability holds only providers that are present and allowed by the flags; an empty map
        // means none of passive, network or GPS qualified.
        val ability = checkSystemAbility(locationManager)
        // For example, a map holding only gps=true has size 1, so the call continues, skips both
        // provider branches below and relies on getSmartLocation alone.
        if (ability.size == 0) {
            listener.error(ERROR_ABILITY)
            logListener?.log(OnLogListener.E, ERROR_ABILITY)
            return
        }
        // 结束与保护
        var protect: OnProtectListener? = null
        // These are declared before protect so that over() can reach them; each stays null until
        // its provider call returns, so a fix delivered during that call finds nothing to remove
        // yet.
        var network: LocationListener? = null
        var passive: LocationListener? = null
        var smart: LocationControl? = null

        // Built before any provider starts, so its MAX_TIME (10000 ms) timeout, scheduled through
        // TimerUtil.sleep in init, is already running when the first request begins.
        protect = object : OnProtectListener {
            var rxTimer : RxTimer? = null
            init {
                // This guard lets the ERROR_TIMER path run at most once; it is separate from the
                // guard inside getSmartLocation.
                val over = AtomicReference(false)
                rxTimer = TimerUtil.sleep(MAX_TIME) {
                    if (!over.get()) { over.set(true)
                        listener.error(ERROR_TIMER)
                        logListener?.log(OnLogListener.E, ERROR_TIMER)
                        this.over()
                    }
                }
            }
            fun over() {
                // Clearing the captured protect variable makes later getLastLocation or
                // getSmartLocation calls in autoLocation return null at once, so providers not yet
                // started after an early fix are skipped.
                protect = null
                // 移除监听
                if (locationManager != null) {
                    network?.let { locationManager.removeUpdates(it) }
                    passive?.let { locationManager.removeUpdates(it) }
                }
                // 移除监听
                smart?.stop()
                // 移除并定时任务
                rxTimer?.cancel()
                rxTimer = null
                logListener?.log(OnLogListener.D, "结束本次地址信息的获取")
            }
            // Forwards the fix to the caller, then ends the request and cancels the timeout.
            override fun location(location: Location) {
                listener.location(location)
                over()
            }
        }
        // 直接 - 被动获取
        if (ability[LocationManager.PASSIVE_PROVIDER] == true) {
            passive = getLastLocation(locationManager, LocationManager.PASSIVE_PROVIDER, "被动提供者", protect)
        }
        // 直接 - 网络获取
        if (ability[LocationManager.NETWORK_PROVIDER] == true) {
            network = getLastLocation(locationManager, LocationManager.NETWORK_PROVIDER, "网络", protect)
        }
        // 直接 - 导航定位获取
        smart = getSmartLocation(context, protect)
    }

    // 检查当前获取位置的系统能力状态
    private fun checkSystemAbility(mgr: LocationManager) : HashMap<String, Boolean> {
        // allProviders lists every provider known to the device whether or not it is enabled in
        // settings, so this checks presence, not the on/off state.
        val list = mgr.allProviders
        val hashMap = HashMap<String, Boolean>()
        list.forEach{
            // Each branch repeats its when match, so only the NET_OPEN and PASSIVE_OPEN flags
            // decide; GPS is recorded whenever it is present, and other providers are ignored.
            when (it) {
                // -- 网络提供者(定位)
                LocationManager.NETWORK_PROVIDER -> if (
                    it == LocationManager.NETWORK_PROVIDER
                    && NET_OPEN
                ) { hashMap[it] = true
                    logListener?.log(
                        OnLogListener.D,
                        "拥有通过 网络 获取定位信息的能力"
                    ) }
                // -- GPS提供者(定位)
                LocationManager.GPS_PROVIDER -> if(
                    it == LocationManager.GPS_PROVIDER
                ) { hashMap[it] = true
                    logListener?.log(
                        OnLogListener.D,
                        "拥有通过 GPS 获取定位信息的能力"
                    ) }
                // -- 被动提供者(定位)
                LocationManager.PASSIVE_PROVIDER -> if(
                    it == LocationManager.PASSIVE_PROVIDER
                    && PASSIVE_OPEN
                ) { hashMap[it] = true
                    logListener?.log(
                        OnLogListener.D,
                        "拥有通过 被动提供者 获取定位信息的能力"
                    ) }
                else -> {} // ------------------------------------------------------------ 其它提供者
            }
        }
        // Only true values are ever stored, so callers test entries with == true, and size 0 means
        // no usable provider.
        return hashMap
    }

    // (直接)获取地址信息位置-系统(适合用于 网络、被动提供者)
    private fun getLastLocation(mgr: LocationManager, provider: String, providerName: String, protect: OnProtectListener?) : LocationListener?{
        // A null protect means the request has already finished, so nothing is started and null is
        // returned for over() to skip.
        if (protect == null) return null
        // obtain.
        logListener?.log(
            OnLogListener.D,
            "$providerName，开始获取位置信息"
        )
        // 进行判定(存在, 定位是偶然行为, 不是实时的)
        val location = PrivateInfoHandler.getLastKnownLocation(mgr, provider)
        // 延迟获取位置信息的监听
        var timeLoc : LocationListener? = null
        // Built before the cached check and returned either way, so over() can pass it to
        // removeUpdates; it only receives fixes when it is registered in the else branch.
        timeLoc = LocationListener{
            logListener?.log(
                OnLogListener.D,
                "$providerName，延迟，获取位置信息成功"
            )
            protect!!.location(it)
        }
        if (location != null) {
            logListener?.log(
                OnLogListener.D,
                "$providerName，直接，获取位置信息成功"
            )
            // A cached fix ends the request synchronously inside this call, before the caller
            // stores the returned listener.
            protect.location(location)
        }else{
            logListener?.log(
                OnLogListener.E,
                "$providerName，直接，获取位置信息失败"
            )
            if (timeLoc != null) {
                // 拿不到之前的位置信息时，注册位置更新监听，延迟获取
                PrivateInfoHandler.requestLocationUpdates(mgr, provider, minTimeMs, minDistanceM, timeLoc)
            }
        }
        return timeLoc
    }

    // (直接)获取地址信息位置-系统(获取导航定位)。
    // This is a risky action, you need to be careful.
    @SuppressLint("MissingPermission")
    private fun getSmartLocation(context: Context, protect: OnProtectListener?) : LocationControl?{
        // Same early exit as getLastLocation when the request has already finished.
        if (protect == null) return null
        // obtain.
        val providerName = "smart"
        logListener?.log(
            OnLogListener.D,
            "$providerName，开始获取位置信息"
        )
        // 进行判定(存在, 定位是偶然行为, 不是实时的)。
        // 这里包含它的原来的对象和他的一个延时对象并起来！
        val myControl = SmartLocation.with(context).location(LocationManagerProvider())
        // A cached fix ends the request at once; null is returned because no tracking was started,
        // so over() has nothing to stop.
        val location = myControl.lastLocation
        if (location != null) {
            logListener?.log(
                OnLogListener.D,
                "$providerName，直接，获取位置信息成功"
            )
            protect.location(location)
            return null
        }
        // waiting
        logListener?.log(
            OnLogListener.E,
            "$providerName，直接，获取位置信息失败"
        )
        // Lets the oneFix callback forward at most one fix, even if the library invokes it more
        // than once.
        val over = AtomicReference(false)

        // Requests a single update with the library's navigation preset; the returned control is
        // kept so that over() can stop it on timeout or when another provider reports first.
        myControl.config(LocationParams.NAVIGATION)
            .oneFix()
            .start {
                if (!over.get()) {
                    over.set(true)
                    logListener?.log(
                        OnLogListener.D,
                        "$providerName，延迟，获取位置信息成功"
                    )
                    protect.location(it)
                }
            }
        return myControl
    }

}
