/*
 * Watches several device signals (audio mode, microphone amplitude broadcasts, call state,
 * Bluetooth, screen orientation, network transport and music volume) and reports each one to its
 * own listener interface. Every helper follows the same lifecycle: registerListener stores the
 * listener and starts a source, and unregisterReceiver stops it. Two helpers poll on a
 * java.util.Timer background thread. The rest register a BroadcastReceiver on the given context,
 * or enable an OrientationEventListener. Pollers and the orientation detector only call their
 * listener when the observed value differs from the last one they saw.
 */
package com.meldara.record.room.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.OrientationEventListener
import com.meldara.common.utils.log.LogUtil
import com.meldara.room.screen.MaxAmplitudeReceiver
import java.util.Timer
import java.util.TimerTask

/**
 * Serves only as a namespace for the nested helpers; they share no state, and each instance holds
 * its own listener and source.
 */
object MonitorHelper {


    //Polls the audio mode for changes
    class AudioManagerHelper(var context: Context) {

        /**
         * Starts at 0, which is AudioManager.MODE_NORMAL, so the first poll calls back only if the
         * mode is already something other than normal (for example MODE_IN_CALL, 2).
         */
        var currentMode = 0

        var mAudioManagerListener: AudioManagerListener? = null

        /**
         * Both the Timer and its task are kept so that unregisterReceiver can cancel both.
         */
        var timer: Timer? = null
        var timerTask: TimerTask? = null

