/*
 * Defines the callback contract that recording-state monitoring uses to report changes and
 * business errors, together with constant sets naming the intended values. A monitoring source
 * calls onMonitorFluctuate with a category from Type, an event from Event and a detail text,
 * usually a LogConstant string. onBusinessError takes a BusinessError value. Each annotation class
 * holds its constants in a companion object and marks the parameters that expect them.
 */
package com.meldara.record.room.activity

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Implementers receive plain Strings, and nothing at runtime limits them to the constants below,
 * so a when over these values needs an else branch.
 */
interface  OnMonitorListener {
    /**
     * 监听波动：类型，事件，事件详情
     * */
    fun onMonitorFluctuate(@Type type: String,@Event event: String,msg:String)
    /**
     * 业务错误事件
     * */
    fun onBusinessError(@BusinessError event:String)

    /**
     * SOURCE retention drops the annotation at compile time, and the compiler does not check that
     * an argument equals one of these constants, so the annotation only documents intent.
     */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @kotlin.annotation.Target(
        AnnotationTarget.PROPERTY,
        AnnotationTarget.CLASS,
        AnnotationTarget.VALUE_PARAMETER
    )
    @kotlin.annotation.MustBeDocumented
    annotation class Type{
        companion object {
            //监听变化类型
            const val LOOT = "音频抢断"
            const val MONITOR = "监测变化"
            const val EXTERNAL_DEVICE = "外设状态"
        }
    }

    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @kotlin.annotation.Target(
        AnnotationTarget.PROPERTY,
        AnnotationTarget.CLASS,
        AnnotationTarget.VALUE_PARAMETER
    )
    @kotlin.annotation.MustBeDocumented
    annotation class Event{
        /**
         * Event values are not grouped under a Type here, so pairing a Type with a matching Event
         * is left to the caller.
         */
        companion object {
            //监听事件
            const val SPEAKER = "手机扬声器音量变化"
            const val VOICE_GRADE_CHANNEL = "APP音频通道持有状态"
            const val MICROPHONE = "麦克风的收声波动"
            const val LIFECYCLE = "生命周期变化"
            const val WECHAT = "微信"
            const val PHONE = "手机"
            const val OTHER = "等其他网络电话"
            const val HEADSET = "耳机接入变化"
            const val BLUETOOTH = "蓝牙开关变化"
            const val NETWORK = "网络状态变化"
            const val ORIENTATION = "屏幕方向"
        }
    }

    /**
     * 打印相关信息：方便后面日志定位信息key
     * */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @kotlin.annotation.Target(
        AnnotationTarget.PROPERTY,
        AnnotationTarget.CLASS,
        AnnotationTarget.VALUE_PARAMETER
    )
    @kotlin.annotation.MustBeDocumented
    annotation class LogConstant{
        companion object {
            const val MSG_001 = "麦克风长时间无波动"
            const val MSG_002 = "正在响铃or呼出电话"
            const val MSG_003 = "正在通话"
            const val MSG_004 = "电话挂断"
            const val MSG_005 = "onResume 可视"
            const val MSG_006 = "onPause 暂停"
            const val MSG_007 = "onStop 即将停止"
            /**
             * MSG_008 is the only template, with two %s slots for maximum and current volume, so
             * it must be formatted with both values before it is passed as msg.
             */
            const val MSG_008 = "音量改变，最大音量为：%s，当前音量为：%s"
            const val MSG_009 = "未检测到的变化"
            const val MSG_010 = "检测到接入有线耳机"
            const val MSG_011 = "检测到接入蓝牙耳机"
            const val MSG_012 = "检测到断开有线耳机"
            const val MSG_013 = "检测到断开蓝牙耳机"
            /**
             * Related texts are not contiguous: MSG_014 to MSG_017 are audio modes, MSG_018 to
             * MSG_023 plus MSG_029 are network types, and MSG_024 to MSG_028 are screen
             * orientations.
             */
            const val MSG_014 = "普通模式"
            const val MSG_015 = "铃声模式"
            const val MSG_016 = "通话模式"
            const val MSG_017 = "通信模式"
            const val MSG_018 = "无网络"
            const val MSG_019 = "移动网络"
            const val MSG_020 = "WIFI网络"
            const val MSG_021 = "USB网络"
            const val MSG_022 = "VPN网络"
            const val MSG_023 = "未知网络"
            const val MSG_024 = "竖屏正向"
            const val MSG_025 = "竖屏向下"
            const val MSG_026 = "横屏向左"
            const val MSG_027 = "横屏向右"
            const val MSG_028 = "屏幕平躺"
            const val MSG_029 = "以太网"
            const val MSG_030 = "打开蓝牙"
            const val MSG_031 = "关闭蓝牙"
            const val MSG_032 = ""
            const val MSG_033 = ""
            const val MSG_034 = ""
            const val MSG_035 = ""
            const val MSG_036 = ""
            const val MSG_037 = ""
            const val MSG_038 = ""
            const val MSG_039 = ""
        }
    }

    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @kotlin.annotation.Target(
        AnnotationTarget.PROPERTY,
        AnnotationTarget.CLASS,
        AnnotationTarget.VALUE_PARAMETER
    )
    @kotlin.annotation.MustBeDocumented
    annotation class BusinessError {
        /**
         * How each of these two values is handled is decided by the onBusinessError implementer,
         * not here.
         */
        companion object {
            const val ERROR_END = "终止录制"
            const val ERROR_WARNING = "警示"
        }
    }

}
