/*
 * Wires seven MonitorHelper monitors to one listener. initMonitor attaches a callback to each
 * helper, and each callback turns a raw change into a (type, event, message) report through
 * onMonitorFluctuate. The class delegates OnMonitorListener to the listener it is given, so every
 * onMonitorFluctuate and onBusinessError call made here lands on that listener. The helpers are
 * built with the object, but nothing is registered until initMonitor runs. unregisterMonitor
 * undoes all seven, so the two calls belong together. Incoming calls and the communication audio
 * mode also raise onBusinessError("终止录制").
 */
package com.meldara.record.room.activity

import android.app.Activity
import android.media.AudioManager
import android.net.NetworkCapabilities
import android.text.TextUtils
import com.meldara.room.screen.MaxAmplitudeReceiver

/**
 * What a record screen watches while it records (volume, calls, microphone, audio mode, network,
 * orientation, headsets and Bluetooth), each change reported to the screen as its [listener].
 */
class RecordMonitor(private val activity: Activity, listener: OnMonitorListener) : OnMonitorListener by listener {

    fun initMonitor() {
        initVolumeChangeHelper()
        initComingCallHelper()
        initMaxAmplitudeHelper()
        initAudioManagerHelper()
        initNetStateChangeHelper()
        initOrientationHelper()
        initBluetoothStateHelper()
    }

    /**
     * 要注销广播
     */
    fun unregisterMonitor() {
        // The helpers are unregistered one after another. If one call throws, the helpers after it
        // stay registered.
        volumeChangeHelper.unregisterReceiver()
        comingCallHelper.unregisterReceiver()
        maxAmplitudeHelper.unregisterReceiver()
        audioManagerHelper.unregisterReceiver()
        netStateChangeHelper.unregisterReceiver()
        orientationHelper.unregisterReceiver()
        bluetoothStateHelper.unregisterReceiver()
    }

    /**
     * Helper fields are initialized in declaration order while the object is constructed, so each
     * one exists before initMonitor or unregisterMonitor can run.
     */
    private val volumeChangeHelper = MonitorHelper.VolumeChangeHelper(activity)

    private fun initVolumeChangeHelper() {
        volumeChangeHelper.registerListener(object :
            MonitorHelper.VolumeChangeHelper.VolumeChangeListener {
            // Only volume changes that arrive here are reported, with the maximum and the current
            // volume. onVolumeDownToMin reports nothing.
            override fun onVolumeUp(currentVolume: Int, maxVolume: Int) {
                onMonitorFluctuate(
                    "监测变化", "手机扬声器音量变化",
                    "音量改变，最大音量为：$maxVolume" + "，当前音量为：$currentVolume"
                )
            }

            override fun onVolumeDownToMin() {

            }
        })
    }

    private val comingCallHelper = MonitorHelper.ComingCallHelper(activity)

    private fun initComingCallHelper() {
        comingCallHelper.registerListener(object :
            MonitorHelper.ComingCallHelper.ComingCallListener {
            // Every call-state change is reported as an audio interruption. The two messages
            // matched below, ringing or outgoing and in a call, also ask the screen to stop
            // recording.
            override fun onComingCallChange(state: String, msg: String) {
                onMonitorFluctuate("音频抢断", "手机", msg)

                if (msg == "正在响铃or呼出电话" || msg == "正在通话") {
                    onBusinessError("终止录制")
                }
            }
        })
    }

    private val maxAmplitudeHelper = MonitorHelper.MaxAmplitudeHelper(activity)

    private fun initMaxAmplitudeHelper() {
        maxAmplitudeHelper.registerListener(object :
            MaxAmplitudeReceiver.MaxAmplitudeListener {
            override fun onMaxAmplitudeChange(db: Int) {
                // times counts consecutive zero readings, and any non-zero reading resets it. On
                // reaching MAX_TIMES one report is sent and the count restarts, so a silent
                // microphone is reported again after every further MAX_TIMES zero readings. With
                // MAX_TIMES 5, readings 0,0,0,0,0 report once, and a sixth 0 starts a new count at
                // 1.
                if (db == 0) {
                    maxAmplitudeHelper.times++
                } else {
                    maxAmplitudeHelper.times = 0
                }

                if (maxAmplitudeHelper.times >= maxAmplitudeHelper.MAX_TIMES) {
                    onMonitorFluctuate("音频抢断", "麦克风的收声波动", "麦克风长时间无波动")
                    maxAmplitudeHelper.times = 0
                }
            }
        })
    }