        /**
         * Builds a new Timer each time it is called and overwrites the previous reference, so a
         * pairing with unregisterReceiver is expected between calls.
         */
        fun registerListener(mListener: AudioManagerListener) {
            this.mAudioManagerListener = mListener

            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    val audioManager =
                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                    // Runs on the Timer's background thread, so modeChange is delivered off the
                    // main thread and a listener touching UI has to switch threads itself.
                    if (currentMode != audioManager.mode) {
                        currentMode = audioManager.mode
                        mAudioManagerListener?.modeChange(currentMode)
                    }
                }
            }
            // The first check comes after 5000 ms and then repeats every 5000 ms, so a change is
            // reported up to about five seconds late, and a mode that changes and changes back
            // within one period is never seen.
            timer?.schedule(timerTask, 5000, 5000)
        }

        /**
         * Cancelling the Timer stops future runs, and clearing both fields lets a later
         * registerListener start from scratch.
         */
        fun unregisterReceiver() {
            timer?.cancel()
            timer = null
            timerTask?.cancel()
            timerTask = null
        }

        /**
         * Receives the new AudioManager mode value, such as MODE_NORMAL or MODE_IN_COMMUNICATION.
         */
        open interface AudioManagerListener {
            fun modeChange(mode: Int)
        }
    }

    //Listening for microphone volume
    class MaxAmplitudeHelper(var context: Context) {

        /**
         * Held so the same receiver instance that was registered can later be passed to
         * unregisterReceiver.
         */
        private var mMaxAmplitudeReceiver: MaxAmplitudeReceiver? = null

        var times = 0

        val MAX_TIMES = 10

        fun registerListener(mListener: MaxAmplitudeReceiver.MaxAmplitudeListener) {

            mMaxAmplitudeReceiver = MaxAmplitudeReceiver(mListener)
            val filter = IntentFilter()
            // The filter holds only MaxAmplitudeReceiver.BROADCAST_ACTION_DISC, so the receiver
            // hears just that broadcast.
            filter.addAction(MaxAmplitudeReceiver.BROADCAST_ACTION_DISC)
            mMaxAmplitudeReceiver?.also {
                context.registerReceiver(
                    it,
                    filter
                )
            }
        }

        /**
         * Unregisters only when a receiver is held and then clears it, so a second call is a no-op
         * instead of Context.unregisterReceiver throwing IllegalArgumentException for an unknown
         * receiver.
         */
        fun unregisterReceiver() {
            mMaxAmplitudeReceiver?.also {
                context.unregisterReceiver(
                    it
                )
                mMaxAmplitudeReceiver = null;
            }
        }
    }

    //Listening for phone call state changes
    class ComingCallHelper(var context: Context) {

        /**
         * Same string as TelephonyManager.ACTION_PHONE_STATE_CHANGED; receiving it requires the
         * READ_PHONE_STATE permission.
         */
        private val PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE"
        private var listener: ComingCallListener? = null
        private var mComingCallBR: ComingCallBR? = null

        /**
         * The listener is stored before the receiver is registered, so the first broadcast already
         * finds it.
         */
        fun registerListener(mComingCallListener: ComingCallListener) {
            this.listener = mComingCallListener
            mComingCallBR = ComingCallBR()
            val filter = IntentFilter()
            filter.addAction(PHONE_STATE_ACTION)
            mComingCallBR?.also {
                context.registerReceiver(it, filter)
            }
        }

        /**
         * Clearing the reference after unregistering makes repeated calls harmless.
         */
        fun unregisterReceiver() {
            mComingCallBR?.also {
                context.unregisterReceiver(it)
                mComingCallBR = null
            }
        }

        /**
         * Receives the raw EXTRA_STATE string plus a fixed human-readable message for that state.
         */
        open interface ComingCallListener {
            fun onComingCallChange(state: String, msg: String)
        }

        inner class ComingCallBR : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The filter already restricts the action; this check also drops any intent with
                // no action at all.
                if (intent.action == null || intent.action != PHONE_STATE_ACTION) return
                // A missing state extra becomes the empty string, which matches none of the known
                // states and ends in the else branch.
                var state = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: ""
               // Comparison ignores case, and each known state maps to its own fixed message; any
               // other value is still forwarded, with a generic message.
               when {

                   state.equals(TelephonyManager.EXTRA_STATE_RINGING, true) -> {
                       listener?.onComingCallChange(state, "正在响铃or呼出电话")
                   }
                   state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK, true) -> {
                       listener?.onComingCallChange(state, "正在通话")
                   }
                   state.equals(TelephonyManager.EXTRA_STATE_IDLE, true) -> {
                       listener?.onComingCallChange(state, "电话挂断")
                   }
                   else -> {
                       listener?.onComingCallChange(state, "未检测到的变化")
                   }
               }
            }
        }

    }


    //Bluetooth Status
    class BluetoothStateHelper(val context: Context) {

        private var mBluetoothStateReceiver: BluetoothStateReceiver? = null

        private var mBluetoothStateListener: BluetoothStateListener? = null

        /**
         * Listens for adapter power changes and for ACL links to any remote device being created
         * or dropped.
         */
        fun registerListener(mListener: BluetoothStateListener) {
            mBluetoothStateReceiver = BluetoothStateReceiver()
            this.mBluetoothStateListener = mListener

            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)

            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")

            mBluetoothStateReceiver?.also {
                context.registerReceiver(
                    it,
                    filter
                )
            }
        }

        fun unregisterReceiver() {
            mBluetoothStateReceiver?.also {
                context.unregisterReceiver(it)
                mBluetoothStateReceiver = null
            }
        }

        inner class BluetoothStateReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // A missing extra defaults to 0, which is neither STATE_OFF (10) nor
                        // STATE_ON (12), so no callback fires; the intermediate STATE_TURNING_ON
                        // and STATE_TURNING_OFF values are ignored in the same way.
                        val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) ?: 0
                        when (state) {
                            BluetoothAdapter.STATE_OFF -> {
                                mBluetoothStateListener?.bluetoothStateChanged("关闭蓝牙")
                            }
                            BluetoothAdapter.STATE_ON -> {
                                mBluetoothStateListener?.bluetoothStateChanged("打开蓝牙")
                            }
                        }
                    }
                    // Only a device that isHeadPhone accepts is reported; links to phones,
                    // computers or other devices pass silently.
                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        val device =
                            intent?.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
                        // An intent without EXTRA_DEVICE cannot be classified, so it is dropped.
                        if (device == null) return
                        if (isHeadPhone(device)) {
                            mBluetoothStateListener?.aclConnectedChange("检测到接入蓝牙耳机")
                            Log.d(
                                BluetoothStateReceiver::class.simpleName,
                                ""
                            )
                        }
                    }
                    // Mirrors the connect branch, using the same headphone test, so disconnects of
                    // other device kinds are not reported.
                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                        val device =
                            intent?.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
                        if (device == null) return
                        if (isHeadPhone(device)) {
                            mBluetoothStateListener?.aclConnectedChange("检测到断开蓝牙耳机")
                        }
                    }
                }
            }

            @SuppressLint("NewApi")
            private fun isHeadPhone(device: BluetoothDevice?): Boolean {
                if (device == null) return false
                // A device with no BluetoothClass is treated as not a headphone.
                val deviceClass = device.bluetoothClass ?: return false
                // A device counts as a headphone if it matches the headset profile or, failing
                // that, the A2DP profile. The headset profile accepts any class that advertises
                // the AUDIO service, and A2DP any class that advertises the RENDER service.
                return if (!doesClassMatch(deviceClass, PROFILE_HEADSET))
                    doesClassMatch(deviceClass, PROFILE_A2DP) else true
            }

            @SuppressLint("NewApi")
            private fun doesClassMatch(deviceClass: BluetoothClass, profileId: Int): Boolean {
                when (profileId) {
                    PROFILE_HEADSET -> {
                        if (deviceClass.hasService(BluetoothClass.Service.AUDIO)) {
                            return true
                        }
                        return when (deviceClass.deviceClass) {
                            BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET,
                            BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE,
                            BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO -> true
                            else -> false
                        }
                    }
                    PROFILE_A2DP -> {
                        if (deviceClass.hasService(BluetoothClass.Service.RENDER)) {
                            return true
                        }
                        return when (deviceClass.deviceClass) {
                            BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO,
                            BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES,
                            BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER,
                            BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO -> true
                            else -> false
                        }
                    }
                    PROFILE_OPP -> {
                        if (deviceClass.hasService(BluetoothClass.Service.OBJECT_TRANSFER)) {
                            return true
                        }
                        return when (deviceClass.deviceClass) {
                            BluetoothClass.Device.COMPUTER_DESKTOP,
                            BluetoothClass.Device.COMPUTER_SERVER,
                            BluetoothClass.Device.COMPUTER_LAPTOP,
                            BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA,
                            BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA,
                            BluetoothClass.Device.COMPUTER_WEARABLE,
                            BluetoothClass.Device.COMPUTER_UNCATEGORIZED,
                            BluetoothClass.Device.PHONE_UNCATEGORIZED,
                            BluetoothClass.Device.PHONE_CELLULAR,
                            BluetoothClass.Device.PHONE_CORDLESS,
                            BluetoothClass.Device.PHONE_ISDN,
                            BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY,
                            BluetoothClass.Device.PHONE_SMART -> true
                            else -> false
                        }
                    }
                    PROFILE_HID -> {
                        return deviceClass.deviceClass and BluetoothClass.Device.Major.PERIPHERAL == BluetoothClass.Device.Major.PERIPHERAL
                    }
                    PROFILE_PANU,
                    PROFILE_NAP -> {
                        return (deviceClass.hasService(BluetoothClass.Service.NETWORKING)
                                || deviceClass.deviceClass and BluetoothClass.Device.Major.NETWORKING == BluetoothClass.Device.Major.NETWORKING)
                    }
                    PROFILE_A2DP_SINK -> {
                        if (deviceClass.hasService(BluetoothClass.Service.CAPTURE)) {
                            return true
                        }
                        return when (deviceClass.deviceClass) {
                            BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO,
                            BluetoothClass.Device.AUDIO_VIDEO_VCR,
                            BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX -> true
                            else -> false
                        }
                    }
                    else -> return false
                }
            }
        }

        companion object {

            /**
             * These are local selectors for doesClassMatch only, and their values differ from the
             * android.bluetooth.BluetoothProfile constants.
             */
            private const val PROFILE_HEADSET = 0
            private const val PROFILE_A2DP = 1
            private const val PROFILE_OPP = 2
            private const val PROFILE_HID = 3
            private const val PROFILE_PANU = 4
            private const val PROFILE_NAP = 5
            private const val PROFILE_A2DP_SINK = 6

        }

        /**
         * Both callbacks carry a fixed human-readable message, not a state code or a device.
         */
        interface BluetoothStateListener {
            fun bluetoothStateChanged(msg: String)
            fun aclConnectedChange(msg: String)
        }
    }


    //Listening screen landscape/portrait
    class OrientationHelper(val context: Context) {

        /**
         * A new detector is made on every registerListener call.
         */
        private var myOrientationDetector: MyOrientationDetector? = null
        private var mOrientationListener: OrientationListener? = null


        /**
         * Holds the last label passed to the listener.
         */
        private var orientation: String = ""

        /**
         * enable starts sensor callbacks; if the device cannot detect orientation, no callbacks
         * arrive.
         */
        fun registerListener(mListener: OrientationListener) {
            mOrientationListener = mListener
            myOrientationDetector = MyOrientationDetector(context)
            myOrientationDetector?.enable()
        }

        /**
         * Only disables sensor callbacks; the detector and listener references stay set.
         */
        fun unregisterReceiver() {
            myOrientationDetector?.disable()
        }

        /**
         * These labels are the exact strings handed to OrientationListener.orientationChange.
         */
        companion object {
             const val ORIENTATION_VERTICAL_POSITIVE = "竖屏正向"
            const val ORIENTATION_VERTICAL_NEGATIVE = "竖屏向下"
            const val ORIENTATION_HORIZONTAL_RIGHT = "横屏向右"
            const val ORIENTATION_HORIZONTAL_LEFT = "横屏向左"
            const val ORIENTATION_LIE_LOW = "屏幕平躺"
        }

        /**
         * Records the label before forwarding it, so the stored value always matches the last one
         * delivered.
         */
        private fun execute(orientation: String) {
            this.orientation = orientation
            mOrientationListener?.orientationChange(this.orientation)
        }

        inner class MyOrientationDetector(val context: Context) :
            OrientationEventListener(context) {
            /**
             * Starts empty so that the first classified reading is always reported.
             */
            private var currentOrientation: String = ""

            override fun onOrientationChanged(orientation: Int) {

                LogUtil.d("Dragon-MyOrientationDetector", "orientation = " + orientation)
                var tempRotation = ""
                // The angle is in degrees from 0 to 359, or -1 (ORIENTATION_UNKNOWN) when the
                // device lies flat. Portrait covers roughly 54 degrees either side of 0, and
                // upside down covers 125 to 236. For example, 90 gives HORIZONTAL_RIGHT, 200 gives
                // VERTICAL_NEGATIVE and 300 gives HORIZONTAL_LEFT.
                when (orientation) {
                    in 0..57, in 306..360 -> tempRotation = ORIENTATION_VERTICAL_POSITIVE
                    in 125..236 -> tempRotation = ORIENTATION_VERTICAL_NEGATIVE
                    in 58..124 -> tempRotation = ORIENTATION_HORIZONTAL_RIGHT
                    in 237..305 -> tempRotation = ORIENTATION_HORIZONTAL_LEFT
                    -1 -> tempRotation = ORIENTATION_LIE_LOW
                }
                // Deduplicates the very frequent sensor callbacks. For example, readings of 10, 40
                // and 70 report VERTICAL_POSITIVE once and then HORIZONTAL_RIGHT once.
                if (!TextUtils.equals(currentOrientation, tempRotation)) {
                    currentOrientation = tempRotation
                    execute(currentOrientation)
                }
            }
        }

        interface OrientationListener {
            fun orientationChange(orientation: String)
        }
    }


    //Network status change
    class NetStateChangeHelper(val activity: Activity) {

        var timer: Timer? = null
        var timerTask: TimerTask? = null

        /**
         * NETWORK_DEFAULT (-3) never equals any value the task computes, so the first poll always
         * reports the current state.
         */
        var currentTransport = NETWORK_DEFAULT

        var mNetStateListener: NetStateListener? = null


        fun registerListener(mListener: NetStateListener) {
            this.mNetStateListener = mListener
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    val cm =
                        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // With no active network, activeNetwork is null and getNetworkCapabilities
                    // returns null, which maps to NETWORK_DISCONNECTION.
                    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                    // Checks run in a fixed order and the first match wins. A VPN running over
                    // Wi-Fi carries both transports, so it is reported as TRANSPORT_WIFI rather
                    // than TRANSPORT_VPN.
                    val transport = when (capabilities) {
                        null -> NETWORK_DISCONNECTION
                        else ->
                            when {
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkCapabilities.TRANSPORT_CELLULAR
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkCapabilities.TRANSPORT_WIFI
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkCapabilities.TRANSPORT_ETHERNET
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB) -> NetworkCapabilities.TRANSPORT_USB
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> NetworkCapabilities.TRANSPORT_VPN
                                else -> NETWORK_NOT_KNOW
                            }
                    }
                    if (transport != currentTransport) {


                        currentTransport = transport
                        mNetStateListener?.networkChange(currentTransport)
                        Log.d(
                            "Dragon-" + NetStateChangeHelper::class.simpleName,
                            "CHANGE = " + currentTransport
                        )
                    }
                }
            }
            // The delay is 0, so the listener gets the initial state almost at once; after that
            // the task polls every 5000 ms on the Timer thread.
            timer?.schedule(timerTask, 0, 5000)
        }

        fun unregisterReceiver() {
            timer?.cancel()
            timer = null
            timerTask?.cancel()
            timerTask = null
        }

        /**
         * All three are negative, so they never collide with NetworkCapabilities.TRANSPORT_*
         * values, which are zero or greater.
         */
        companion object {
            const val NETWORK_NOT_KNOW = -2
            const val NETWORK_DISCONNECTION = -1
            const val NETWORK_DEFAULT = -3
        }

        /**
         * Receives either one of the TRANSPORT_* constants checked in the poll, or
         * NETWORK_DISCONNECTION or NETWORK_NOT_KNOW.
         */
        open interface NetStateListener {
            fun networkChange(networkCapabilitiesNow: Int)
        }
    }


    //Listen for music volume changes
    class VolumeChangeHelper(var context: Context) {


        private var mVolumeBroadCastReceiver: VolumeBroadCastReceiver? = null
        private var mVolumeChangeListener: VolumeChangeListener? = null


        private var audioManager: AudioManager? = null
        /**
         * -1 stands for not yet read, or for no AudioManager being available.
         */
        private var maxVolume: Int = -1
        private var currentVolume: Int = -1


        fun registerListener(volumeChangeListener: VolumeChangeListener) {

            // The safe cast yields null instead of throwing, and the volume reads then fall back
            // to -1.
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            // maxVolume is read once at registration and passed unchanged with every onVolumeUp
            // call.
            maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: -1
            currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1

            mVolumeChangeListener = volumeChangeListener
            mVolumeBroadCastReceiver = VolumeBroadCastReceiver()
            val filter = IntentFilter()
            filter.addAction(VOLUME_CHANGE_ACTION)
            mVolumeBroadCastReceiver?.also {
                context.registerReceiver(
                    it,
                    filter
                )
            }
        }

        /**
         * Clears the receiver after unregistering, so calling this twice does not reach
         * Context.unregisterReceiver a second time.
         */
        fun unregisterReceiver() {
            mVolumeBroadCastReceiver?.also {
                context.unregisterReceiver(it)
                mVolumeBroadCastReceiver = null
            }
        }

        /**
         * onVolumeUp fires for any change that leaves music volume above 0, in either direction;
         * onVolumeDownToMin fires only when it reaches 0.
         */
        interface VolumeChangeListener {
            fun onVolumeUp(currentVolume: Int, maxVolume: Int)
            fun onVolumeDownToMin()
        }

        inner class VolumeBroadCastReceiver : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == VOLUME_CHANGE_ACTION) {
                    // A missing extra yields -1, which matches no stream, so the broadcast is
                    // ignored.
                    val currentStreamType: Int? =
                        intent?.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1)

                    //Only the music stream is monitored
                    if (currentStreamType == AudioManager.STREAM_MUSIC) {
                        // Reads the live volume from AudioManager rather than from the intent. For
                        // example, with a maximum of 15, a level of 3 gives onVolumeUp(3, 15) and
                        // a level of 0 gives onVolumeDownToMin. With no AudioManager the value is
                        // -1 and neither callback fires.
                        val musicCurrentIndex = audioManager?.getStreamVolume( AudioManager.STREAM_MUSIC ) ?: -1
                        if (musicCurrentIndex > 0) {
                            mVolumeChangeListener?.onVolumeUp(musicCurrentIndex, maxVolume)
                        }
                        if (musicCurrentIndex == 0){
                            mVolumeChangeListener?.onVolumeDownToMin()
                        }
                    }
                }
            }
        }

        companion object {
            /**
             * The broadcast action and the extra key are written as literal strings instead of
             * being taken from AudioManager fields.
             */
            const val VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION"
            const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
        }


    }


}
