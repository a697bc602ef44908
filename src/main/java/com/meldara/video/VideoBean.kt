/*
 * Holds one video compression job's inputs, results and timed log entries, turns them into a flat
 * string map for reporting, and lets Android pass them between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must use the same order: the strings in declaration
 * order, success as an int, then the log count followed by key and serialized pair entries.
 */
package com.meldara.video

import android.os.Parcel
import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Result fields start empty and can be set after creation. Each logMap value pairs an
 * epoch-millisecond time with a text.
 */
data class VideoBean(
    val roomId: String,
    val inputPath: String, // 输入文件
    val zipPath: String, // 压缩文件
    val zipType: String,
    var inputFileSize: String = "", // 压缩前视频大小
    var outputFileSize: String = "",// 压缩后视频大小
    var duration: String = "", // 视频时长
    var reduceNum: String = "", // 减少大小
    var reduceRatio: String = "", // 压缩比例
    var consumeTime: String = "", // 压缩耗时
    var success: Boolean = false,
    var msg: String = "",
    var outputPath: String = "",
    var startTime: String = "",
    var endTime: String = "",
    val logMap: HashMap<String, Pair<Long, String>>
) : Parcelable {


    /**
     * Builds a new map on each call, so later changes to the bean do not show up in a map already
     * returned. roomId and success are not copied into it.
     */
    fun getMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["inputPath"] = this.inputPath
        map["zipPath"] = this.zipPath
        map["zipType"] = this.zipType
        map["inputFileSize"] = this.inputFileSize
        map["outputFileSize"] = this.outputFileSize
        map["duration"] = this.duration
        map["reduceNum"] = this.reduceNum
        map["reduceRatio"] = this.reduceRatio
        map["consumeTime"] = this.consumeTime
        map["msg"] = this.msg
        map["outputPath"] = this.outputPath
        map["startTime"] = this.startTime
        map["endTime"] = this.endTime

        // Each log entry gets the key prefix "logMap_". Its value is the time formatted in the
        // default time zone, two spaces, then the text. For example, key "start" with text "begin"
        // becomes "logMap_start" = "yyyy-MM-dd HH:mm:ss  begin".
        logMap.forEach { key, value ->
            map["logMap_$key"] =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(value.first)) + "  " + value.second
        }

        return map
    }

    /**
     * Returning 0 means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomId)
        parcel.writeString(inputPath)
        parcel.writeString(zipPath)
        parcel.writeString(zipType)
        parcel.writeString(inputFileSize)
        parcel.writeString(outputFileSize)
        parcel.writeString(duration)
        parcel.writeString(reduceNum)
        parcel.writeString(reduceRatio)
        parcel.writeString(consumeTime)
        // The boolean is written as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(msg)
        parcel.writeString(outputPath)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        // The count goes first so the reader knows how many key and value pairs follow.
        parcel.writeInt(logMap.size)
        for ((key, value) in logMap) {
            parcel.writeString(key)
            // Kotlin's Pair is Serializable, so the whole pair is written with Java serialization.
            parcel.writeSerializable(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoBean> = object : Parcelable.Creator<VideoBean> {
            override fun createFromParcel(parcel: Parcel): VideoBean {
                // Reads must follow the write order exactly. Each !! throws if a null string is
                // read.
                val roomId = parcel.readString()!!
                val inputPath = parcel.readString()!!
                val zipPath = parcel.readString()!!
                val zipType = parcel.readString()!!
                val inputFileSize = parcel.readString()!!
                val outputFileSize = parcel.readString()!!
                val duration = parcel.readString()!!
                val reduceNum = parcel.readString()!!
                val reduceRatio = parcel.readString()!!
                val consumeTime = parcel.readString()!!
                val success = parcel.readInt() != 0
                val msg = parcel.readString()!!
                val outputPath = parcel.readString()!!
                val startTime = parcel.readString()!!
                val endTime = parcel.readString()!!
                val logMapSize = parcel.readInt()
                // The capacity is taken from the stored count.
                val logMap = HashMap<String, Pair<Long, String>>(logMapSize)
                repeat(logMapSize) {
                    // readSerializable returns an untyped object. The generic types of the cast
                    // Pair are not checked at this point.
                    @Suppress("UNCHECKED_CAST")
                    logMap[parcel.readString()!!] = parcel.readSerializable() as Pair<Long, String>
                }
                return VideoBean(
                    roomId,
                    inputPath,
                    zipPath,
                    zipType,
                    inputFileSize,
                    outputFileSize,
                    duration,
                    reduceNum,
                    reduceRatio,
                    consumeTime,
                    success,
                    msg,
                    outputPath,
                    startTime,
                    endTime,
                    logMap
                )
            }

            // Creates the array that Parcel uses when it reads arrays of this type.
            override fun newArray(size: Int): Array<VideoBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