    private val audioManagerHelper = MonitorHelper.AudioManagerHelper(activity)

    private fun initAudioManagerHelper() {
        audioManagerHelper.registerListener(object :
            MonitorHelper.AudioManagerHelper.AudioManagerListener {
            override fun modeChange(mode: Int) {
                // A mode outside the four matched below keeps this default label, so it is
                // reported as normal mode.
                var state = "普通模式"

                when (mode) {
                    AudioManager.MODE_NORMAL -> {
                        state = "普通模式"
                    }
                    AudioManager.MODE_RINGTONE -> {
                        state = "铃声模式"
                    }
                    AudioManager.MODE_IN_CALL -> {
                        state = "通话模式"
                    }
                    AudioManager.MODE_IN_COMMUNICATION -> {
                        // Communication mode is the only mode that also stops the recording. The
                        // report below is still sent for it.
                        state = "通信模式"
                        // The helper polls on a timer thread; the stop dialog is built on the
                        // main thread.
                        activity.runOnUiThread { onBusinessError("终止录制") }
                    }
                }

                // Every mode change is reported, whichever branch matched.
                onMonitorFluctuate("音频抢断", "APP音频通道持有状态", state)
            }
        })
    }

    private val netStateChangeHelper = MonitorHelper.NetStateChangeHelper(activity)

    private fun initNetStateChangeHelper() {
        netStateChangeHelper.registerListener(object :
            MonitorHelper.NetStateChangeHelper.NetStateListener {
            override fun networkChange(networkCapabilitiesNow: Int) {
                // Transport types not listed map to an empty label and are not reported.
                val state = when (networkCapabilitiesNow) {
                    MonitorHelper.NetStateChangeHelper.NETWORK_NOT_KNOW -> "未知网络"
                    MonitorHelper.NetStateChangeHelper.NETWORK_DISCONNECTION -> "无网络"
                    NetworkCapabilities.TRANSPORT_CELLULAR -> "移动网络"
                    NetworkCapabilities.TRANSPORT_WIFI -> "WIFI网络"
                    NetworkCapabilities.TRANSPORT_ETHERNET -> "以太网"
                    NetworkCapabilities.TRANSPORT_VPN -> "VPN网络"
                    NetworkCapabilities.TRANSPORT_USB -> "USB网络"
                    else -> ""
                }
                if (!TextUtils.isEmpty(state)) {
                    onMonitorFluctuate("监测变化", "网络状态变化", "检测到网络变化，当前为：${state}")
                }
            }

        })
    }

    private val orientationHelper = MonitorHelper.OrientationHelper(activity)

    private fun initOrientationHelper() {
        orientationHelper.registerListener(object :
            MonitorHelper.OrientationHelper.OrientationListener {
            override fun orientationChange(orientation: String) {
                onMonitorFluctuate("监测变化", "屏幕方向", orientation)
            }
        })
    }

    private val bluetoothStateHelper = MonitorHelper.BluetoothStateHelper(activity)

    private fun initBluetoothStateHelper() {
        bluetoothStateHelper.registerListener(object :
            MonitorHelper.BluetoothStateHelper.BluetoothStateListener {
            // Headset connection changes and Bluetooth on/off changes are both reported under 外设状态
            // with the helper's own message.
            override fun aclConnectedChange(msg: String) {
                onMonitorFluctuate("外设状态", "耳机接入变化", msg)
            }

            override fun bluetoothStateChanged(msg: String) {
                onMonitorFluctuate("外设状态", "蓝牙开关变化", msg)
            }
        })
    }
}
